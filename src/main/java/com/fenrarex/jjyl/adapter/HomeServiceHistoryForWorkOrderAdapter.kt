/*
 * Binds the work-order view of home-service history into the same row layout, reading the item
 * name, work status text and work-order id, and always labelling the time as an appointment. Price
 * and remaining-count lines follow the same rules as the order history rows. Each bind resets the
 * button and status style, then shows a comment button only for unrated rows in status 5 and
 * applies the cancelled style to status 6. Taps reach the ItemClick set through setCallback.
 */
package com.fenrarex.jjyl.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.noober.background.view.BLTextView
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.homeservice.HomeServiceHistoryEntity

class HomeServiceHistoryForWorkOrderAdapter(layoutResId: Int = R.layout.item_home_service_history_layout) :
    BaseQuickAdapter<HomeServiceHistoryEntity.Row, BaseViewHolder>(layoutResId) {

    /**
     * Looked up at click time, so replacing it affects rows already bound.
     */
    private var callBack: ItemClick? = null

    fun setCallback(callBack: ItemClick?) {
        this.callBack = callBack
    }

    override fun convert(
        holder: BaseViewHolder,
        item: HomeServiceHistoryEntity.Row
    ) {
        holder.setText(R.id.service_name_tv, item.serviceItemName)
            .setText(R.id.reserve_status_tv, item.workStatusDes)
            .setText(R.id.order_num_tv, "订单编号：${item.workOrderId}")
            .setText(
                R.id.reserve_time_tv,
                "预约时间：${item.apptTime}"
            )
            .setText(R.id.reserve_person_tv, "预约人：${item.buyerName}")

        // A non-zero standardCosts forces the negotiable-price text; otherwise payment decides,
        // e.g. payment "面议" also gives the negotiable text.
        when {
            item.standardCosts != null && item.standardCosts != 0 -> {
                holder.setText(R.id.price_tv, "价格：面议")
            }
            else -> {
                holder.setText(R.id.price_tv, if (item.payment == "面议") "价格：面议" else "合计：${item.payment}元")
            }
        }

        // Shown only for combo type 2 with residueQuantity of zero or more.
        if (item.serviceCombosType == 2) {
            if (item.residueQuantity >= 0) {
                holder.itemView.findViewById<TextView>(R.id.count_tv).visible()
                holder.itemView.findViewById<TextView>(R.id.count_tv)
                    .text = "剩余次数：${item.residueQuantity}"
            } else {
                holder.itemView.findViewById<TextView>(R.id.count_tv).gone()
            }
        } else {
            holder.itemView.findViewById<TextView>(R.id.count_tv).gone()
        }

        // Clears state a recycled row may hold from an earlier item before this row's branches
        // run.
        holder.itemView.findViewById<BLTextView>(R.id.btn).setOnClickListener(null)
        holder.itemView.findViewById<BLTextView>(R.id.btn).gone()
        holder.itemView.findViewById<TextView>(R.id.reserve_status_tv)
            .setBackgroundResource(R.drawable.health_check_reserve_complete)
        holder.itemView.findViewById<TextView>(R.id.reserve_status_tv)
            .setTextColor(context.resources.getColor(R.color.colorPrimary))

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                callBack?.run {
                    onItemClick(item)
                }
            }
        })

        // E.g. status 5 with buyerRate 0 shows the button wired to toComment; status 5 with
        // buyerRate 1, or any other status, leaves it hidden.
        val isShowCommentBtn = item.status == 5 && item.buyerRate == 0
        if (isShowCommentBtn) {
            holder.itemView.findViewById<BLTextView>(R.id.btn).text = "评价"
            holder.itemView.findViewById<BLTextView>(R.id.btn).visible()

            holder.itemView.findViewById<BLTextView>(R.id.btn)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        callBack?.run {
                            toComment(item)
                        }
                    }
                })
        }
        if (!isShowCommentBtn){
            holder.itemView.findViewById<BLTextView>(R.id.btn).gone()
        }


        when (item.status) {
            //已取消
            6 -> {
                // Status 6 replaces the default status style with the cancel background and a
                // fixed text color.
                holder.itemView.findViewById<TextView>(R.id.reserve_status_tv)
                    .setBackgroundResource(R.drawable.health_check_reserve_cancel)
                holder.itemView.findViewById<TextView>(R.id.reserve_status_tv)
                    .setTextColor(Color.parseColor("#ffbababa"))
            }
        }
    }


    interface ItemClick {
        fun onItemClick(item: HomeServiceHistoryEntity.Row)
        fun cancelOrder(item: HomeServiceHistoryEntity.Row)
        fun toComment(item: HomeServiceHistoryEntity.Row)
    }


}
