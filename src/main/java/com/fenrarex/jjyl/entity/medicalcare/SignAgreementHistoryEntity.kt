/*
 * Holds a list of rows alongside an integer total, where each row carries team, chief, state and
 * audit fields and derives a display label from its audit code.
 */
package com.fenrarex.jjyl.entity.medicalcare

data class SignAgreementHistoryEntity(
    val rows: List<Row>,
    val total: Int
) {
    data class Row(
        val auditNok: Int,
        val chiefName: String,
        val createTime: String,
        val id: Int,
        val renewType: Int,
        val stateType: Int,
        val teamHeadUrl: String,
        val teamId: Int,
        val teamName: String
    ) {
        /**
         * The label is recomputed on each read: 0 gives the first text, and every other value,
         * negatives included, gives the second.
         */
        val auditNokString: String get() {
            return if (auditNok == 0) "信息不符" else "不符合签约条件"
        }
    }
}
