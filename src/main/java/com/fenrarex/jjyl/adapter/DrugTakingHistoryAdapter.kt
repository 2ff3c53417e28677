package com.fenrarex.jjyl.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.DrugTakingHistoryEntity

/**
 * Lists past medication entries. Each entry shows all its drugs joined by the Chinese enumeration
 * comma, such as "A 1片 10mg、B 2粒 5mg", then the creation time and a taken label only when state is
 * 1.
 */
class DrugTakingHistoryAdapter :
    BaseQuickAdapter<DrugTakingHistoryEntity.Row, BaseViewHolder>(R.layout.item_drug_info_layout) {
    override fun convert(holder: BaseViewHolder, item: DrugTakingHistoryEntity.Row) {
        holder.setText(R.id.drug_name_tv, item.medicationDetailDtoList.joinToString("、") { "${it.drugName} ${it.drugNum}${it.drugUnit} ${it.drugSpecifications}" })
            .setText(R.id.drug_spec_tv, "${item.createTime}  ${if (item.state == 1) "已服用" else "未服用"}")
    }
}
