/*
 * Runs a reset-password screen for the phone number passed in the launching intent. Tapping the
 * code button asks the view model to send an SMS code and starts a button countdown in this
 * activity's main scope. Tapping confirm checks the form locally before sending the new password,
 * phone and code to the view model. The observers set up in createObserver show the results of
 * both requests, and a successful reset closes the screen. Two check boxes switch whether each
 * password field is shown as plain text.
 */
package com.fenrarex.jjyl.ui

import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.isInvalid
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.noober.background.view.BLCheckBox
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.util.toastyWarning
import com.fenrarex.jjyl.viewmodel.LoginAndRegisterViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class ForgetPasswordActivity : BaseActivity<LoginAndRegisterViewModel>(), CoroutineScope by MainScope(),
    CompoundButton.OnCheckedChangeListener {

    /**
     * Read once from the intent extra "phone" on first use, and may be null. Every action that
     * needs it checks again for null or blank first.
     */
    val phone: String? by lazy { intent.getStringExtra("phone") }
    override fun initView(savedInstanceState: Bundle?) {}

    /**
     * Holds the running countdown coroutine. The button stays disabled while it runs, so a second
     * countdown cannot start over it.
     */
    private var job: Job? = null
    override fun initData() {
        // Only shows an error and leaves the screen open. The click handlers repeat the check
        // before they use the number.
        if (phone.isNullOrBlank()) {
            toastyError("数据异常.无法使用忘记密码功能,请返回后重试")
        }
    }


    override fun onViewClick() {

        findViewById<BLCheckBox>(R.id.password_cb).setOnCheckedChangeListener(this)
        findViewById<BLCheckBox>(R.id.repeat_password_cb).setOnCheckedChangeListener(this)

        // Each of the three views routes through one handler, which tells them apart by view id.
        setOnclickNoRepeat(findViewById(R.id.back), findViewById(R.id.sure_btn), findViewById(R.id.get_sms_code)) {
            when (it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }
                R.id.get_sms_code -> {
                    if (phone.isNullOrBlank()) {
                        toastyError("数据异常.无法使用忘记密码功能,请返回后重试")
                    } else {
                        // The second argument is passed the same way to both view model calls. The
                        // toast for the result comes from the mSmS observer, not from here.
                        mViewModel.getSmsCode(phone!!, true)
                        findViewById<TextView>(R.id.forget_password_des_tv).text = "验证码已通过短信发送至$phone"
                        // 60 second countdown on the button before another code can be requested
                        job = launch {
                            (59 downTo 0).asFlow()
                                .onEach { delay(1000) }
                                .onStart {
                                    // Disabled as soon as collection starts, before the first
                                    // one-second delay, so the button cannot be tapped during the
                                    // countdown.
                                    findViewById<TextView>(R.id.get_sms_code).isEnabled = false
                                }
                                .onCompletion {
                                    // onCompletion also runs when the scope is cancelled, so the
                                    // button is enabled again and its label restored on either
                                    // path.
                                    findViewById<TextView>(R.id.get_sms_code).isEnabled = true
                                    findViewById<TextView>(R.id.get_sms_code).text = getString(R.string.get_sms_code)
                                }
                                .collect {
                                    // Each value waits one second before it is shown, so 59
                                    // appears after one second and 0 after sixty.
                                    findViewById<TextView>(R.id.get_sms_code).text = "${it}S"
                                }
                        }
                    }
                }
                R.id.sure_btn -> {
                    val password = findViewById<EditText>(R.id.password_et).text.toString()
                    val repeatPassword = findViewById<EditText>(R.id.repeat_password_et).text.toString()
                    // The checks run in this order and stop at the first failure. For example,
                    // "abc" typed in both fields with a code filled in passes the match and empty
                    // checks, then fails the length check because 3 is less than 8.
                    if (password != repeatPassword) {
                        toastyWarning(getString(R.string.password_not_same))
                        return@setOnclickNoRepeat
                    }
                    if (findViewById<EditText>(R.id.sms_code_et).text.toString().isEmpty()) {
                        toastyWarning(getString(R.string.sms_code_is_not_empty))
                        return@setOnclickNoRepeat
                    }
                    if (findViewById<EditText>(R.id.password_et).text.toString().isEmpty()) {
                        toastyWarning(getString(R.string.password_is_not_empty))
                        return@setOnclickNoRepeat
                    }

                    if (findViewById<EditText>(R.id.password_et).text.toString().length < 8) {
                        toastyWarning(getString(R.string.password_length_short_than_8))
                        return@setOnclickNoRepeat

                    }
                    if (findViewById<EditText>(R.id.password_et).text.toString().isInvalid()) {
                        toastyWarning(getString(R.string.password_is_invalid))
                        return@setOnclickNoRepeat
                    }
                    if (phone.isNullOrBlank()) {
                        toastyError("数据异常.无法使用忘记密码功能,请返回后重试")
                        return@setOnclickNoRepeat
                    }
                    // The keys newPassword, phone and validateCode form the request passed to
                    // changePassword.
                    val maps = hashMapOf<String, String>()
                    maps["newPassword"] = findViewById<EditText>(R.id.password_et).text.toString()
                    maps["phone"] = phone!!
                    maps["validateCode"] = findViewById<EditText>(R.id.sms_code_et).text.toString()
                    mViewModel.changePassword(maps, true)
                }
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_forget_password
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the MainScope, which stops any countdown still running so it no longer updates
        // this activity's views.
        cancel()
    }

    override fun createObserver() {
        mViewModel.mSmS.observe(this) {
            // parseState calls the first lambda on success and the second with an error object on
            // failure.
            parseState(it, {
                toastySuccess("验证码发送成功")
            }, {
                toastyError(it.errorMsg)
            })
        }
        mViewModel.mChangePassword.observe(this) {
            parseState(it, {
                toastySuccess("密码重置成功")
                // The screen closes only after the reset succeeds. On failure it stays open so the
                // user can try again.
                KtxActivityManger.finishCurrentActivity()
            }, {
                toastyError(it.errorMsg)
            })
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView.id) {
            R.id.password_cb -> {
                // Checked shows the password as plain text, and unchecked masks it again.
                if (isChecked) {
                    findViewById<EditText>(R.id.password_et).transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                } else {
                    findViewById<EditText>(R.id.password_et).transformationMethod =
                        PasswordTransformationMethod.getInstance()
                }
                // Moves the cursor back to the end of the text after the transformation is
                // swapped.
                findViewById<EditText>(R.id.password_et)
                    .setSelection(findViewById<EditText>(R.id.password_et).length())
            }
            R.id.repeat_password_cb -> {
                if (isChecked) {
                    findViewById<EditText>(R.id.repeat_password_et).transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                } else {
                    findViewById<EditText>(R.id.repeat_password_et).transformationMethod =
                        PasswordTransformationMethod.getInstance()
                }
                findViewById<EditText>(R.id.repeat_password_et)
                    .setSelection(findViewById<EditText>(R.id.repeat_password_et).length())
            }
        }
    }
}
