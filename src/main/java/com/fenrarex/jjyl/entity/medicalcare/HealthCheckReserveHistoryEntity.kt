/*
 * A reservation history: a list of rows plus a total, each row giving a hospital, id, name, time,
 * type and image.
 */
package com.fenrarex.jjyl.entity.medicalcare

data class HealthCheckReserveHistoryEntity(
    val rows: List<Row>,
    val total: Int
) {
    data class Row(
        val hospital: String,
        val id: Int,
        val rezName: String,
        val rezTime: String,
        val rezType: Int,
        val userImg: String
    )
}
