/*
 * Binds a list of IndicatorEntity items to tab-like rows, highlighting the checked one with the
 * primary color and an underline view.
 */
package com.fenrarex.jjyl.ui.health

import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R

class IndicatorAdapter(@LayoutRes layoutResId: Int = R.layout.item_health_manage_indicater) :
    BaseQuickAdapter<IndicatorEntity, BaseViewHolder>(layoutResId), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: IndicatorEntity) {
        with(holder) {
            setText(R.id.item_health_manage_indicater_title, item.title)
            // Both branches set the color and line visibility because a recycled holder keeps the
            // previous item's state.
            if (item.checked) {
                setTextColorRes(R.id.item_health_manage_indicater_title, R.color.colorPrimary)
                setVisible(R.id.indicator_line, true)
            } else {
                setTextColorRes(R.id.item_health_manage_indicater_title, R.color.text_color_second)
                setVisible(R.id.indicator_line, false)
            }
        }
    }
}
