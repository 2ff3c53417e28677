package com.fenrarex.jjyl.ui.dialog

import android.os.Bundle
import com.fenrarex.jjyl.app.Constants

/**
 * 上传体重/血压数据的确认弹窗: 取消 reports 1, 确定 2.
 */
class InputBloodPressureDialog : ConfirmDialog() {

    companion object {
        const val TYPE_WEIGHT = Constants.ChartViewType.TYPE_WEIGHT
        const val TYPE_BLOOD_PRESSURE = Constants.ChartViewType.TYPE_BLOOD_PRESSURE

        fun newInstance(type: Int) = InputBloodPressureDialog().apply {
            arguments = Bundle().apply {
                putString("title", "温馨提醒")
                putString("content", "是否上传${if (type == TYPE_WEIGHT) "体重" else "血压"}数据")
                putString("button1", "取消")
                putString("button2", "确定")
            }
        }
    }
}
