package com.fenrarex.jjyl.entity

data class DrugTakingHistoryEntity(
    val rows: List<Row>,
    val total: Int
) {
    /**
     * One intake logged by taMedicine at createTime; state as sent there (1 taken).
     */
    data class Row(
        val createTime: String,
        val state: Int,
        val medicationDetailDtoList: List<ThatDayDrugTakingRecordEntity.ThatDayDrugTakingRecordEntityItem.MedicationDetailDto>
    )
}
