/*
 * Lets the user add a relative who will follow them, by one of three routes chosen by the integer
 * "type" extra: 0 shows a QR code, 1 shows a copyable relatives code, and 2 sends an invitation to
 * a phone number. initView toggles layout sections and texts for the route, and initData requests
 * a code from RelativesViewModel for routes 0 and 1. createObserver receives the code and an
 * invitation result. The code result fills both the code text and the QR image whatever the route.
 * The invitation result closes the screen and posts a "relatives_changed" bus event.
 */
package com.fenrarex.jjyl.ui.relatives

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.copyToClipboard
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.isPhone
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.torsavik.comment.ext.parseState
import com.jeremyliao.liveeventbus.LiveEventBus
import com.king.zxing.util.CodeUtils
import com.noober.background.view.BLEditText
import com.noober.background.view.BLTextView
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastyInfo
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.viewmodel.RelativesViewModel

class RelativeAddFocusMeActivity : BaseActivity<RelativesViewModel>() {
    /**
     * Read lazily from the launching intent. A missing extra defaults to 0, the QR route.
     */
    private val type by lazy { intent.getIntExtra("type",0) }
    override fun layoutId(): Int {
        return R.layout.activity_relative_add_focus_me
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Any value other than 0, 1 or 2 changes nothing, leaving the layout file's default
        // visibility and texts.
        when(type){
            0 -> {
                //二维码关联
                findViewById<LinearLayout>(R.id.QRCode_layout).visible()
                findViewById<LinearLayout>(R.id.relation_code_layout).gone()
                findViewById<LinearLayout>(R.id.phone_layout).gone()
                findViewById<TextView>(R.id.title_tv).text = "亲友二维码"
                findViewById<LinearLayout>(R.id.tips_two_layout).gone()
                findViewById<TextView>(R.id.tips_one_tv).text = "添加成功后，亲友可查看您的相关数据并使用"
            }
            // Unlike the other routes, this one keeps the second tips line visible and moves the
            // shared notice into it, because its first line holds the one-use, 24-hour validity
            // rule.
            1 -> {
                //亲友码关联
                findViewById<LinearLayout>(R.id.QRCode_layout).gone()
                findViewById<LinearLayout>(R.id.relation_code_layout).visible()
                findViewById<LinearLayout>(R.id.phone_layout).gone()
                findViewById<TextView>(R.id.title_tv).text = "亲友码"
                findViewById<TextView>(R.id.tips_one_tv).text = "同一个亲友码只能使用一次，24小时内有效"
                findViewById<TextView>(R.id.tips_two_tv).text = "添加成功后，亲友可查看您的相关数据并使用"

            }
            2 -> {
                //手机号关联
                findViewById<LinearLayout>(R.id.QRCode_layout).gone()
                findViewById<LinearLayout>(R.id.relation_code_layout).gone()
                findViewById<LinearLayout>(R.id.phone_layout).visible()
                findViewById<TextView>(R.id.title_tv).text = "手机号添加"
                findViewById<LinearLayout>(R.id.tips_two_layout).gone()
                findViewById<TextView>(R.id.tips_one_tv).text = "该亲友接受邀请后，可查看您的相关数据并使"
            }
        }
    }

    override fun onViewClick() {
        setOnclickNoRepeat(
            findViewById(R.id.back),
            findViewById(R.id.refresh_QRCode_layout),
            findViewById(R.id.refresh_relation_code_btn),
            findViewById(R.id.copy_relation_code_btn),
            findViewById(R.id.send_invite_btn)
        ) {
            when (it.id) {
                R.id.back -> KtxActivityManger.finishCurrentActivity()
                // Both refresh controls fetch a new code the same way. The shared observer redraws
                // the code text and the QR image together, so either refresh updates both.
                R.id.refresh_QRCode_layout -> {
                    mViewModel.getRelativeCode( getSpValue("NotSaveSpKey","userId",""))
                }
                R.id.refresh_relation_code_btn -> {
                    mViewModel.getRelativeCode( getSpValue("NotSaveSpKey","userId",""))
                }
                R.id.copy_relation_code_btn -> {
                    val tempCode = findViewById<BLTextView>(R.id.relation_code_tv)
                    copyToClipboard(tempCode.text.toString())
                    toastyInfo("复制成功,快去邀请亲友关心你吧")
                }
                R.id.send_invite_btn -> {
                    val phone = findViewById<BLEditText>(R.id.phone_input_et)
                    // Only the phone number is validated. The nickname field is sent as typed,
                    // even when blank.
                    if (phone.text.toString().isPhone().not()){
                        toastyInfo("请输入电话号码")
                        return@setOnclickNoRepeat
                    }
                    // The request carries the nickname, the phone number and the user id read from
                    // stored preferences under the "NotSaveSpKey" group.
                    val params = HashMap<String, String>()
                    params["nickName"] = findViewById<BLEditText>(R.id.relation_nickname_et).text.toString()
                    params["phone"] = findViewById<BLEditText>(R.id.phone_input_et).text.toString()
                    params["userId"] = getSpValue("NotSaveSpKey","userId","")
                    mViewModel.sendRelativeInvitation(params)
                }
            }
        }
    }

    /**
     * The phone route (type 2) fetches nothing here. Its only request is made when the invite
     * button is pressed.
     */
    override fun initData() {
        when(type){
            0 -> {
                mViewModel.getRelativeCode(getSpValue("NotSaveSpKey","userId",""))
            }
            1 -> {
                mViewModel.getRelativeCode( getSpValue("NotSaveSpKey","userId",""))
            }
        }
    }

    override fun createObserver() {
        mViewModel.mMyRelativeCode.observe(this, Observer {
            // On success the returned code string is shown as text and also encoded into a QR
            // bitmap sized from the dp160 dimension. On failure the error message is shown.
            parseState(it, { msg ->
                findViewById<BLTextView>(R.id.relation_code_tv).text = msg
                Glide.with(this).load(CodeUtils.createQRCode(msg,resources.getDimension(R.dimen.dp160).toInt()))
                    .into(findViewById<ImageView>(R.id.QRCode_iv))
            },{msg ->
                toastyError(msg.errorMsg)
            })
        })
        mViewModel.mSendRelativeInvitation.observe(this, Observer {
            parseState(it, {msg ->
                toastySuccess("邀请成功,请等待对方同意邀请")
                // The screen is finished before the event is posted. Observers of
                // "relatives_changed" elsewhere are told that the relatives list may have changed.
                KtxActivityManger.finishCurrentActivity()
                LiveEventBus.get("relatives_changed", String::class.java).post("")
            },{msg ->
                toastyError(msg.errorMsg)
            })

        })
    }


}
