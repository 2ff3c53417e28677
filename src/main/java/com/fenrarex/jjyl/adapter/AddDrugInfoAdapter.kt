/*
 * Lists the drugs added so far, with the name on one line and the amount on the other; delete_tv
 * taps reach the child click listener.
 */
package com.fenrarex.jjyl.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.AddDrugInfoEntity

class AddDrugInfoAdapter : BaseQuickAdapter<AddDrugInfoEntity, BaseViewHolder>(R.layout.item_added_info_layout) {
    init {
        addChildClickViewIds(R.id.delete_tv)
    }

    override fun convert(holder: BaseViewHolder, item: AddDrugInfoEntity) {
        // A null drugUnit prints nothing, so drugNum 2 with specification 10mg gives "2  10mg".
        holder.setText(R.id.name_tv, item.drugName)
            .setText(R.id.info_tv, "${item.drugNum}${item.drugUnit ?: ""}  ${item.drugSpecifications}")
    }
}
