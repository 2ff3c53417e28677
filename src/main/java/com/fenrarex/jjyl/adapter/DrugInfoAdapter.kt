/*
 * Shows drug entries as a name line and a spec line, with load-more paging support from
 * LoadMoreModule.
 */
package com.fenrarex.jjyl.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.DrugInfoEntity

class DrugInfoAdapter @JvmOverloads constructor(
    layoutResId: Int = R.layout.item_drug_info_layout
) : BaseQuickAdapter<DrugInfoEntity.DrugInfoEntityItem, BaseViewHolder>(layoutResId), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: DrugInfoEntity.DrugInfoEntityItem) {
        // The name line joins both names, so nameGeneric "A" and nameTrade "B" give "A(B)".
        // setText returns the holder, which lets the spec text be set in the same chain.
        holder.setText(
            R.id.drug_name_tv,
            "${item.nameGeneric}(${item.nameTrade})"
        ).setText(R.id.drug_spec_tv, item.spec)
    }
}
