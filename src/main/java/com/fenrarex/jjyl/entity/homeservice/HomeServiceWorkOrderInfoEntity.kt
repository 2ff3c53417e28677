/*
 * Holds one home-service work order's buyer, staff, package, schedule and rating fields as an
 * immutable data class, and derives a status label from the numeric status on each read. Most
 * fields are nullable; serviceCombosId and comboStatus default to -1 when omitted.
 */
package com.fenrarex.jjyl.entity.homeservice

data class HomeServiceWorkOrderInfoEntity(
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
    val rates: List<HomeServiceOrderInfoEntity.Rate>,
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
    val snapshot: String,
    val workApptTime: String,
    val workBuyerName: String,
    val workOrderId: String,
    val workPayment: String,
    val workOrderMessage: String?,
) {
    /**
     * Recomputed on every access rather than stored, so it always matches status; for example,
     * status 4 yields "服务中".
     */
    val workStatusStr: String
        get() {
            // Codes 1 through 6 map to fixed labels; any other value, such as 0 or 7, falls
            // through to "未知" instead of throwing.
            return when (status) {
                1 -> "待确认"
                2 -> "待分配"
                3 -> "待服务"
                4 -> "服务中"
                5 -> "已完成"
                6 -> "已取消"
                else -> "未知"
            }
        }
}
