package com.fenrarex.jjyl.entity.homeservice

data class HomeServiceHistoryEntity(
    val rows: List<Row>,
    val total: Int
) {
    /**
     * status, statusStr and buyerRate change after a cancel or a rating; they are kept out of
     * equals so the same order is still found in every list that shows it.
     */
    data class Row(
        val orderId: String,
        val workOrderId: String?,
        val serviceCombosName: String,
        val serviceItemName: String,
        val serviceCombosType: Int,
        val standardCosts: Int?,
        val payment: String,
        val residueQuantity: Int,
        val apptTime: String,
        val buyerName: String
    ) {
        var status: Int = 0
        var statusStr: String? = null
        var buyerRate: Int = 0

        val statusDes: String
            get() = when (status) {
                0 -> "待完成"
                1 -> "已取消"
                2 -> "已完成"
                3 -> "服务中"
                4 -> "待服务"
                else -> "未知"
            }

        val workStatusDes: String
            get() = when (status) {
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
