/*
 * Binds home-service reservation history rows: service name, status text, order number, buyer,
 * price and a time line whose label depends on the combo type. A remaining-count line can also
 * appear. Each bind first restores the recycled row's button and status style to defaults, then
 * applies the status-specific branch, so the order of these two steps matters. Row taps and the
 * cancel button pass the bound row to an ItemClick registered through setCallback. With none
 * registered, taps do nothing.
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

class HomeServiceHistoryAdapter(layoutResId: Int = R.layout.item_home_service_history_layout) :
    BaseQuickAdapter<HomeServiceHistoryEntity.Row, BaseViewHolder>(layoutResId) {

    /**
     * Read when a click happens rather than when the row is bound, so a callback set or replaced
     * after binding still receives clicks from rows already on screen.
     */
    private var callBack: ItemClick? = null

    fun setCallback(callBack: ItemClick?) {
        this.callBack = callBack
    }

    override fun convert(
        holder: BaseViewHolder,
        item: HomeServiceHistoryEntity.Row
    ) {
        // Combo type 2 switches the time label to a validity-period prefix; any other type uses
        // the appointment-time prefix, each followed by apptTime.
        holder.setText(R.id.service_name_tv, item.serviceCombosName)
            .setText(R.id.reserve_status_tv, item.statusDes)
            .setText(R.id.order_num_tv, "订单编号：${item.orderId}")
            .setText(
                R.id.reserve_time_tv,
                "${
                    if (item.serviceCombosType == 2) {
                        "服务有效期："
                    } else {
                        "预约时间："
                    }
                }${item.apptTime}"
            )
            .setText(R.id.reserve_person_tv, "预约人：${item.buyerName}")

        // A non-null, non-zero standardCosts always shows the negotiable-price text whatever
        // payment holds; otherwise payment itself decides, e.g. standardCosts 0 and payment "120"
        // gives "合计：120元".
        when {
            item.standardCosts != null && item.standardCosts != 0 -> {
                holder.setText(R.id.price_tv, "价格：面议")
            }
            else -> {
                holder.setText(R.id.price_tv, if (item.payment == "面议") "价格：面议" else "合计：${item.payment}元")
            }
        }

        // The remaining-count line appears only for combo type 2 with residueQuantity of zero or
        // more; e.g. 0 shows a count of 0, while -1 or any other type hides it.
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

        // A recycled row may carry an earlier row's cancel listener, visible button or cancelled
        // styling, so these lines reset them before the status branch below applies what this row
        // needs.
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

        when (item.status) {
            // Statuses 0 and 4 get a cancel button that passes this row to cancelOrder.
            0, 4 -> {
                holder.itemView.findViewById<BLTextView>(R.id.btn).text = "取消预约"
                holder.itemView.findViewById<BLTextView>(R.id.btn).visible()

                holder.itemView.findViewById<BLTextView>(R.id.btn)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            callBack?.run {
                                cancelOrder(item)
                            }
                        }
                    })


            }
            //已取消
            1 -> {
                // Overrides the default style set above with the cancel background and a fixed
                // text color.
                holder.itemView.findViewById<TextView>(R.id.reserve_status_tv)
                    .setBackgroundResource(R.drawable.health_check_reserve_cancel)
                holder.itemView.findViewById<TextView>(R.id.reserve_status_tv)
                    .setTextColor(Color.parseColor("#ffbababa"))
            }

            2 -> {
                holder.itemView.findViewById<BLTextView>(R.id.btn).gone()


            }


        }


    }


    interface ItemClick {
        fun onItemClick(item: HomeServiceHistoryEntity.Row)

        fun cancelOrder(item: HomeServiceHistoryEntity.Row)

        fun toComment(item: HomeServiceHistoryEntity.Row)

    }


}
