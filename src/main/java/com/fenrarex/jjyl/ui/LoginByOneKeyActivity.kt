/*
 * Runs a one-key phone-number login screen that first obtains privacy consent, then sets up the
 * carrier verification page and sends its tokens to the view model. On first launch the consent
 * dialog is shown, and closing it leads into SDK setup. On later launches, when the stored flag is
 * true, crash reporting, analytics and the SDK start at once. Setup pre-verifies the number and
 * then opens the authorization page through oneKeyLogin. Login results come back through the
 * mLogin observer. Cancel, failure and empty results all call oneKeyLogin again, so the
 * authorization page keeps reopening until login succeeds or the user switches to SMS.
 */
package com.fenrarex.jjyl.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import com.torsavik.comment.autolink.AutoLinkItem
import com.torsavik.comment.autolink.AutoLinkTextView
import com.torsavik.comment.autolink.MODE_CUSTOM
import com.torsavik.comment.dialog.AlertDialog
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.putSpValue
import com.gyf.immersionbar.ImmersionBar
import com.mob.MobSDK
import com.mob.secverify.PreVerifyCallback
import com.mob.secverify.SecVerify
import com.mob.secverify.VerifyCallback
import com.mob.secverify.common.exception.VerifyException
import com.mob.secverify.datatype.UiSettings
import com.mob.secverify.datatype.VerifyResult
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.analytics.MobclickAgent
import com.bellatix.activitymessenger.putExtras
import com.bellatix.activitymessenger.startActivity
import com.bellatix.activitymessenger.startActivityForResult
import com.fenrarex.jjyl.MainActivity
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.ui.news.HealthInformationDetailActivity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.viewmodel.LoginAndRegisterViewModel

/**
 * 一键登录
 */
class LoginByOneKeyActivity : BaseActivity<LoginAndRegisterViewModel>() {
    /**
     * Left empty: every action on this screen comes from the dialog or the SDK's authorization
     * page.
     */
    override fun onViewClick() {

    }


