/*
 * Shows each risk event as its name beside an image that Glide loads from the item's image field.
 * Glide crops the image's corners to a 5 dp radius.
 */
package com.fenrarex.jjyl.ui.mine

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loper7.tab_expand.ext.dip2px
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.responseprocess.ResponseProcessEventEntity

class RiskEventAdapter(layoutResId: Int = R.layout.item_response_process_risk_event) :
    BaseQuickAdapter<ResponseProcessEventEntity, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: ResponseProcessEventEntity) {
        holder.setText(R.id.risk_tv,item.eventName)
        Glide.with(context)
            .load(item.image)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(context.dip2px(5F))))
            .into(holder.itemView.findViewById<ImageView>(R.id.risk_iv))
    }
}
