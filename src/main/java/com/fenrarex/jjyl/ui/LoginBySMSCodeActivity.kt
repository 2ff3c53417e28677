/*
 * A sign-in screen that uses a phone number and an SMS code. initView hides the back button when
 * the intent asks for it and makes the two agreement titles clickable. onViewClick checks the
 * input and asks the view model either to send a code or to log in. createObserver handles those
 * results: a successful login saves the user fields and restarts at MainActivity. The code-resend
 * countdown runs in the activity's MainScope and is kept in job so onDestroy can cancel it.
 */
package com.fenrarex.jjyl.ui

import android.graphics.Color
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import com.torsavik.comment.autolink.MODE_CUSTOM
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.putSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.gone
import com.gyf.immersionbar.ImmersionBar
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.MainActivity
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.ui.news.HealthInformationDetailActivity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.util.toastyWarning
import com.fenrarex.jjyl.viewmodel.LoginAndRegisterViewModel
import kotlinx.android.synthetic.main.activity_login_by_sms_code.*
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

class LoginBySMSCodeActivity : BaseActivity<LoginAndRegisterViewModel>(),
    CoroutineScope by MainScope() {
    /**
     * Holds the running countdown; each tap on get_sms_code replaces it with a new one.
     */
    private var job: Job? = null
    override fun layoutId(): Int = R.layout.activity_login_by_sms_code

    override fun initView(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).titleBar(back).statusBarDarkFont(true).init()
        //根据参数决定是否隐藏返回键
        if (intent.getBooleanExtra("hide_back", false)) {
            back.gone()
        }

        protocol.apply {
            // Only the two bracketed titles become links, drawn in the custom green; the rest of
            // the sentence stays plain text.
            addAutoLinkMode(MODE_CUSTOM("《用户协议》", "《隐私协议》"))
            setCustomModeColor(Color.parseColor("#05BE00"))
            text = "我已阅读并同意《用户协议》和《隐私协议》"
            onAutoLinkClick {
                // The user agreement is matched exactly, so any other link text opens the privacy
                // page; both pass a title and url to HealthInformationDetailActivity.
                if (it.originalText == "《用户协议》") {
                    startActivity(
                        Intent(
                            this@LoginBySMSCodeActivity,
                            HealthInformationDetailActivity::class.java
                        ).putExtras(
                            "title" to "用户协议",
                            "url" to "http://agreements.example/agreement/ServiceAgreement.html"
                        )
                    )
                } else {
                    startActivity(
                        Intent(
                            this@LoginBySMSCodeActivity,
                            HealthInformationDetailActivity::class.java
                        ).putExtras(
                            "title" to "隐私政策",
                            "url" to "http://agreements.example/agreement/PrivacyAgreement.html"
                        )

                    )
                }
            }
        }

    }

    override fun initData() {

    }

    override fun createObserver() {
        // Sending a code has no success payload to use: success only shows a toast, and failure
        // shows the server's errorMsg.
        mViewModel.mSmS.observe(this, Observer {
            parseState(it, {
                toastySuccess("验证码发送成功")
            }, {
                toastyError(it.errorMsg)
            })
        })

        mViewModel.mLogin.observe(this, Observer {
            parseState(it, {
                toastySuccess(getString(R.string.login_success))
                // Each field is written under "NotSaveSpKey". headImage is written only when it is
                // non-null, so a null image causes no write.
                putSpValue("NotSaveSpKey", "Phone", it.phone)
                putSpValue("NotSaveSpKey", "isLogin", true)
                putSpValue("NotSaveSpKey", "userId", it.userId)
                it.headImage?.let { it1 -> putSpValue("NotSaveSpKey", "headImage", it1) }
                putSpValue("NotSaveSpKey", "userName", it.userName)
                // Tracked activities are finished before MainActivity starts, so back does not
                // lead to this screen again.
                KtxActivityManger.finishAllActivity()
                startActivity(Intent(this, MainActivity::class.java))
            }, {
                toastyError(it.errorMsg)
            })
        })
    }

    override fun onViewClick() {

        // One handler serves all four views and branches on the clicked view's id.
        setOnclickNoRepeat(back, get_sms_code, login, login_by_password_btn) {

            when (it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }
                R.id.get_sms_code -> {
                    // Only emptiness is checked. The code request is sent and the countdown starts
                    // without waiting for the mSmS result.
                    if (phone_et.text.toString().isEmpty()) {
                        toastyWarning(getString(R.string.phone_is_not_empty))
                        return@setOnclickNoRepeat
                    }
                    mViewModel.getSmsCode(phone_et.text.toString())
                    //60秒倒计时，期间按钮不可点击
                    job = launch {
                        (59 downTo 0).asFlow()
                            .onEach {
                                // The delay runs before each value reaches collect, so "59S" shows
                                // after one second and "0S" after sixty. That is 60 ticks in all.
                                delay(1000)
                            }
                            .onStart {
                                // The button is disabled before the first tick, so no second
                                // countdown can start while one is running.
                                get_sms_code.isEnabled = false
                            }
                            .onCompletion {
                                // onCompletion also runs when the job is cancelled, so the button
                                // is restored either way.
                                get_sms_code.isEnabled = true
                                get_sms_code.text = getString(R.string.get_sms_code)
                            }
                            .collect {
                                get_sms_code.text = "${it}S"
                            }

                    }
                }
                R.id.login -> {
                    // Checks run in order: agreement box, phone, then code. The first one that
                    // fails shows its warning and stops the login.
                    if (!protocol_cb.isChecked) {
                        toastyWarning("请阅读并同意《用户协议》和《隐私协议》")
                        return@setOnclickNoRepeat
                    }
                    if (phone_et.text.toString().isEmpty()) {
                        toastyWarning(getString(R.string.phone_is_not_empty))
                        return@setOnclickNoRepeat
                    }
                    if (sms_code_et.text.toString().isEmpty()) {
                        toastyWarning(getString(R.string.sms_code_is_not_empty))
                        return@setOnclickNoRepeat
                    }
                    // The request body carries type 2, the phone and the entered code as
                    // validateCode.
                    val param = HashMap<String, Any>().apply {
                        put("type", 2)
                        put("phone", phone_et.text.toString())
                        put("validateCode", sms_code_et.text.toString())
                    }
                    mViewModel.login(param, true)
                }
                R.id.login_by_password_btn -> {
                    // The password screen opens on top, and this screen stays in the back stack.
                    startActivity(Intent(this, LoginByPasswordActivity::class.java))
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops the pending delay, so no more ticks update the button after the screen
        // is gone.
        job?.cancel()
    }

}
