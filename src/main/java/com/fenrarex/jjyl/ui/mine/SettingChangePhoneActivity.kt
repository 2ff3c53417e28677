/*
 * Lets the user replace the account's phone number. It checks the phone field, asks the view model
 * for an SMS code, then submits the new phone, the code and the stored user id. From there the
 * view model's LiveData drives the flow: a successful change triggers logout, and a successful
 * logout clears the stored login data, closes every activity and opens the one-key login screen in
 * a fresh task. The activity is its own coroutine scope through MainScope, and the SMS countdown
 * runs in that scope.
 */
package com.fenrarex.jjyl.ui.mine

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.clearSpValue
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.lzf.easyfloat.EasyFloat
import com.noober.background.view.BLTextView
import com.umeng.message.PushAgent
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.ui.LoginByOneKeyActivity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.util.toastyWarning
import com.fenrarex.jjyl.viewmodel.LoginAndRegisterViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class SettingChangePhoneActivity : BaseActivity<LoginAndRegisterViewModel>(), CoroutineScope by MainScope() {
    /**
     * Keeps the countdown coroutine so that onDestroy can cancel it.
     */
    private var job: Job? = null
    override fun layoutId(): Int {
        return R.layout.activity_setting_change_phone
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initData() {

    }

    override fun onViewClick() {
        setOnclickNoRepeat(
            findViewById<ImageView>(R.id.back),
            findViewById<TextView>(R.id.get_sms_code),
            findViewById<BLTextView>(R.id.sure_btn)
        ) {
            when (it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }

                R.id.get_sms_code -> {
                    // Blank input is rejected first. The length check then rejects anything under
                    // 11 characters, and longer input passes.
                    if (findViewById<EditText>(R.id.phone_et).text.isNullOrBlank()) {
                        toastyWarning(getString(R.string.input_phone))
                    } else if (findViewById<EditText>(R.id.phone_et).length() < 11) {
                        toastyWarning("请输入正确手机号")
                    } else {
                        mViewModel.getSmsCode(findViewById<EditText>(R.id.phone_et).text.toString(), true)
                        // 60-second countdown on the button, one tick per second
                        job = launch {
                            (59 downTo 0).asFlow()
                                .onEach { delay(1000) }
                                .onStart { findViewById<TextView>(R.id.get_sms_code).isEnabled = false }
                                .onCompletion {
                                    // onCompletion also runs when the flow is cancelled, so the
                                    // button is re-enabled and its label restored even if the
                                    // countdown stops early.
                                    findViewById<TextView>(R.id.get_sms_code).isEnabled = true
                                    findViewById<TextView>(R.id.get_sms_code).text = getString(R.string.get_sms_code)
                                }
                                .collect {
                                    // Each value is emitted only after its one-second delay. The
                                    // label reads 59S about a second after the tap, ends at 0S
                                    // near 60 seconds, and then reverts to the original text.
                                    findViewById<TextView>(R.id.get_sms_code).text = it.toString() + "S"
                                }
                        }

                    }
                }

                R.id.sure_btn -> {
                    if (findViewById<EditText>(R.id.phone_et).text.isNullOrBlank()) {
                        toastyWarning(getString(R.string.input_phone))
                        // This returns from the click lambda only, so nothing is sent while any
                        // field fails its check.
                        return@setOnclickNoRepeat
                    } else if (findViewById<EditText>(R.id.phone_et).length() < 11) {
                        toastyWarning("请输入正确手机号")
                        return@setOnclickNoRepeat
                    }
                    if (findViewById<EditText>(R.id.sms_code_et).text.isNullOrBlank()) {
                        toastyWarning(getString(R.string.sms_code_is_not_empty))
                        return@setOnclickNoRepeat
                    }
                    mViewModel.changePhone(HashMap<String, String>().apply {
                        // userId is read from the same preference store that is cleared after
                        // logout.
                        put("userId", getSpValue(
                            "NotSaveSpKey", "userId", ""
                        ))
                        put("validateCode", findViewById<EditText>(R.id.sms_code_et).text.toString())
                        put("newPhone", findViewById<EditText>(R.id.phone_et).text.toString())
                    })
                }

                else -> {}
            }
        }
    }

    override fun createObserver() {
        mViewModel.mSmS.observe(this) {
            parseState(it, {
                // The success toast reads the phone field when the result arrives, so it shows
                // whatever is typed at that moment.
                toastySuccess("验证码已通过短信发送至${findViewById<EditText>(R.id.phone_et).text}")
            }, {
                toastyError(it.errorMsg)
            })
        }
        // 成功后重新登陆
        mViewModel.mChangePhone.observe(this) {
            // A successful change does not end the flow. It starts logout, whose result is handled
            // by the next observer.
            parseState(it, { mViewModel.logout() }, { toastyError(it.errorMsg) })
        }
        // 登出
        mViewModel.mMineViewModel.observe(this) {
            parseState(it, {
                toastySuccess("修改成功,请重新登录")
                // The alias is removed with the userId read here, before clearSpValue wipes the
                // store on the next line. Swapping the two calls would change the userId value
                // used.
                PushAgent.getInstance(this).deleteAlias(getSpValue("NotSaveSpKey",
                    "userId",
                    ""),
                    "userId") { isSuccess, message -> }
                clearSpValue("NotSaveSpKey")
                // All activities are finished before the login screen starts, so no screen from
                // the old session stays open.
                KtxActivityManger.finishAllActivity()
                EasyFloat.dismissAppFloat(tag = "SosAlarm")
                startActivity(Intent(
                    this@SettingChangePhoneActivity, LoginByOneKeyActivity::class.java
                ).apply {
                    // CLEAR_TASK combined with NEW_TASK starts the login screen as the only
                    // activity in a new task.
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the job here stops the countdown from touching views after the activity is
        // destroyed.
        job?.cancel()
    }
}
