/*
 * Provides the password login screen: it validates the phone, password and agreement checkbox,
 * sends a login request through LoginAndRegisterViewModel, and reacts to the result on mLogin.
 * initView styles the status bar and links the two agreement phrases to
 * HealthInformationDetailActivity. onViewClick handles back, forgot-password and login taps. The
 * login button only triggers the request; createObserver handles success by saving the user fields
 * to shared preferences and restarting at MainActivity, or shows the error message.
 */
package com.fenrarex.jjyl.ui

import android.graphics.Color
import android.os.Bundle
import android.content.Intent
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.observe

import com.torsavik.comment.autolink.AutoLinkTextView
import com.torsavik.comment.autolink.MODE_CUSTOM
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.putSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.parseState
import com.gyf.immersionbar.ImmersionBar
import com.noober.background.view.BLTextView
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.MainActivity
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.ui.news.HealthInformationDetailActivity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.util.toastyWarning
import com.fenrarex.jjyl.viewmodel.LoginAndRegisterViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class LoginByPasswordActivity : BaseActivity<LoginAndRegisterViewModel>() ,CoroutineScope by MainScope(){

    override fun layoutId(): Int {
        return R.layout.activity_login_by_password
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Passing the back image as titleBar lets ImmersionBar offset it below the status bar, and
        // dark font keeps status icons readable on a light background.
        ImmersionBar.with(this)
            .titleBar(findViewById<ImageView>(R.id.back))
            .statusBarDarkFont(true)
            .init()
        // MODE_CUSTOM marks the two bracketed phrases in the text below as clickable spans in the
        // given green.
        findViewById<AutoLinkTextView>(R.id.protocol).apply {
            addAutoLinkMode(MODE_CUSTOM("《用户协议》", "《隐私协议》"))
            setCustomModeColor(Color.parseColor("#05BE00"))
            text = "我已阅读并同意《用户协议》和《隐私协议》"
            onAutoLinkClick {
                // The first phrase opens the agreement page, and any other clicked span, which can
                // only be the second phrase, opens the privacy page in the same detail activity.
                when(it.originalText){
                    "《用户协议》" -> {
                        startActivity(Intent(this@LoginByPasswordActivity, HealthInformationDetailActivity::class.java)
                            .putExtras("title" to "用户协议", "url" to "http://app.example/agreement/ServiceAgreement.html"))
                    }
                    else -> {
                        startActivity(Intent(this@LoginByPasswordActivity, HealthInformationDetailActivity::class.java)
                            .putExtras("title" to "隐私政策", "url" to "http://app.example/agreement/PrivacyAgreement.html"))
                    }
                }
            }
        }
    }

    override fun initData() {
    }

    override fun onViewClick() {
        // One no-repeat listener covers all three views and dispatches on the clicked view's id.
        setOnclickNoRepeat(findViewById<ImageView>(R.id.back),findViewById<TextView>
            (R.id.forget_password_btn) ,findViewById<BLTextView>(R.id.login)) {
            when (it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }
                R.id.forget_password_btn ->{
                    // Any phone text shorter than 11 characters, including empty, is rejected
                    // before the phone is handed to ForgetPasswordActivity; longer text is not
                    // rejected.
                    if(findViewById<EditText>(R.id.phone_et).text.toString().isEmpty() ||findViewById<EditText>(R.id.phone_et).text.toString().length<11){
                        toastyWarning(this, "请输入正确的手机号以便发送验证码短信")
                        return@setOnclickNoRepeat
                    }else{
                        startActivity(Intent(this, ForgetPasswordActivity::class.java)
                            .putExtras("phone" to findViewById<EditText>(R.id.phone_et).text.toString()))
                    }
                }
                R.id.login ->{
                   // Checks run in order: agreement checkbox, then phone, then password, and the
                   // first failure shows a warning and stops the click.
                   if(!findViewById<CheckBox>(R.id.protocol_cb).isChecked){
                       toastyWarning(this, "请阅读并同意《用户协议》和《隐私协议》")
                       return@setOnclickNoRepeat
                   }
                    // Unlike forgot-password, login only rejects an empty phone and does not check
                    // its length.
                    if(findViewById<EditText>(R.id.phone_et).text.toString().isEmpty()){
                        toastyWarning(this, getString(R.string.phone_is_not_empty))
                        return@setOnclickNoRepeat
                    }

                    if(findViewById<EditText>(R.id.password_et).text.toString().isEmpty()){
                        toastyWarning(this, getString(R.string.password_is_not_empty))
                        return@setOnclickNoRepeat
                    }
                    // The request carries a fixed type of 3 plus the raw phone and password text.
                    val param = HashMap<String, Any>()
                    param["type"] = 3
                    param["phone"] = findViewById<EditText>(R.id.phone_et).text.toString()
                    param["password"] = findViewById<EditText>(R.id.password_et).text.toString()
                    // No result is returned here; the outcome arrives later through
                    // mViewModel.mLogin, handled in createObserver.
                    mViewModel.login(param, true)
                }
            }
        }
    }

    override fun createObserver() {
        // The observer is bound to this activity's lifecycle, and parseState routes each state to
        // the success or error lambda.
        mViewModel.mLogin.observe(this) {
            parseState(this,it,{
                toastySuccess(this, getString(R.string.login_success))
                putSpValue("NotSaveSpKey", "Phone", it.phone)
                putSpValue( "NotSaveSpKey", "isLogin", true)
                putSpValue( "NotSaveSpKey", "userId", it.userId)
                // headImage is written only when non-null, so a null value leaves any earlier
                // stored image unchanged.
                it.headImage?.run {
                    putSpValue( "NotSaveSpKey", "headImage", this)
                }
                putSpValue( "NotSaveSpKey", "userName", it.userName)
                // Finishing every tracked activity, this one included, before launching
                // MainActivity leaves MainActivity as the only remaining screen.
                KtxActivityManger.finishAllActivity()
                startActivity(Intent(this, MainActivity::class.java).putExtras())
            },{
                toastyError(this, it.errorMsg)
            })
        }
    }
}