    /**
     * Dark status-bar text, so it stays readable over the light page background.
     */
    override fun initView(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).statusBarDarkFont(true).init()
    }

    /**
     * The two checks are exclusive, so exactly one branch runs: the dialog when the flag is false,
     * or direct initialization when it is true.
     */
    override fun initData() {
//        判断是否同意隐私政策
        val hasAgreePrivacy: Boolean = getSpValue("SaveSpKey", "hasAgreePrivacy", false)
        //未同意则弹出隐私政策弹窗
        if (!hasAgreePrivacy) {
            // Crash reporting, analytics and the SDK are set up by the dialog's buttons and
            // dismiss listener instead.
            createProtocolDialog()
        }
        //已同意、进入初始化
        if (hasAgreePrivacy) {
            //初始化奔溃上传服务
            CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false);
            //设置友盟页面统计模式
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
            initMobSDK()
        }
    }

    //    创建协议弹窗
    private fun createProtocolDialog() {
        // Declared as null first so the click lambdas below can capture it before the builder
        // result is assigned, which is why they use safe calls.
        var protocolDialog: AlertDialog? = null
        //更新隐私弹框
        protocolDialog = AlertDialog.Builder(this)
            .setContentView(R.layout.dialog_protoco_layout)
            .setOnClickListener(R.id.disAgree, View.OnClickListener {
                // Dismissing still triggers the dismiss listener, but the app is torn down right
                // after.
                protocolDialog?.dismiss()
                //关闭当前应用
                KtxActivityManger.finishAllActivity()
                System.exit(0)
            }).setOnClickListener(R.id.agree, View.OnClickListener {
                // Persisted first, so the next launch of initData takes the already-agreed path
                // and skips this dialog.
                putSpValue("SaveSpKey", "hasAgreePrivacy", true)
                //初始化奔溃上传服务
                CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false);
                //设置友盟页面统计模式
                MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
                protocolDialog?.dismiss()

            }).setOnClickListener(R.id.title, View.OnClickListener {
                // The agreement flag is not saved here, but the dismiss listener still runs
                // initMobSDK.
                protocolDialog?.dismiss()
            }).setOnDismissListener({
                // Every way of closing this non-cancelable dialog passes through here, so the SDK
                // setup runs after the user's choice.
                initMobSDK()
            }).fullWidth()
            .setCancelable(false).show()
        // Looked up after show(), once the dialog's content view has been inflated.
        val content = protocolDialog.findViewById<AutoLinkTextView>(R.id.content)
        // Only these two bracketed titles inside the protocol string become clickable links.
        content.addAutoLinkMode(MODE_CUSTOM("《用户协议》", "《隐私政策》"))
        content.setCustomModeColor(Color.parseColor("#05BE00"))
        content.text = getString(R.string.protocol)
        // Any link other than the user agreement title falls to the privacy policy branch.
        content.onAutoLinkClick { item: AutoLinkItem ->
            if (item.originalText == "《用户协议》") {
                startActivity(Intent(this, HealthInformationDetailActivity::class.java)
                    .putExtras("title" to "用户协议", "url" to "http://agreement-host.example/agreement/ServiceAgreement.html"))
            } else {
                startActivity(Intent(this, HealthInformationDetailActivity::class.java)
                    .putExtras("title" to "隐私政策", "url" to "http://agreement-host.example/agreement/PrivacyAgreement.html"))
            }
        }

    }

    //mob初始化
    private fun initMobSDK() {
        // Reports the user's privacy grant to the SDK before any verification call.
        MobSDK.submitPolicyGrantResult(true, null)
        SecVerify.setUiSettings(
            UiSettings.Builder()
                // 沉浸式状态栏
                .setImmersiveTheme(true)
                // 沉浸式状态栏字体为黑色
                .setImmersiveStatusTextColorBlack(true)
                //不使用自带的标题栏
                .setNavHidden(true)
                //选择框
                .setCheckboxImgId(R.drawable.cb_for_black_checked)
                //登录按钮
                .setLoginBtnImgId(R.drawable.quick_login_btn_bg)
                //其他账号登录方式
                .setSwitchAccText("其他登录方式")
                .setSwitchAccColorId(R.color.colorPrimary)
                .setAgreementColorId(R.color.colorPrimary)
                .setSwitchAccTextBold(true)
                //自定义协议
                .setCusAgreementNameId1("用户协议")
                .setCusAgreementNameId2("隐私政策")
                .setCusAgreementUrl1("http://agreement-host.example/agreement/ServiceAgreement.html")
                .setCusAgreementUrl2("http://agreement-host.example/agreement/PrivacyAgreement.html")
                .setCusAgreementPageOneTitle("用户协议")
                .setCusAgreementPageTwoTitle("隐私政策")
                // 是否启用授权界面底部的动画
                .setBottomTranslateAnim(false)
                .build()
        )
        // Pre-verification must succeed before the authorization page is opened.
        SecVerify.preVerify(object : PreVerifyCallback() {
            override fun onComplete(data: Void?) {
                oneKeyLogin()
            }

            override fun onFailure(e: VerifyException) {
                e.printStackTrace()
                toastyError(this@LoginByOneKeyActivity, "手机号获取失败，请退出重试或使用其他方式登录", Toast.LENGTH_LONG)
                // Falls back to SMS login. The hide_back extra is passed because this screen is
                // finished right after, so the SMS screen is not left above an empty back stack.
                startActivity<LoginBySMSCodeActivity>("hide_back" to true)
                KtxActivityManger.finishCurrentActivity()
            }
        })

    }

    //    一键登录
    fun oneKeyLogin() {
        // Each callback either hands off to SMS login, retries by calling this method again, or
        // sends tokens to the view model.
        SecVerify.verify(object : VerifyCallback() {
            //切换其他登录方式
            override fun onOtherLogin() {
                // When the SMS screen returns a result, the authorization page is opened again.
                startActivityForResult<LoginBySMSCodeActivity> {
                    oneKeyLogin()
                }
            }

            //用户取消授权
            override fun onUserCanceled() {
                oneKeyLogin()
            }

            override fun onComplete(data: VerifyResult?) {
                if (data == null) {
                    toastyError(this@LoginByOneKeyActivity, "数据异常,登录失败,请重试或者使用其他登录方式")
                    oneKeyLogin()
                    return
                }
                // Builds the login request as type 1 with the operator token, operator and token
                // from the verification result. The outcome is delivered to createObserver.
                mViewModel.login(HashMap<String, Any>().also {
                    it["type"] = 1
                    it["opToken"] = data.opToken
                    it["operator"] = data.operator
                    it["token"] = data.token
                }, false)
            }

            override fun onFailure(e: VerifyException) {
                e.printStackTrace()
                toastyError(this@LoginByOneKeyActivity, "登录失败,请重试或者使用其他登录方式")
                oneKeyLogin()
            }
        })
    }


    override fun createObserver() {
        super.createObserver()
        // Observed with this activity as lifecycle owner, so updates arrive only while the screen
        // is active.
        mViewModel.mLogin.observe(this, Observer {
            parseState(it, { result ->
//                登录成功
                toastySuccess(this, this.getString(R.string.login_success))
                // User data goes under the NotSaveSpKey store, apart from the SaveSpKey privacy
                // flag.
                putSpValue("NotSaveSpKey", "Phone", result.phone)
                putSpValue("NotSaveSpKey", "isLogin", true)
                putSpValue("NotSaveSpKey", "userId", result.userId)
                // Written only when non-null, so a null head image leaves any previously stored
                // value unchanged.
                result.headImage?.run {
                    putSpValue("NotSaveSpKey", "headImage", this)
                }
                putSpValue("NotSaveSpKey", "userName", result.userName)
                // Clears every open activity before MainActivity starts, so back from the main
                // screen does not return to login.
                KtxActivityManger.finishAllActivity()
                startActivity<MainActivity>()
            }, {
                //                登录失败
                toastyError(this, "登录失败:${it.errorMsg},请重试或者使用其他登录方式")
                // A server-side failure also reopens the authorization page.
                oneKeyLogin()
            })
        })
    }

    override fun layoutId() = R.layout.activity_login_by_one_key
}
