/*
 * Lets the user confirm a relative request carried in by a notification record, then submits the
 * decision through the view model. The intent supplies the record and a type flag. Type 0 shows
 * the relation picker and makes a relation mandatory; any other value hides the picker. The picked
 * relation is kept in currentRelation and added to the submit request as relationCode. The view
 * model's mApproveRelative result decides the outcome: success logs an event, returns RESULT_OK,
 * closes the screen and posts a relatives_changed event, while failure shows the error message.
 */
package com.fenrarex.jjyl.ui.relatives

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.jeremyliao.liveeventbus.LiveEventBus
import com.noober.background.view.BLTextView
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.HealthModuleEntity
import com.fenrarex.jjyl.entity.SystemNotificationEntity
import com.fenrarex.jjyl.ui.dialog.NoLeakDialogFragment
import com.fenrarex.jjyl.ui.dialog.SelectRelationDialog
import com.fenrarex.jjyl.util.CustomEventHelper
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.viewmodel.RelativesViewModel

class RelativeApplyConfirmActivity : BaseActivity<RelativesViewModel>() {
    /**
     * Read lazily from the "record" parcelable extra and null when that extra is absent, which is
     * why checkParams guards every submit.
     */
    val record: SystemNotificationEntity.Record? by lazy { intent.getParcelableExtra("record") }
    /**
     * Defaults to 0 when the extra is missing, so the screen then behaves as the relation-picking
     * variant.
     */
    val type: Int by lazy { intent.getIntExtra("type", 0) }
    /**
     * Set only by the SelectRelationDialog callback; while it is null, a type 0 submit is refused.
     */
    var currentRelation: HealthModuleEntity.MBF? = null

    override fun layoutId(): Int {
        return R.layout.activity_relative_apply_confirm
    }

    override fun initView(savedInstanceState: Bundle?) {
        // This only warns: the screen still renders with blank fields, and the real block on
        // submitting is in checkParams.
        if (record == null) {
            toastyError("数据异常,相关功能无法使用")
        }
        if (type == 0) {
            findViewById<TextView>(R.id.title_tv).text = "亲友邀请"
            findViewById<LinearLayout>(R.id.relation_select_layout).visible()
        } else {
            findViewById<TextView>(R.id.title_tv).text = "亲友申请"
            findViewById<LinearLayout>(R.id.relation_select_layout).gone()
        }
        // Phone and editable nickname are prefilled from the sender, and the null-safe access
        // leaves both blank when the record is missing.
        findViewById<TextView>(R.id.phone_tv).text = record?.senderPhone
        findViewById<EditText>(R.id.relation_nickname_et).setText(record?.senderName)
    }

    override fun initData() {

    }

    override fun onViewClick() {
        // One debounced listener is shared by three views and dispatched on the clicked view's id.
        arrayOf(findViewById<ImageView>(R.id.back), findViewById<BLTextView>(R.id.submit_btn), findViewById<TextView>(R.id.relation_tv)).setOnclickNoRepeat {
            when (it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }
                R.id.relation_tv -> {
                    SelectRelationDialog.newInstance().setCustomCallback(object :
                            NoLeakDialogFragment.CustomCallback {
                        override fun callback(operate: Int, data: Any?) {
                            currentRelation = data as HealthModuleEntity.MBF
                            findViewById<TextView>(R.id.relation_tv).text = currentRelation?.parameter
                            // Switching to the primary text colour marks the placeholder as
                            // replaced by a real choice.
                            findViewById<TextView>(R.id.relation_tv).setTextColor(resources.getColor(R.color.text_color_first))
                        }
                    }).show(supportFragmentManager, "SelectRelationDialog")
                }
                R.id.submit_btn -> {
                    if (type == 0 && currentRelation == null) {
                        toastyError("请选择亲友关系")
                    } else {
                        checkParams {
                            // handleType is fixed at 1, and the nickname is whatever is left in
                            // the edit text, which starts as the sender's name. record!! is
                            // reached only after checkParams has confirmed the record exists.
                            mViewModel.approveRelative(hashMapOf("handleType" to 1, "id" to record!!.id, "nickName" to findViewById<EditText>(R.id.relation_nickname_et).text.toString()).apply {
                                if (type == 0) {
                                    // Only type 0 sends relationCode, matching the picker being
                                    // visible only for that type.
                                    put("relationCode", currentRelation!!.id)
                                }
                            })
                        }

                    }
                }
            }
        }
    }

    override fun createObserver() {
        mViewModel.apply {
            mApproveRelative.observe(this@RelativeApplyConfirmActivity) { resultState ->
                parseState(resultState, {
                    toastySuccess("操作成功")
                    // Types other than 0 or 1 log no event but still set the result and finish.
                    if (type == 0) {
                        CustomEventHelper.customEvent(CustomEventHelper.defaultMap(this@RelativeApplyConfirmActivity), CustomEventHelper.EventType.INVITE_RELATIVE.type)
                    } else if (type == 1) {
                        CustomEventHelper.customEvent(CustomEventHelper.defaultMap(this@RelativeApplyConfirmActivity), CustomEventHelper.EventType.APPLY_RELATIVE.type)
                    }
                    setResult(RESULT_OK, Intent())
                    KtxActivityManger.finishCurrentActivity()
                    // Posted after the finish request because finishing does not stop this block;
                    // the empty string payload only signals that the relatives list changed.
                    LiveEventBus.get("relatives_changed", String::class.java).post("")
                }, {
                    toastyError(it.errorMsg)
                })
            }
        }
    }

    // Runs the block only when the notification record is present
    fun checkParams(block: () -> Unit) {
        var recordMissing = record == null
        if (recordMissing) {
            toastyError("数据异常,相关功能无法使用")
        }
        if (!recordMissing) {
            block.invoke()
        }
    }

}
