/*
 * Binds one service package per list row, filling in its image, name, booking count, price and
 * payment type. The list library calls convert on a recycled item view each time a row is bound,
 * and the layout can be swapped through the constructor.
 */
package com.fenrarex.jjyl.adapter

import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.noober.background.view.BLTextView
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.homeservice.HomeServiceComboEntity

class HomeServiceOrganComboAdapter  @JvmOverloads constructor(
    layoutResId: Int = R.layout.item_home_service_organ_combo_layout
) :BaseQuickAdapter<HomeServiceComboEntity, BaseViewHolder> (layoutResId) {
    override fun convert(holder: BaseViewHolder, item: HomeServiceComboEntity) {
        // Glide loads comboImg into the rounded image view using the adapter's context.
        Glide.with(context)
            .load(item.comboImg)
            .into(holder.itemView.findViewById<QMUIRadiusImageView>(R.id.combo_icon))

        holder.setText(R.id.combo_name_tv,item.comboName)

        // A negative orderSum hides the count; zero or more shows it, so an orderSum of 0 appears
        // as "已预约 0".
        if(item.orderSum<0){
            holder.itemView.findViewById<TextView>(R.id.reserved_count_tv)
                .gone()
        }else{
            holder.itemView.findViewById<TextView>(R.id.reserved_count_tv)
                .visible()
            holder.itemView.findViewById<TextView>(R.id.reserved_count_tv)
                .text = "已预约 ${item.orderSum}"
        }

        // Any non-zero standardCosts clears the price and shows 面议 as the unit; only 0 shows cost
        // followed by 元.
        if(item.standardCosts!=0){
            holder.setText(R.id.price_tv,"")
                .setText(R.id.unit_tv,"面议")
        }else{
            holder.setText(R.id.price_tv,item.cost)
                .setText(R.id.unit_tv,"元")
        }

        // Any non-zero comboType enables the label and shows the voucher text; 0 disables it and
        // shows the self-pay text.
        if(item.comboType!=0){
            holder.setText(R.id.combo_type_tv,"可用服务券")
            holder.itemView.findViewById<BLTextView>(R.id.combo_type_tv)
                .isEnabled = true
        }else{
            holder.setText(R.id.combo_type_tv,"仅限自费")
            holder.itemView.findViewById<BLTextView>(R.id.combo_type_tv)
                .isEnabled = false
        }
    }
}
