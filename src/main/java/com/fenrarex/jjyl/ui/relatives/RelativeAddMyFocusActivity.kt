/*
 * Sends a request to follow a relative, in one of three modes picked by the "type" extra: scanned
 * QR code (0), typed kin code (1) or phone number (2). initView shows the input that fits the
 * mode. In QR mode, initData asks the view model for the phone tied to the scanned code, and
 * createObserver writes the answer into the read-only phone field. Submit checks the mode's input
 * and the chosen relation, builds a request map and calls sendRelativeApply. On success it logs an
 * event for modes 0 and 1, posts "relatives_changed" on Bus and finishes.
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
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.isPhone
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.torsavik.comment.util.Bus
import com.noober.background.view.BLTextView
import com.bellatix.activitymessenger.finish
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.HealthModuleEntity
import com.fenrarex.jjyl.ui.dialog.NoLeakDialogFragment
import com.fenrarex.jjyl.ui.dialog.SelectRelationDialog
import com.fenrarex.jjyl.util.CustomEventHelper
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastyInfo
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.viewmodel.RelativesViewModel

/**
 * 关注结亲的对象
 */
class RelativeAddMyFocusActivity : BaseActivity<RelativesViewModel>() {
    /**
     * Read lazily, so the intent is ready by first use. It defaults to 0 when the extra is
     * missing, which selects QR-code mode.
     */
    val type by lazy { intent.getIntExtra("type", 0) }
    /**
     * Used only in mode 0. If it is null or blank, both initData and submit show an error toast
     * instead of calling the view model.
     */
    val QRCode by lazy { intent.getStringExtra("QRCode") }
    /**
     * Set only by the relation dialog callback. Submit refuses to send while it is null, and its
     * id is sent as relationCode.
     */
    var currentRelation: HealthModuleEntity.MBF? = null

    /**
     * 0 扫码
     * 1 结亲码 的id
     * 2 手机号 添加关注
     */
    override fun initView(savedInstanceState: Bundle?) {
        // A type other than 0, 1 or 2 matches no branch, so the layout keeps its default
        // visibility.
        when (type) {
            0 -> {
                findViewById<LinearLayout>(R.id.phone_input_layout).visible()
                // In QR mode the phone is filled from the server lookup in createObserver, so the
                // field is display-only.
                findViewById<EditText>(R.id.phone_input_et).isEnabled = false
                findViewById<LinearLayout>(R.id.relation_code_layout).gone()
            }
            1 -> {
                findViewById<LinearLayout>(R.id.phone_input_layout).gone()
                findViewById<LinearLayout>(R.id.relation_code_layout).visible()
            }
            2 -> {
                findViewById<LinearLayout>(R.id.phone_input_layout).visible()
                findViewById<LinearLayout>(R.id.relation_code_layout).gone()
            }
        }
    }
    override fun layoutId(): Int = R.layout.activity_relative_add_my_focus

    override fun onViewClick() {
        setOnclickNoRepeat(findViewById<ImageView>(R.id.back), findViewById<BLTextView>(R.id.submit_btn), findViewById<TextView>(R.id.relation_tv)) {
            when (it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }
                R.id.relation_tv -> SelectRelationDialog.newInstance().setCustomCallback(object : NoLeakDialogFragment.CustomCallback {
                    override fun callback(code: Int, data: Any?) {
                        // The callback's data is cast to MBF. Its parameter text is shown and the
                        // text color changed to the normal text color.
                        currentRelation = data as HealthModuleEntity.MBF
                        findViewById<TextView>(R.id.relation_tv).text = currentRelation?.parameter
                        findViewById<TextView>(R.id.relation_tv).setTextColor(resources.getColor(R.color.text_color_first))
                    }
                }).show(supportFragmentManager, "SelectRelationDialog")
                R.id.submit_btn -> {
                    // The checks run in order and stop at the first failure. For example, type 1
                    // with an empty code shows only the kin-code prompt, even when no relation is
                    // chosen.
                    if (type == 0 && QRCode.isNullOrBlank()) {
                        toastyInfo("数据异常")
                    } else if (type == 1 && findViewById<EditText>(R.id.relation_code_et).text.isNullOrBlank()) {
                        toastyInfo("请输入亲友码")
                    } else if (type == 2 && !findViewById<EditText>(R.id.phone_input_et).text.toString().isPhone()) {
                        toastyInfo("请输入正确的手机号")
                    } else if (currentRelation == null) {
                        toastyInfo("请选择亲友关系")
                    } else {
                        val map = hashMapOf<String,Any>()
                        map["nickName"] = findViewById<EditText>(R.id.relation_nickname_et).text.toString()
                        map["relationCode"] = currentRelation!!.id
                        map["userId"] = getSpValue("NotSaveSpKey", "userId", "")
                        // applyType maps modes 0, 1 and 2 to 1, 2 and 3. Mode 0 sends kinCode and
                        // phone, mode 1 sends only kinCode, and mode 2 sends only phone.
                        when (type) {
                            0 -> {
                                map["applyType"] = 1
                                map["kinCode"] = QRCode!!
                                map["phone"] = findViewById<EditText>(R.id.phone_input_et).text.toString()
                            }
                            1 -> {
                                map["applyType"] = 2
                                map["kinCode"] = findViewById<EditText>(R.id.relation_code_et).text.toString()
                            }
                            2 -> {
                                map["applyType"] = 3
                                map["phone"] = findViewById<EditText>(R.id.phone_input_et).text.toString()
                            }
                        }
                        mViewModel.sendRelativeApply(map)
                    }
                }
            }
        }
    }

    override fun initData() {
        // Only QR mode prefetches data. The other modes wait for user input.
        if (type == 0) {
            if (QRCode.isNullOrBlank()) {
                toastyError("数据异常")
            } else {
                mViewModel.getPhoneByRelativeCode(QRCode!!)
            }
        }
    }

    override fun createObserver() {
        mViewModel.mSendRelativeApply.observe(this) { resultState ->
            parseState(resultState, {
                toastySuccess("添加成功")
                // Mode 2 logs no analytics event on success.
                if (type == 0) {
                    CustomEventHelper.customEvent(
                        CustomEventHelper.defaultMap(this),
                        CustomEventHelper.EventType.ADD_RELATIVE_BY_QR_CODE.type
                    )
                } else if (type == 1) {
                    CustomEventHelper.customEvent(
                        CustomEventHelper.defaultMap(this),
                        CustomEventHelper.EventType.ADD_RELATIVE_BY_KIN_CODE.type
                    )
                }
                // Notifies other screens that the relative list changed, then closes this screen
                // with an empty Intent.
                Bus.post("relatives_changed", "")
                finish(Intent())
            }, {
                toastyError(it.errorMsg)
            })
        }
        mViewModel.mPhoneByRelativeCode.observe(this) {
            parseState(it, {
                // Inside the success lambda, it is the phone string returned for the QR code, not
                // the outer result state.
                findViewById<EditText>(R.id.phone_input_et).setText(it)
            }, {
                toastyError(it.errorMsg)
            })
        }
    }
}
