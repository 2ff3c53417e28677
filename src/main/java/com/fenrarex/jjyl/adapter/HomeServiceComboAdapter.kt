/*
 * Binds each HomeServiceComboEntity into a combo card: image, name and content, then three parts
 * chosen by item values. orderSum decides whether the reserved count shows, standardCosts picks
 * between the cost and the negotiable label, and comboType sets the type badge's text and enabled
 * state.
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

class HomeServiceComboAdapter(layoutResId: Int = R.layout.item_home_service_combo_layout) :
    BaseQuickAdapter<HomeServiceComboEntity, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: HomeServiceComboEntity) {
        Glide.with(context).load(item.comboImg).into(holder.itemView.findViewById<QMUIRadiusImageView>(R.id.combo_icon))
        holder.setText(R.id.combo_name_tv, item.comboName)
            .setText(R.id.combo_content_tv, item.comboContent)
        // A negative orderSum hides the count; zero or more shows it after the prefix, so 0
        // displays as "已预约 0". Both branches set visibility because item views are reused.
        if (item.orderSum < 0){
            holder.itemView.findViewById<TextView>(R.id.reserved_count_tv).gone()
        }else{
            holder.itemView.findViewById<TextView>(R.id.reserved_count_tv).visible()
            holder.itemView.findViewById<TextView>(R.id.reserved_count_tv).setText("已预约 "+item.orderSum)
        }
        // Any nonzero standardCosts empties combo_cost_tv and puts 面议 in the unit field; only 0
        // shows cost followed by 元.
        if (item.standardCosts != 0){
            holder.setText(R.id.combo_cost_tv,"").setText(R.id.combo_cost_unit,"面议")
        }else{
            holder.setText(R.id.combo_cost_tv,item.cost).setText(R.id.combo_cost_unit,"元")
        }
        if (item.comboType != 0){
            // The badge's enabled state tracks comboType together with its text: nonzero gives
            // true, 0 gives false.
            holder.setText(R.id.combo_type_tv,"可用服务券").itemView.findViewById<BLTextView>(R.id.combo_type_tv).isEnabled = true
        }else{
            holder.setText(R.id.combo_type_tv,"仅限自费").itemView.findViewById<BLTextView>(R.id.combo_type_tv).isEnabled = false
        }
    }
}
