/*
 * A list of order cancellation reasons, held as an ArrayList whose items each carry a reason text,
 * an id and a state.
 */
package com.fenrarex.jjyl.entity.homeservice

/**
 * 取消订单原因entity
 */
class HomeServiceCancelReasonEntity : ArrayList<HomeServiceCancelReasonEntity.HomeServiceCancelReasonEntityItem>(){
    /**
     * Each override here only forwards to ArrayList, so lookups, removals and size behave exactly
     * as in the parent list.
     */
    override fun contains(element: HomeServiceCancelReasonEntityItem): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: HomeServiceCancelReasonEntityItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: HomeServiceCancelReasonEntityItem): Int {
        return super.lastIndexOf(element)
    }

    override fun removeAt(index: Int): HomeServiceCancelReasonEntityItem {
        return super.removeAt(index)
    }

    override fun remove(element: HomeServiceCancelReasonEntityItem): Boolean {
        return super.remove(element)
    }

    override val size: Int
        get() = super.size

    /**
     * As a data class, items compare by all three fields, so contains, indexOf and remove match an
     * equal copy, not only the same instance.
     */
    data class HomeServiceCancelReasonEntityItem(
        val cancellationReasonType: String,
        val id: Int,
        val state: Int
    )
}
