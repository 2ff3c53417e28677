/*
 * Shows the details of one home-service order and its work order, loaded using the order id passed
 * in the launching intent. initData checks the id and the current relative, asks
 * HomeServiceViewModel for the order, and observes mHomeServiceOrderInfo. Each entity it delivers
 * fills the text views, styles the two status badges and sets up click handlers for that entity.
 * onViewClick handles the back button and opens the order's history list. The rating button and
 * the organisation and combo links are set up inside the observer, so they only work once data has
 * arrived.
 */
package com.fenrarex.jjyl.ui.homeservice

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.clickNoRepeat
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.noober.background.view.BLTextView
import com.bellatix.activitymessenger.finish
import com.bellatix.activitymessenger.putExtras
import com.bellatix.activitymessenger.startActivityForResult
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.ui.relatives.RelativesManger
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.HomeServiceViewModel

class HomeServiceOrderDetailsActivity : BaseActivity<HomeServiceViewModel>() {
    /**
     * Read lazily from the launching intent. It is null when the extra is absent, and both
     * initData and the history button treat that as invalid data.
     */
    private val orderId by lazy { intent.getStringExtra("orderId") }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initData() {
        // The data counts as invalid when the order id is null or blank, or when the selected
        // relative has a blank userId. In that case only the error toast is shown and no request
        // is sent.
        val parameterError =
            orderId.isNullOrBlank() || RelativesManger.instance.currentRelative.userId.isBlank()
        if (parameterError) {
            toastyError("数据异常")
        }
        if (!parameterError) {
            mViewModel.getHomeServiceOrderInfo(orderId!!)
        }

        // The observer is attached even when the request was skipped, so the views then keep their
        // layout defaults. Each later delivery writes over the views again.
        mViewModel.mHomeServiceOrderInfo.observe(this, Observer {
            // The first lambda receives the loaded order entity on success. The second receives
            // the failure and shows its errorMsg.
            parseState(it, { entity ->
                if (!entity.orderId.isNullOrBlank()) {
                    findViewById<TextView>(R.id.order_number_tv).text = entity.orderId
                }
                if (!entity.buyerName.isNullOrBlank()) {
                    findViewById<TextView>(R.id.name_tv).text = entity.buyerName
                }
                if (!entity.buyerPhone.isNullOrBlank()) {
                    findViewById<TextView>(R.id.phone_tv).text = entity.buyerPhone
                }
                if (!entity.homeAdder.isNullOrBlank()) {
                    findViewById<TextView>(R.id.location_tv).text = entity.homeAdder
                }
                if (!entity.createTime.isNullOrBlank()) {
                    findViewById<TextView>(R.id.order_create_time_tv).text = entity.createTime
                }
                if (!entity.apptTime.isNullOrBlank()) {
                    findViewById<TextView>(R.id.order_reserved_time_tv).text = entity.apptTime
                }
                findViewById<TextView>(R.id.service_or_tv).text = entity.serviceName
                findViewById<TextView>(R.id.service_name_tv).text = entity.serviceItemName
                // serviceType 0 is shown as self-paid. Any other value, including unknown ones, is
                // shown as government subsidy.
                findViewById<TextView>(R.id.settlement_type_tv).text =
                    if (entity.serviceType == 0) "自费" else "政府补贴"
                findViewById<TextView>(R.id.servedQuantity).text = entity.servedQuantity.toString()
                findViewById<TextView>(R.id.serviceTimesQuantity).text =
                    entity.serviceTimesQuantity.toString()
                findViewById<TextView>(R.id.ongoingQuantity).text =
                    entity.ongoingQuantity.toString()
                // A negotiable price is shown as the word itself, and any other value gets the
                // yuan suffix; for example, payment "120" displays as "120元".
                findViewById<TextView>(R.id.payment).text =
                    if (entity.payment.equals("面议")) entity.payment else "${entity.payment}元"

                findViewById<TextView>(R.id.work_order_name_tv).text = entity.serviceCombosName
                findViewById<TextView>(R.id.work_order_number_tv).text =
                    "工单编号：${entity.workOrderId}"
                findViewById<TextView>(R.id.order_reserved_user_tv).text =
                    "预约人：${entity.workBuyerName}"
                findViewById<TextView>(R.id.work_order_reserved_time_tv).text =
                    "预约时间：${entity.workApptTime}"
                findViewById<TextView>(R.id.work_order_reserved_time_tv).text =
                    "预约时间：${entity.workApptTime}"
                // The work-order total follows the same rule with the total label in front, so
                // workPayment "80" becomes "合计：80元".
                findViewById<TextView>(R.id.order_cost_tv).text = if (entity.workPayment == "面议") {
                    "合计：面议"
                } else {
                    "合计：${entity.workPayment}元"
                }

                if (!entity.orderMessage.isNullOrBlank()) {
                    val orderRemarkTv = findViewById<TextView>(R.id.order_remark_tv)
                    orderRemarkTv.text = entity.orderMessage
                    if (orderRemarkTv.lineCount > 1) {
                        findViewById<TextView>(R.id.order_remark_tv).gravity = Gravity.START
                    }
                }

                // Order status 1 gets the grey cancelled style, and statuses 0, 2, 3 and 4 get the
                // primary-coloured style. Any other value hides the badge. For example, status 3
                // shows statusStr in colorPrimary on the complete background.
                when (entity.status) {
                    1 -> {
                        findViewById<TextView>(R.id.reserve_status_tv).setBackgroundResource(R.drawable.health_check_reserve_cancel)
                        findViewById<TextView>(R.id.reserve_status_tv).setTextColor(
                            Color.parseColor("#ffbababa")
                        )
                        findViewById<TextView>(R.id.reserve_status_tv).text = entity.statusStr
                        findViewById<TextView>(R.id.reserve_status_tv).visible()
                    }
                    0, 2, 3, 4 -> {
                        findViewById<TextView>(R.id.reserve_status_tv).setBackgroundResource(R.drawable.health_check_reserve_complete)
                        findViewById<TextView>(R.id.reserve_status_tv).setTextColor(
                            resources.getColor(R.color.colorPrimary)
                        )
                        findViewById<TextView>(R.id.reserve_status_tv).text = entity.statusStr
                        findViewById<TextView>(R.id.reserve_status_tv).visible()
                    }
                    else -> {
                        findViewById<TextView>(R.id.reserve_status_tv).gone()
                    }
                }
                // The work status mapping differs from the order one. Values 1 to 5 use the
                // primary style, 6 uses the grey cancelled style, and 0 or anything else hides the
                // badge.
                when (entity.workStatus) {
                    1, 2, 3, 4, 5 -> {
                        findViewById<TextView>(R.id.work_reserve_status_tv).setBackgroundResource(R.drawable.health_check_reserve_complete)
                        findViewById<TextView>(R.id.work_reserve_status_tv).setTextColor(
                            resources.getColor(R.color.colorPrimary)
                        )
                        findViewById<TextView>(R.id.work_reserve_status_tv).text =
                            entity.workStatusStr
                        findViewById<TextView>(R.id.work_reserve_status_tv).visible()
                    }
                    6 -> {
                        findViewById<TextView>(R.id.work_reserve_status_tv).setBackgroundResource(R.drawable.health_check_reserve_cancel)
                        findViewById<TextView>(R.id.work_reserve_status_tv).setTextColor(
                            Color.parseColor("#ffbababa")
                        )
                        findViewById<TextView>(R.id.work_reserve_status_tv).text =
                            entity.workStatusStr
                        findViewById<TextView>(R.id.work_reserve_status_tv).visible()
                    }
                    else -> {
                        findViewById<TextView>(R.id.work_reserve_status_tv).gone()
                    }
                }


                // The rating button appears only for work status 5 with buyerRate 0. Every other
                // combination hides it, so a re-delivered entity also resets the button.
                if (entity.workStatus == 5 && entity.buyerRate == 0) {
                    findViewById<BLTextView>(R.id.btn).visible()
                    findViewById<BLTextView>(R.id.btn).text = "去评价"
                    findViewById<BLTextView>(R.id.btn).setOnClickListener {
                        startActivityForResult<HomeServiceCommentOrderActivity>(
                            "workOrderId" to entity.workOrderId
                        ) {
                            // A non-null result from the rating screen hides the button, so the
                            // same work order cannot be rated again from this screen until the
                            // data is reloaded.
                            if (it != null) {
                                findViewById<BLTextView>(R.id.btn).gone()
                            }
                        }
                    }
                } else {
                    //隐藏
                    findViewById<BLTextView>(R.id.btn).gone()
                }
                // Opens the organisation page for this order's sysId. A null or -1 sysId shows
                // only the error toast.
                findViewById<TextView>(R.id.service_or_tv).clickNoRepeat {
                    if (entity.sysId == null || entity.sysId == -1) {
                        toastyError("数据异常")
                    } else {
                        startActivity(
                            Intent(
                                this,
                                HomeServiceOrganDetailsActivity::class.java
                            ).putExtras("sysId" to entity.sysId)
                        )
                    }
                }

                findViewById<TextView>(R.id.service_name_tv).clickNoRepeat {
                    when {
                        // The checks run in order: a missing or -1 combo status is invalid, 1
                        // shows the taken-off-sale toast, and only other values go on to check the
                        // combo id.
                        entity.comboStatus == null || entity.comboStatus == -1 -> {
                            toastyError("数据异常")
                        }
                        entity.comboStatus == 1 -> {
                            //已经下架
                            toastyError("该服务包已下架")
                        }
                        else -> {
                            val serviceId = entity.serviceCombosId
                            // A null or negative combo id is rejected, while id 0 still opens the
                            // combo details.
                            if (serviceId == null || serviceId < 0) {
                                toastyError("数据异常")
                            } else {
                                // The combo screen receives the combo id, a show_sure flag set to
                                // true, and the service name.
                                startActivity(
                                    Intent(
                                        this,
                                        HomeServiceComboDetailsActivity::class.java
                                    ).putExtras(
                                        "combo_id" to entity.serviceCombosId,
                                        "show_sure" to true,
                                        "service_name" to entity.serviceName
                                    )
                                )
                            }
                        }
                    }
                }
            }, {
                toastyError(it.errorMsg)
            })
        })
    }


    override fun onViewClick() {

        // Both views share one no-repeat listener, so the handler branches on the clicked view's
        // id.
        setOnclickNoRepeat(findViewById<ImageView>(R.id.back), findViewById<BLTextView>(R.id.more_work_order_btn)) {
            when {
                it.id == R.id.back -> {
                    // Closes the screen through the activity messenger finish helper, passing an
                    // empty Intent.
                    finish(Intent())
                }
                it.id == R.id.more_work_order_btn -> {
                    // The order id is checked again here because this button can be tapped even
                    // when initData skipped loading.
                    if (orderId.isNullOrBlank()) {
                        toastyError("数据异常")
                    } else {
                        startActivity(
                            Intent(
                                this@HomeServiceOrderDetailsActivity,
                                HomeServiceHistoryActivity::class.java
                            ).putExtras("type" to 1, "orderId" to orderId!!)
                        )
                    }
                }
            }

        }
    }

    /**
     * The layout inflated here supplies every view id looked up above.
     */
    override fun layoutId(): Int {
        return R.layout.activity_home_service_order_details
    }
}
