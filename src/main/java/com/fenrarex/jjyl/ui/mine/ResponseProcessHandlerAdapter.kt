/*
 * Binds handler entries to swipeable rows that show a name, a phone number and a type label. Taps
 * on the phone icon and the delete text go to the adapter's child-click listener instead of being
 * handled here.
 */
package com.fenrarex.jjyl.ui.mine

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.daimajia.swipe.SwipeLayout
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.responseprocess.ResponseHandlerEntity

class ResponseProcessHandlerAdapter(layoutResId: Int = R.layout.item_response_process_handler) :
    BaseQuickAdapter<ResponseHandlerEntity, BaseViewHolder>(layoutResId) {
    init {
        addChildClickViewIds(R.id.phone_iv,R.id.delete_tv)
    }
    override fun convert(holder: BaseViewHolder, item: ResponseHandlerEntity) {
        val swipelayout = holder.itemView.findViewById<SwipeLayout>(R.id.total_layout)
        // Only rows of type 1 are locked against swiping.
        swipelayout.isSwipeEnabled = item.type != 1
        // The type label shows only for types 1, 2 and 3. Any other value, including 0, hides it.
        if(item.type == 1 || item.type == 2 || item.type == 3){
            holder.setGone(R.id.type_tv,false)
        }else{
            holder.setGone(R.id.type_tv,true)
        }
        holder.setText(R.id.mine_name_tv,item.name)
            .setText(R.id.phone_num_tv,item.phone)
            .setText(R.id.type_tv,item.typeStr)
        // Both branches are needed because holders are recycled: a holder that hid its line at
        // position 0 must show it again when rebound at another position.
        if(holder.layoutPosition == 0){
            val line_view = holder.itemView.findViewById<View>(R.id.line)
            line_view.gone()
        }else{
            val line_view = holder.itemView.findViewById<View>(R.id.line)
            line_view.visible()
        }
    }
}
