/*
 * Shows one home-service work order. initData checks that the intent carries an order id and that
 * a current relative is selected, then asks HomeServiceViewModel for the order. The screen is
 * filled each time mHomeServiceWorkOrderInfo emits. parseState sends a success value to the
 * binding block and a failure to an error toast. Staff details, the call button and the comment
 * list appear only when the order has a staffId, while the status badge and the combo-details link
 * are set from every result. onViewClick wires only the back button.
 */
package com.fenrarex.jjyl.ui.homeservice

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.clickNoRepeat
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.permissionx.guolindev.PermissionX
import com.bellatix.activitymessenger.finish
import com.bellatix.activitymessenger.startActivity
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.HomeServiceOrderCommentAdapter
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.ui.relatives.RelativesManger
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.HomeServiceViewModel
import kotlinx.android.synthetic.main.activity_home_service_order_work_details.*

/**
 * 类名：HomeServiceOrderWorkDetailsActivity
 * 类作用描述：居家服务工单详情
 */
class HomeServiceOrderWorkDetailsActivity : BaseActivity<HomeServiceViewModel>() {

    // Read lazily on first use in initData; it is null when the extra is absent, which initData
    // catches before any request is made.
    private val workOrderId by lazy { intent.getStringExtra("workOrderId") }

    // One adapter kept for the activity's life, so each new result refills the same adapter that
    // is attached to rv further down.
    private val commentAdapter: HomeServiceOrderCommentAdapter by lazy {
        HomeServiceOrderCommentAdapter()
    }


    override fun initView(savedInstanceState: Bundle?) {


    }

    override fun layoutId(): Int {
        return R.layout.activity_home_service_order_work_details
    }

