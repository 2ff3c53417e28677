/*
 * A ConfirmDialog that only builds its arguments. The title and both button labels are fixed, and
 * the content names the metric for the given chart type. The types for sugar, oxygen, weight and
 * temperature map to their names. Any other value, TYPE_BLOOD_PRESSURE included, falls back to 血压
 * through the elvis operator.
 */
package com.fenrarex.jjyl.ui.dialog

import android.os.Bundle
import com.fenrarex.jjyl.app.Constants

/**
 * 上传健康数据(血糖/血氧/体重/血压/体温)的确认弹窗: 取消 reports 1, 确定 2.
 */
class InputBloodPressureDialog : ConfirmDialog() {

    companion object {
        const val TYPE_WEIGHT = Constants.ChartViewType.TYPE_WEIGHT
        const val TYPE_BLOOD_PRESSURE = Constants.ChartViewType.TYPE_BLOOD_PRESSURE

        fun newInstance(type: Int) = InputBloodPressureDialog().apply {
            arguments = Bundle().apply {
                putString("title", "温馨提醒")
                putString("content", "是否上传${mapOf(Constants.ChartViewType.TYPE_BLOOD_SUGAR to "血糖", Constants.ChartViewType.TYPE_BLOOD_OXYGEN to "血氧",
                    TYPE_WEIGHT to "体重", Constants.ChartViewType.TYPE_TEMPERATURE to "体温")[type] ?: "血压"}数据")
                putString("button1", "取消")
                putString("button2", "确定")
            }
        }
    }
}
