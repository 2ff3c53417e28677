/*
 * Shows each HealthModuleEntity.ChartType as a selectable tile: its icon, its parameter as the
 * title, and a selection label whose text and colour follow isSelect, as does the selected state
 * of the fl container. DraggableModule lets the library's drag support reorder the items.
 */
package com.fenrarex.jjyl.adapter

import android.graphics.Color
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.HealthModuleEntity

class HealthModuleAdapter(layoutResId: Int = R.layout.item_health_module_layout) :
    BaseQuickAdapter<HealthModuleEntity.ChartType, BaseViewHolder>(layoutResId),
    DraggableModule {
    override fun convert(holder: BaseViewHolder, item: HealthModuleEntity.ChartType) {
        val fl: FrameLayout = holder.itemView.findViewById(R.id.fl)
        // fl.isSelected is written on every bind, false as well as true, so a recycled view never
        // keeps the previous item's selection.
        fl.isSelected = item.isSelect
        Glide.with(context).load(item.iconUrl).into(holder.itemView.findViewById<ImageView>(R.id.icon))
        holder.setText(R.id.title, item.parameter)
        // Both branches set text and colour together, so a reused view always gets a matching
        // pair.
        if (item.isSelect) {
            holder.setText(R.id.select, "已选择")
            holder.setTextColor(R.id.select, Color.parseColor("#05BE00"))
        } else {
            holder.setText(R.id.select, "选择")
            holder.setTextColor(R.id.select, Color.parseColor("#999999"))
        }
    }

}
