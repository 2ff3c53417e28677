/*
 * Shows a pageable dialog of risk events that arrive through fragment arguments, asking
 * MsgViewModel for each event's details and drawing them once its LiveData reports success.
 * initView sets up the page counter and the previous/next buttons; both buttons share the 1-based
 * currentPage field and each one sends a new detail request. initData registers the observers that
 * pass results to handleData or close the dialog. When an event's processStatus is 0, handleData
 * also opens an EmergencyConfirmDialog. The answer is sent through updateRiskEventStates, and a
 * successful update notifies customCallback and dismisses this dialog.
 */
package com.fenrarex.jjyl.ui.security

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.view.clickNoRepeat
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.RiskEventListEntity.RiskEvent
import com.fenrarex.jjyl.entity.relatives.RelativesInfoEntity
import com.fenrarex.jjyl.ui.dialog.BaseVMDialogFragment
import com.fenrarex.jjyl.ui.dialog.EmergencyConfirmDialog
import com.fenrarex.jjyl.util.CustomEventHelper
import com.fenrarex.jjyl.util.DisplayUtil
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.MsgViewModel

import java.util.ArrayList

/**
 * Dialog fragment bound to MsgViewModel, which supplies mViewModel, parseState and customCallback
 * through its base class.
 */
class RiskEventDialog : BaseVMDialogFragment<MsgViewModel>() {

    /**
     * Read lazily from the "riskEvents" key that newInstance writes. It may be null or empty if
     * the arguments were built another way, and initView checks for that.
     */
    private val riskEvents by lazy { requireArguments().getParcelableArrayList<com.fenrarex.jjyl.ui.security.RiskEvent>("riskEvents") }

    /**
     * Optional relative whose userId and nickName decide the confirmation title and which user id
     * is sent with a state update.
     */
    private val relative: RelativesInfoEntity? by lazy { requireArguments().getParcelable("relative") }

    /**
     * One-based position of the shown event: page n shows riskEvents[n - 1].
     */
    private var currentPage = 1

    companion object {
        /**
         * Packs the event list and the optional relative into the arguments Bundle, so they are
         * restored with the fragment instead of living only in fields.
         */
        fun newInstance(
            riskEvents: ArrayList<com.fenrarex.jjyl.ui.security.RiskEvent>,
            relative: RelativesInfoEntity? = null,
        ) = RiskEventDialog().apply {
            arguments = Bundle().apply {
                putParcelableArrayList("riskEvents", riskEvents)
                putParcelable("relative", relative)
            }
        }
    }

    /**
     * Layout whose view ids are all looked up through requireView() in the methods below.
     */
    override fun layoutId(): Int {
        return R.layout.dialog_risk_event
    }

    /**
     * Height is 70% of the screen, so a 2000 px tall screen gives a 1400 px dialog.
     */
    override fun getHeight(): Int {
        return (DisplayUtil.getScreenHeight(requireContext()) * 0.7).toInt()
    }

    override fun initView() {
        // On a null or empty list only an error toast is shown and no detail request is made.
        if (riskEvents.isNullOrEmpty()) {
            requireContext().toastyError("数据异常")
        } else {
            // The paging arrows are made visible only when there is more than one event to step
            // through.
            if (riskEvents!!.size > 1) {
                requireView().findViewById<ImageView>(R.id.pre_btn).visible()
                requireView().findViewById<ImageView>(R.id.next_btn).visible()
            }
            // Paging always restarts at the first event, and the total is shown as "/size", for
            // example "1" and "/3" for three events.
            requireView().findViewById<TextView>(R.id.current_page_tv).text = "1"
            currentPage = 1
            requireView().findViewById<TextView>(R.id.total_page_tv).text = "/${riskEvents!!.size}"
            // The first event's details are requested right away, and the mRiskEventDetails
            // observer renders them when they arrive.
            mViewModel.getRiskEventDetails(
                riskEvents!![0].riskId.toLong(),
                riskEvents!![0].eventSource
            )
        }

        // Previous wraps around: with three events, page 1 goes to 3, then 3 to 2. Each click asks
        // for that page's details again.
        requireView().findViewById<ImageView>(R.id.pre_btn).clickNoRepeat {
            if (currentPage == 1) {
                currentPage = riskEvents!!.size
            } else {
                currentPage--
            }
            requireView().findViewById<TextView>(R.id.current_page_tv).text = "$currentPage"
            mViewModel.getRiskEventDetails(
                riskEvents!![currentPage - 1].riskId.toLong(),
                riskEvents!![currentPage - 1].eventSource
            )
        }

        // Next wraps the other way: with three events, page 3 goes back to 1.
        requireView().findViewById<ImageView>(R.id.next_btn).clickNoRepeat {
            if (currentPage == riskEvents!!.size) {
                currentPage = 1
            } else {
                currentPage++
            }
            requireView().findViewById<TextView>(R.id.current_page_tv).text = "$currentPage"
            mViewModel.getRiskEventDetails(
                riskEvents!![currentPage - 1].riskId.toLong(),
                riskEvents!![currentPage - 1].eventSource
            )
        }
    }

