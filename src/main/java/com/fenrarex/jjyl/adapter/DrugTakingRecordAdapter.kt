package com.fenrarex.jjyl.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.ThatDayDrugTakingRecordEntity

/**
 * Shows one day's medication plans with the time, the interval in days and the drugs one per line.
 * The take button's label switches to taken when state is 1.
 */
class DrugTakingRecordAdapter :
    BaseQuickAdapter<ThatDayDrugTakingRecordEntity.ThatDayDrugTakingRecordEntityItem, BaseViewHolder>(R.layout.item_drug_taking_record_layout) {
    init {
        // Both take_btn and delete_btn taps reach the same child click listener, which must tell
        // them apart by view id.
        addChildClickViewIds(R.id.take_btn, R.id.delete_btn)
    }

    override fun convert(holder: BaseViewHolder, item: ThatDayDrugTakingRecordEntity.ThatDayDrugTakingRecordEntityItem) {
        holder.setText(R.id.time_tv, item.medicationTime)
            .setText(R.id.frequency_tv, "每隔${item.medicationFrequency}天")
            .setText(R.id.drugs_tv, item.medicationDetailDtoList.joinToString("\n") { "${it.drugName}  ${it.drugNum}${it.drugUnit}  ${it.drugSpecifications}" })
            .setText(R.id.take_btn, if (item.state == 1) "已服用" else "服药")
    }
}
