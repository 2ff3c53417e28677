package com.fenrarex.jjyl.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.medicalcare.HealthCheckReportEntity

/**
 * Lists past health-check reports by id and exam time, each with a fixed view label in the value
 * field of the shared name/value row.
 */
class HealthCheckReportHistoryAdapter : BaseQuickAdapter<HealthCheckReportEntity, BaseViewHolder>(R.layout.item_name_value_layout) {
    override fun convert(holder: BaseViewHolder, item: HealthCheckReportEntity) {
        holder.setText(R.id.name_tv, "体检编号：${item.id}")
            .setText(R.id.time_tv, "体检时间：${item.phyExamTime}")
            .setText(R.id.value_tv, "查看")
    }
}