    override fun initData() {
        // True when the intent has no usable workOrderId or the current relative's userId is
        // blank; then only an error toast shows and no request is sent, though the observer below
        // is still registered.
        var textStatus = workOrderId.isNullOrBlank() || RelativesManger.instance.getCurrentRelative().userId.isBlank()
        if (textStatus) {
            toastyError("数据异常")
        }
        if (!textStatus) {
            mViewModel.getHomeServiceOrderInfoForWorkOrder(hashMapOf<String, String>().also {
                // The !! cannot throw here because this branch runs only when workOrderId is
                // neither null nor blank.
                it["workOrderId"] = workOrderId!!
                it["userId"] = RelativesManger.instance.getCurrentRelative().userId
            })
        }

        // Tied to this activity's lifecycle, so results are delivered only while it is at least
        // started.
        mViewModel.mHomeServiceWorkOrderInfo.observe(this, {
            parseState(it, { info ->
                info.workOrderId?.let {
                    if (it.isNotBlank()) {
                        order_number_tv.text = it
                    }
                }

                info.createTime?.let {
                    if (it.isNotBlank()) {
                        order_create_time_tv.text = it
                    }
                }

                info.apptTime?.let {
                    if (it.isNotBlank()) {
                        order_reserved_time_tv.text = it
                    }
                }

                //服务
                order_des_tv.text = info.serviceItemName
                quantity.text = info.quantity.toString()
                serviceDuration.text = info.serviceDuration
                // The negotiable-price word is shown unchanged, and any other payment gets the
                // yuan unit appended, so "80" is shown as "80元".
                payment.text = if (info.payment
                                .equals("面议", false)
                    ) info.payment else info.payment + "元"

                // A non-blank combo name overrides the service item name set just above, and text
                // that wraps onto more than one line is start-aligned.
                info.comboName?.let { name ->
                    if (name.isNotBlank()) {
                        order_des_tv.text = name
                        order_des_tv.apply {
                            if (lineCount > 1) {
                                gravity = Gravity.START
                            }
                        }
                    }
                }

                // The remark follows the same rule: only non-blank text is shown, and multi-line
                // text is start-aligned.
                info.workOrderMessage?.let { remark ->
                    if (remark.isNotBlank()) {
                        order_remark_tv.text = remark
                        order_remark_tv.apply {
                            if (lineCount > 1) {
                                gravity = Gravity.START
                            }
                        }
                    }
                }

//                员工信息
                if (null == info.staffId) {
                    no_service_layout.visible()
                } else {
                    staff_info_layout.visible()
                    info.headImgUrl?.let { avatar ->
                        if (avatar.isNotBlank()) {
                            Glide.with(this)
                                .load(avatar)
                                .into(staff_avatar_iv)
                        }
                    }
                    staff_name_tv.text = info.staffName
                    staff_des_tv.text = "简介：${info.staffRemarks}"

                    info.staffPhone?.let { phone ->
                        if (phone.isNotBlank()) {
                            connect_staff_btn.apply {
                                visible()
                                // A tap first requests CALL_PHONE through PermissionX, with the
                                // reason explained before the system prompt; the ACTION_CALL
                                // intent starts only when every requested permission is granted,
                                // and otherwise nothing happens.
                                setOnClickListener {
                                    PermissionX.init(this@HomeServiceOrderWorkDetailsActivity)
                                        .permissions(listOf(Manifest.permission.CALL_PHONE))
                                        .explainReasonBeforeRequest()
                                        .request { allGranted, _, _ ->
                                            if (allGranted) {
                                                startActivity(
                                                    Intent(Intent.ACTION_CALL).apply {
                                                        data = Uri.parse("tel:${info.staffPhone}")
                                                    }
                                                )
                                            }
                                        }
                                }
                            }
                        }
                    }


                    //评论
                    comment_layout.visible()
                    // Opens the full comment list for this staff member, passing staffId as the
                    // key.
                    comment_title_layout.setOnClickListener {
                        startActivity<HomeServiceOrderCommentListActivity>("staffId" to info.staffId)
                    }
                    comment_average_rate_tv.text = info.rateAvgMark
                    rv.layoutManager = LinearLayoutManager(this)
                    rv.adapter = commentAdapter
                    // Hands the order's rates to the adapter and then redraws every row.
                    commentAdapter.setList(info.rates)
                    commentAdapter.notifyDataSetChanged()
                }


//                订单状态
                when (info.status) {
                    // Statuses 1 through 5 share the completed-style badge in the primary colour,
                    // 6 uses the cancel drawable with grey text, and any other value, including
                    // null, hides the badge.
                    1, 2, 3, 4, 5 -> {
                        reserve_status_tv.apply {
                            setBackgroundResource(R.drawable.health_check_reserve_complete)
                            setTextColor(this@HomeServiceOrderWorkDetailsActivity.resources.getColor(R.color.colorPrimary))
                            text = info.workStatusStr
                            visible()
                        }
                    }

                    6 ->
                        reserve_status_tv.apply {
                            setBackgroundResource(R.drawable.health_check_reserve_cancel)
                            setTextColor(Color.parseColor("#ffbababa"))
                            text = info.workStatusStr
                            visible()
                        }
                    else ->
                        reserve_status_tv.gone()
                }



                // clickNoRepeat filters out rapid repeat taps. The checks run in order: a null or
                // -1 comboStatus is a data error, 1 means the package has been taken down, and
                // serviceCombosId must be present and non-negative. Only then does the combo
                // details screen open with show_sure set to true.
                combo_details_layout.clickNoRepeat {
                    if (null == info.comboStatus || info.comboStatus == -1) {
                        toastyError("数据异常")
                        return@clickNoRepeat
                    }
                    if (info.comboStatus == 1) {
                        toastyError("该服务包已下架")
                        return@clickNoRepeat
                    }

                    if (null == info.serviceCombosId || info.serviceCombosId < 0) {
                        toastyError("数据异常")
                        return@clickNoRepeat
                    }
                    startActivity<HomeServiceComboDetailsActivity>(
                        "combo_id" to info.serviceCombosId,
                        "show_sure" to true,
                        "service_name" to info.serviceName
                    )
                }


            }, {
                // Failure branch of parseState; it shows the error message carried by the failed
                // state.
                toastyError(it.errorMsg)
            })

        })
    }

    override fun onViewClick() {
        // Only the back view is registered, so the when has a single branch, which closes the
        // screen through the finish(Intent()) extension.
        setOnclickNoRepeat(back) {
            when (it.id) {
                R.id.back -> {
                    finish(Intent())
                }
            }
        }

    }
}
