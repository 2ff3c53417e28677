package com.fenrarex.jjyl.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.SearchDrugEntity

/**
 * Pages through drug search results, each shown as the generic name followed by the trade name in
 * parentheses, with the specification on the second line.
 */
class SearchDrugInfoAdapter : BaseQuickAdapter<SearchDrugEntity.Row, BaseViewHolder>(R.layout.item_drug_info_layout), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: SearchDrugEntity.Row) {
        holder.setText(R.id.drug_name_tv, "${item.nameGeneric}(${item.nameTrade})").setText(R.id.drug_spec_tv, item.spec)
    }
}
