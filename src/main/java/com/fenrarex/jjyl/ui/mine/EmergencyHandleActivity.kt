/*
 * Loads one risk event's details by id and source, fills the detail and two-step progress views,
 * and opens a confirm dialog while the event's processStatus is 0. The user's answer is logged as
 * a custom event and sent through updateRiskEventStates. A successful update posts
 * "refreshEmergencyList" so the list can reload, then fetches the details again. That redraws the
 * views and shows the dialog again only if the status is still 0.
 */
package com.fenrarex.jjyl.ui.mine

import android.graphics.Color
import android.os.Bundle
import com.bumptech.glide.Glide
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.util.Bus
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.RiskEventListEntity
import com.fenrarex.jjyl.entity.relatives.RelativesInfoEntity
import com.fenrarex.jjyl.ui.dialog.EmergencyConfirmDialog
import com.fenrarex.jjyl.util.CustomEventHelper
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.MsgViewModel
import kotlinx.android.synthetic.main.activity_emergency_handle.*
import kotlinx.android.synthetic.main.dialog_risk_event.*

/**
 * One risk event from the list: details, progress and, while unhandled, the same confirm dialog
 * as RiskEventDialog.
 */
class EmergencyHandleActivity : BaseActivity<MsgViewModel>() {
    // Required extra. Only its id and eventSource are read here, to request fresh details from the
    // server.
    private val data by lazy { intent.getParcelableExtra<RiskEventListEntity.RiskEvent>("data")!! }
    // Optional extra. When it carries a non-blank userId, the state update is sent for that
    // person. It also changes the dialog wording.
    private val relative by lazy { intent.getParcelableExtra<RelativesInfoEntity>("relative") }

    override fun layoutId() = R.layout.activity_emergency_handle

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
        mViewModel.getRiskEventDetails(data.id, data.eventSource)
    }

    override fun onViewClick() {
        setOnclickNoRepeat(back) { KtxActivityManger.finishCurrentActivity() }
    }

    override fun createObserver() {
        // Success renders the event; failure shows the server message as an error toast.
        mViewModel.mRiskEventDetails.observe(this) {
            parseState(it, { event -> show(event) }, { e -> toastyError(e.errorMsg) })
        }
        mViewModel.mUpdateRiskEventState.observe(this) {
            parseState(it, {
                Bus.post("refreshEmergencyList", true)
                // Fetching again re-runs show(), so the views and the dialog decision follow the
                // updated state.
                initData()
            }, { e -> toastyError(e.errorMsg) })
        }
    }

    private fun show(event: RiskEventListEntity.RiskEvent) {
        emergency_type_tv.text = event.eventTypeString
        emergency_handler_name_tv.text = event.responderName
        emergency_handle_status_tv.text = event.eventStatusString
        emergency_handle_status_tv.setTextColor(event.eventStatusColor)
        emergency_location_tv.text = event.position.ifBlank { event.homeAddress }
        emergency_time_tv.text = event.alertTime
        emergency_handle_time_tv.text = event.processTime
        emergency_detail_des_tv.text = event.processDetails
        // Statuses 0 and 1 only darken the waiting label. Status 2 or higher marks both steps
        // complete, paints the connecting line green and relabels the last step 处理完成.
        if (event.processStatus < 2) {
            wait_tv.setTextColor(Color.parseColor("#333333"))
        } else {
            Glide.with(this).load(R.mipmap.emergency_complete).into(wait_iv)
            Glide.with(this).load(R.mipmap.emergency_complete).into(complete_iv)
            progress_line_two.setBackgroundColor(Color.parseColor("#05BE00"))
            complete_tv.text = "处理完成"
        }
        // Only status 0 opens the dialog.
        if (event.processStatus == 0) confirm(event)
    }

    /**
     * Source "0" asks whether help is needed (1 = help, 3 = not); other sources ask whether the
     * person is safe (3 = safe, 1 = later), as RiskEventDialog does.
     */
    private fun confirm(event: RiskEventListEntity.RiskEvent) {
        val myId = getSpValue("NotSaveSpKey", "userId", "")
        // The relative's id is kept only when it is non-blank. A missing relative or a blank id
        // falls back to the signed-in user's id.
        val userId = relative?.userId.takeIf { !it.isNullOrBlank() } ?: myId
        val own = event.eventSource == "0"
        val dialog = if (own) {
            // The relative wording is used only when the relative has an id that differs from the
            // signed-in user. Otherwise the generic "do you need help" text is shown.
            EmergencyConfirmDialog.newInstance(
                if (relative != null && relative!!.userId.isNotEmpty() && relative!!.userId != myId) {
                    "您的亲友(${relative!!.nickName})\n触发了紧急风险报警"
                } else "系统检测到了紧急风险事件\n您是否需要帮助",
                event.eventSource
            )
        } else {
            EmergencyConfirmDialog.newInstance(
                "我们发现了紧急报警事件\n请确认${event.userName}现在是否安全",
                event.eventSource, "稍后处理", "安全"
            )
        }
        // The logged event type follows the button, not the sent status. Confirm always logs
        // NEED_HELP, even when it sends 3 for a source other than "0".
        dialog.setCallBack(object : EmergencyConfirmDialog.OnBtnClick {
            override fun confirm() =
                handle(userId, event, if (own) 1 else 3, CustomEventHelper.EventType.HOME_SECURITY_NEED_HELP.type)

            override fun unConfirm() =
                handle(userId, event, if (own) 3 else 1, CustomEventHelper.EventType.HOME_SECURITY_NOT_HELP.type)
        }).show(supportFragmentManager, "EmergencyHandleActivity")
    }

    // Logs the custom event first, then requests the update. The reply arrives in
    // mUpdateRiskEventState.
    private fun handle(userId: String, event: RiskEventListEntity.RiskEvent, status: Int, eventType: Int) {
        CustomEventHelper.customEvent(CustomEventHelper.defaultMap(this), eventType)
        // The fourth argument is derived from status: status 1 sends 1, status 3 sends 0.
        mViewModel.updateRiskEventStates(userId, status, event.id, if (status == 1) 1 else 0, event.eventSource, true)
    }
}