    override fun initData() {
        // A successful detail response is drawn by handleData, and a failed one shows the error
        // message as a toast.
        mViewModel.mRiskEventDetails.observe(this, Observer {
            parseState(it, {
                handleData(it)
            }, {
                requireContext().toastyError(it.errorMsg)
            })
        })
        // A successful state update reports code 0 with no payload to customCallback and then
        // closes this dialog. dismissAllowingStateLoss lets it close even after the state has been
        // saved.
        mViewModel.mUpdateRiskEventState.observe(this, Observer {
            parseState(it, {
                customCallback?.callback(0, null)
                dismissAllowingStateLoss()
            }, {
                requireContext().toastyError(it.errorMsg)
            })
        })
    }

    /**
     * Fills the content area from one event. A null event hides the content layout instead.
     */
    fun handleData(data: RiskEvent? = null) {
        if (data == null) {
            requireView().findViewById<LinearLayout>(R.id.content_layout).gone()
        } else {
            requireView().findViewById<LinearLayout>(R.id.content_layout).visible()
            requireView().findViewById<TextView>(R.id.emergency_type_tv).text =
                data.eventTypeString
            requireView().findViewById<TextView>(R.id.emergency_handler_name_tv).text =
                data.responderName
            requireView().findViewById<TextView>(R.id.emergency_handle_status_tv).text =
                data.eventStatusString
            requireView().findViewById<TextView>(R.id.emergency_handle_status_tv)
                .setTextColor(data.eventStatusColor)
            // The reported position takes priority, and the home address is shown only when the
            // position is blank.
            if (data.position.isBlank()) {
                requireView().findViewById<TextView>(R.id.emergency_location_tv).text =
                    data.homeAddress
            }
            if (data.position.isNotBlank()) {
                requireView().findViewById<TextView>(R.id.emergency_location_tv).text =
                    data.position
            }

            requireView().findViewById<TextView>(R.id.emergency_time_tv).text = data.alertTime
            requireView().findViewById<TextView>(R.id.emergency_handle_time_tv).text =
                data.processTime
            requireView().findViewById<TextView>(R.id.emergency_detail_des_tv).text =
                data.processDetails
            // Paging reuses the view, so the completed marks of an earlier event are cleared first.
            Glide.with(this).clear(requireView().findViewById<ImageView>(R.id.wait_iv))
            Glide.with(this).clear(requireView().findViewById<ImageView>(R.id.complete_iv))
            // Together with the cleared images above, this resets the progress line and the
            // completion label to their pending look, so the branches below start from a known
            // state.
            requireView().findViewById<View>(R.id.progress_line_two)
                .setBackgroundColor(Color.parseColor("#DDDDDD"))
            requireView().findViewById<TextView>(R.id.complete_tv).text = "待完成"
            when (data.processStatus) {
                0 -> {
                    // The relative's userId is used when it is present and not blank; otherwise
                    // the id stored in shared preferences under "userId" is used, with "" as the
                    // default.
                    val userId = relative?.userId.takeIf { !it.isNullOrBlank() }
                        ?: getSpValue("NotSaveSpKey", "userId", "")
                    // Event source "0" gets its own title and default buttons. Any other source
                    // asks the user to confirm that the named user is safe and passes custom
                    // button texts.
                    if (data.eventSource == "0") {
                        // The relative title with nickName is used only for a relative whose
                        // non-empty userId differs from the stored user's id. Otherwise the
                        // generic system-detected title is used.
                        val title =
                            if (relative != null && relative!!.userId.isNotEmpty() && relative!!.userId != getSpValue(
                                    "NotSaveSpKey",
                                    "userId",
                                    ""
                                )
                            ) {
                                "您的亲友(${relative!!.nickName})\n触发了紧急风险报警"
                            } else {
                                "系统检测到了紧急风险事件\n您是否需要帮助"
                            }
                        EmergencyConfirmDialog.newInstance(title, data.eventSource)
                            .setCallBack(object : EmergencyConfirmDialog.OnBtnClick {
                                override fun confirm() {
                                    CustomEventHelper.customEvent(
                                        CustomEventHelper.defaultMap(requireContext()),
                                        CustomEventHelper.EventType.HOME_SECURITY_NEED_HELP.type
                                    )
                                    // In this branch, confirm sends the pair (1, 1) for the event
                                    // id, and unConfirm sends (3, 0).
                                    mViewModel.updateRiskEventStates(
                                        userId,
                                        1,
                                        data.id,
                                        1,
                                        data.eventSource,
                                        true
                                    )
                                }

                                override fun unConfirm() {
                                    CustomEventHelper.customEvent(
                                        CustomEventHelper.defaultMap(requireContext()),
                                        CustomEventHelper.EventType.HOME_SECURITY_NOT_HELP.type
                                    )
                                    mViewModel.updateRiskEventStates(
                                        userId,
                                        3,
                                        data.id,
                                        0,
                                        data.eventSource,
                                        true
                                    )
                                }
                            })
                            .show(parentFragmentManager, "EmergencyHandleActivity")
                    } else {
                        // The argument pairs are swapped compared with the source "0" branch: here
                        // confirm sends (3, 0) and unConfirm sends (1, 1). Each button still logs
                        // the same analytics event type as before.
                        EmergencyConfirmDialog.newInstance(
                            "我们发现了紧急报警事件\n请确认${data.userName}现在是否安全",
                            data.eventSource,
                            "稍后处理", "安全"
                        )
                            .setCallBack(object : EmergencyConfirmDialog.OnBtnClick {
                                override fun confirm() {
                                    CustomEventHelper.customEvent(
                                        CustomEventHelper.defaultMap(requireContext()),
                                        CustomEventHelper.EventType.HOME_SECURITY_NEED_HELP.type
                                    )
                                    mViewModel.updateRiskEventStates(
                                        userId,
                                        3,
                                        data.id,
                                        0,
                                        data.eventSource,
                                        true
                                    )
                                }

                                override fun unConfirm() {

                                    CustomEventHelper.customEvent(
                                        CustomEventHelper.defaultMap(requireContext()),
                                        CustomEventHelper.EventType.HOME_SECURITY_NOT_HELP.type
                                    )
                                    mViewModel.updateRiskEventStates(
                                        userId,
                                        1,
                                        data.id,
                                        1,
                                        data.eventSource,
                                        true
                                    )
                                }
                            })
                            .show(parentFragmentManager, "EmergencyHandleActivity")
                    }
                    // For status 0 the waiting label is restyled after the confirmation dialog is
                    // shown, which matches what status 1 shows.
                    requireView().findViewById<TextView>(R.id.wait_tv).text = "等待处理"

                    requireView().findViewById<TextView>(R.id.wait_tv)
                        .setTextColor(Color.parseColor("#333333"))
                }
                // Status 1 only marks the waiting step and opens no dialog.
                1 -> {
                    requireView().findViewById<TextView>(R.id.wait_tv).text = "等待处理"
                    requireView().findViewById<TextView>(R.id.wait_tv)
                        .setTextColor(Color.parseColor("#333333"))

                }
                else -> {
                    // Any other status marks both steps complete, turns the progress line green
                    // and sets the completion label.
                    Glide.with(this).load(R.mipmap.emergency_complete)
                        .into(requireView().findViewById(R.id.wait_iv))
                    Glide.with(this).load(R.mipmap.emergency_complete)
                        .into(requireView().findViewById(R.id.complete_iv))
                    requireView().findViewById<View>(R.id.progress_line_two)
                        .setBackgroundColor(Color.parseColor("#05BE00"))
                    requireView().findViewById<TextView>(R.id.complete_tv).text = "处理完成"
                }
            }
        }
    }
}
