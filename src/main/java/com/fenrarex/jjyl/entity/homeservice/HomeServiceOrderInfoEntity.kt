/*
 * Holds one home-service order as a flat record that joins buyer, staff, combo, rating and
 * work-order fields, and turns its two integer status codes into display labels. The two labels
 * come from separate code tables, so the same number means different things in each: 2 reads "已完成"
 * under status but "待分配" under workStatus.
 */
package com.fenrarex.jjyl.entity.homeservice

/**
 * Only serviceCombosId, comboStatus and sysId have defaults, each -1 when the caller leaves it
 * out; every other property must be passed.
 */
data class HomeServiceOrderInfoEntity(
        val apptTime: String?,
        val comboName: String?,
        val buyerName: String?,
        val buyerPhone: String?,
        val homeAdder: String?,
        val address: String?,
        val comboId: Int?,
        val createTime: String?,
        val orderId: String?,
        val orderMessage: String?,
        val payment: String?,
        val rateAvgMark: String?,
        val rates: List<Rate>,
        val staffId: Int?,
        val headImgUrl: String?,
        val staffName: String?,
        val staffPhone: String?,
        val staffRemarks: String?,
        val status: Int,
        val buyerRate: Int,
        val ongoingQuantity: Int,
        val quantity: Int,
        val servedQuantity: Int,
        val serviceCombosId: Int? = -1,
        val comboStatus: Int? = -1,
        val serviceCombosName: String,
        val serviceCombosType: Int,
        val serviceItemName: String,
        val serviceDuration: String,
        val serviceName: String,
        val serviceTimesQuantity: Int,
        val serviceType: Int,
        val sysId: Int? = -1,
        val snapshot: String,
        val workApptTime: String,
        val workBuyerName: String,
        val workOrderId: String,
        val workPayment: String,
        val workStatus: Int,
        val workOrderMessage: String?
) {
    /**
     * Declared in the body, so it stays out of equals, hashCode, copy and toString and is
     * recomputed from status on each read.
     */
    val statusStr: String
        get() {
            // Codes 0 through 4 each have a label; any other value, such as 5 or a negative
            // number, falls through to "未知".
            return when (status) {
                0 -> {
                    "待完成"
                }
                1 -> {
                    "已取消"
                }
                2 -> {
                    "已完成"
                }
                3 -> {
                    "服务中"
                }
                4 -> {
                    "待服务"
                }
                else -> {
                    "未知"
                }
            }
        }

    val workStatusStr: String
        get() {
            // Uses a table starting at 1: codes 1 through 6 are labelled, and 0, which status
            // shows as "待完成", falls through to "未知" here.
            return when (workStatus) {
                1 -> {
                    "待确认"
                }
                2 -> {
                    "待分配"
                }
                3 -> {
                    "待服务"
                }
                4 -> {
                    "服务中"
                }
                5 -> {
                    "已完成"
                }
                6 -> {
                    "已取消"
                }
                else -> {
                    "未知"
                }
            }
        }

    /**
     * One rating entry in rates; rateUserHeadUrl is its only nullable field, so every other value
     * must be present when a Rate is built.
     */
    data class Rate(
            val rateMark: String,
            val rateMessage: String,
            val rateName: String,
            val buyerName: String,
            val user: String,
            val rateTime: String,
            val rateUserHeadUrl: String?
    )
}
