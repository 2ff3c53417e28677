/*
 * Resets the password for a phone number passed in the launching intent under the "phone" extra.
 * The user fills in the new password twice and an SMS code, and the inputs are checked locally in
 * a fixed order before the view model's changePassword is called. The SMS button calls getSmsCode
 * and starts a 60-step countdown coroutine that disables the button until it ends. Two LiveData
 * observers turn the view model results into toasts, and a successful reset closes the screen.
 */
package com.fenrarex.jjyl.ui.mine

import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.isInvalid
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.noober.background.view.BLCheckBox
import com.noober.background.view.BLTextView
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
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

/**
 * Delegating to MainScope lets launch run on the main dispatcher, so the countdown can update
 * views directly.
 */
class SettingChangePasswordActivity : BaseActivity<LoginAndRegisterViewModel>(),CoroutineScope by MainScope(), CompoundButton.OnCheckedChangeListener {


    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun layoutId() = R.layout.activity_setting_change_password
    /**
     * Holds the running countdown so onDestroy can cancel it.
     */
    private var job: Job? =null
    /**
     * Read from the intent once, on first access; it stays null if the extra is missing.
     */
    val phone: String? by lazy { intent.getStringExtra("phone") }

    override fun initData() {
        // Only shows an error and leaves the screen open, so the submit and SMS actions check the
        // phone again themselves.
        if (phone.isNullOrBlank()) {
            toastyError("数据异常.无法使用设置密码功能,请返回后重试")
        }
        if (!phone.isNullOrBlank()) {
            findViewById<BLTextView>(R.id.phone_tv).text = phone
        }
    }

    override fun onViewClick() {
        findViewById<BLCheckBox>(R.id.password_cb).setOnCheckedChangeListener(this)
        findViewById<BLCheckBox>(R.id.repeat_password_cb).setOnCheckedChangeListener(this)
        arrayOf(findViewById<ImageView>(R.id.back), findViewById<BLTextView>(R.id.sure_btn),findViewById<TextView>(R.id.get_sms_code)).setOnclickNoRepeat {
            when (it.id) {
                R.id.back -> KtxActivityManger.finishCurrentActivity()
                R.id.sure_btn ->{
                    // The checks run in order and stop at the first failure. For example, matching
                    // passwords "abc123" with a filled SMS code pass the first three checks and
                    // are then rejected as shorter than 8.
                    if (findViewById<EditText>(R.id.password_et).text.toString() != findViewById<EditText>(R.id.repeat_password_et).text.toString()){
                        toastyWarning(this.getString(R.string.password_not_same))
                    } else if (findViewById<EditText>(R.id.sms_code_et).text.toString().isEmpty()){
                        toastyWarning(this.getString(R.string.sms_code_is_not_empty))

                    } else if (findViewById<EditText>(R.id.password_et).text.toString().isEmpty()){
                        toastyWarning(this.getString(R.string.password_is_not_empty))

                    }
                    else if (findViewById<EditText>(R.id.password_et).text.toString().length < 8){
                        toastyWarning(this.getString(R.string.password_length_short_than_8))


                    }else if (findViewById<EditText>(R.id.password_et).text.toString().isInvalid()){
                        toastyWarning(this.getString(R.string.password_is_invalid))

                    }else if (phone.isNullOrBlank()){
                        toastyError("数据异常.无法使用设置密码功能,请返回后重试")
                    }else{
                        val requestMap=HashMap<String, String>()
                        requestMap["newPassword"]= findViewById<EditText>(R.id.password_et).text.toString()
                        // The !! cannot throw here, because the branch just above already rejected
                        // a null or blank phone.
                        requestMap["phone"]= phone!!
                        requestMap["validateCode"]= findViewById<EditText>(R.id.sms_code_et).text.toString()
                        mViewModel.changePassword(requestMap,true)
                    }

                }
                R.id.get_sms_code ->{
                    if (phone.isNullOrBlank()) {
                        toastyError("数据异常.无法使用设置密码功能,请返回后重试")
                    }else{
                        mViewModel.getSmsCode(phone!!,true)

                        // The countdown starts right after the SMS request is sent and does not
                        // wait for its result. The flow emits 59 down to 0, which is 60 values,
                        // and onEach waits 1000 ms before passing each one on. The button reads
                        // "59S" after about one second and "0S" after about sixty.
                        job= launch {
                            (59 downTo 0).asFlow()
                                //使用Flow操作符，准备每一秒执行一次
                                .onEach {  delay(1000) } //设置延迟时间
                                .onStart {
                                    // Disabling the button before the first value arrives blocks a
                                    // second request and a second countdown while this one runs.
                                    findViewById<TextView>(R.id.get_sms_code).isEnabled=false
                                }
                                .onCompletion {
                                    // onCompletion runs on normal completion and on cancellation,
                                    // so the button is re-enabled and relabelled in both cases.
                                    findViewById<TextView>(R.id.get_sms_code).isEnabled=true
                                    findViewById<TextView>(R.id.get_sms_code).text=this@SettingChangePasswordActivity.getString(R.string.get_sms_code)
                                }
                                .collect {
                                    findViewById<TextView>(R.id.get_sms_code).text="${it}S"
                                }
                        }
                    }
                }
            }
        }

    }

    override fun createObserver() {

        mViewModel.mSmS.observe(this, Observer { resultState ->
            parseState(resultState, {
                // The success toast includes the phone number the code was sent to.
                toastySuccess("验证码已通过短信发送至$phone")
            }, {
                toastyError(it.errorMsg)
            })
        })

        mViewModel.mChangePassword.observe(this, Observer { resultState ->
            parseState(resultState, {
                toastySuccess("密码重置成功")
                // The screen closes only after the server confirms the reset; on failure the
                // inputs stay in place so the user can retry.
                KtxActivityManger.finishCurrentActivity()
            }, {
                toastyError(it.errorMsg)
            })
        })
    }

    /**
     * A checked box shows its field's text in plain form, and an unchecked box masks it again.
     * Each box controls only its own EditText.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when(buttonView.id){
            R.id.password_cb ->
                if (isChecked) {
                    findViewById<EditText>(R.id.password_et).transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    findViewById<EditText>(R.id.password_et).transformationMethod = PasswordTransformationMethod.getInstance()
                }
            R.id.repeat_password_cb ->
                if (isChecked) {
                    findViewById<EditText>(R.id.repeat_password_et).transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    findViewById<EditText>(R.id.repeat_password_et).transformationMethod = PasswordTransformationMethod.getInstance()
                }

            else -> {}
        }
        // After the display mode changes, the cursor is put after the last character so typing
        // continues at the end of the field.
        when(buttonView.id){
            R.id.password_cb ->  findViewById<EditText>(R.id.password_et).setSelection(findViewById<EditText>(R.id.password_et).length())
            R.id.repeat_password_cb -> findViewById<EditText>(R.id.repeat_password_et).setSelection(findViewById<EditText>(R.id.repeat_password_et).length())

            else -> {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops the delayed emissions, so collect does not keep updating the views once
        // the activity is destroyed.
        job?.cancel()
    }

}
