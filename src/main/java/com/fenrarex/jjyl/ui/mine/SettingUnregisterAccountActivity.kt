/*
 * Lets the user delete their account, but only after ticking the agreement checkbox and confirming
 * a dialog. Confirming sends the stored userId to unregisterAccount, and the observer on
 * mUnregisterAccount then calls logout. When mMineViewModel reports success, the screen removes
 * the push alias, wipes the "NotSaveSpKey" preferences and closes every activity. It then
 * dismisses the "SosAlarm" floating window and opens the login screen in a fresh task.
 */
package com.fenrarex.jjyl.ui.mine

import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.ImageView
import com.torsavik.comment.autolink.AutoLinkTextView
import com.torsavik.comment.autolink.MODE_CUSTOM
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.clearSpValue
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.lzf.easyfloat.EasyFloat
import com.noober.background.view.BLTextView
import com.umeng.message.PushAgent
import com.umeng.message.api.UPushAliasCallback
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.ui.LoginByOneKeyActivity
import com.fenrarex.jjyl.ui.dialog.ConfirmDialog
import com.fenrarex.jjyl.ui.dialog.NoLeakDialogFragment
import com.fenrarex.jjyl.ui.news.HealthInformationDetailActivity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastyInfo
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.viewmodel.LoginAndRegisterViewModel
import extension.getAppName

/**
 * @Description 注销账号
 */
class SettingUnregisterAccountActivity :
    BaseActivity<LoginAndRegisterViewModel>() {
    override fun onViewClick() {
        setOnclickNoRepeat(
            findViewById<ImageView>(R.id.back),
            findViewById<BLTextView>(R.id.unregister_account),
        ) {
            when (it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }

                R.id.unregister_account -> {
                    // The checkbox is read once per click, and the two if blocks below test
                    // opposite values, so exactly one of them runs.
                    val isCheck = findViewById<CheckBox>(R.id.protocol_cb).run {
                        isChecked
                    }

                    if (isCheck) {
                        // Only a callback value of 1 sends the request; any other value passed to
                        // the callback is ignored.
                        ConfirmDialog.newInstance(
                            title = "温馨提示",
                            content = "请确认是否注销账号",
                        ).setCustomCallback(NoLeakDialogFragment.CustomCallback { i, view ->
                            when (i) {
                                1 -> {
                                    val map = hashMapOf<String, Any>()
                                    map["userId"] =
                                        getSpValue("NotSaveSpKey", "userId", "")
                                    mViewModel.unregisterAccount(map)
                                }
                            }
                        }).show(supportFragmentManager, "")
                    }

                    // The hint names the same agreement title that initView highlights, built from
                    // the app name.
                    if (!isCheck) {
                        toastyInfo(
                            "请阅读并同意《${getAppName(this)}账号注销协议》"
                        )
                    }
                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<AutoLinkTextView>(R.id.protocol).run {
            // The custom mode gets the exact bracketed agreement title. Only that part of the text
            // set below is coloured #05BE00 and made clickable.
            this.addAutoLinkMode(MODE_CUSTOM("《${getAppName(this@SettingUnregisterAccountActivity)}账号注销协议》"))
            this.setCustomModeColor(android.graphics.Color.parseColor("#05BE00"))

            this.setText("我已阅读并同意《${getAppName(this@SettingUnregisterAccountActivity)}账号注销协议》")
            // The detail screen receives the title without the 《》 brackets and the fixed agreement
            // URL as extras.
            this.onAutoLinkClick {
                this@SettingUnregisterAccountActivity.startActivity(
                    Intent(
                        this@SettingUnregisterAccountActivity,
                        HealthInformationDetailActivity::class.java
                    ).putExtras(
                        "title" to "${
                            getAppName(
                                this@SettingUnregisterAccountActivity
                            )
                        }账号注销协议",
                        "url" to "http://agreement.example/agreement/CancellationAgreement.html"
                    )
                )
            }
        }
    }

    override fun initData() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_setting_unregister_account
    }

    override fun createObserver() {
        // A successful unregistration triggers logout(); the cleanup below runs when it succeeds.
        mViewModel.mUnregisterAccount.observe(this, {
            // parseState runs the first lambda on success and the second with the error message on
            // failure.
            parseState(it, { mViewModel.logout() }, { toastyError(it.errorMsg) })
        })
        mViewModel.mMineViewModel.observe(this, { resultState ->
            parseState(resultState, {
                toastySuccess("账号注销成功")
                // The alias is removed using the userId read from preferences. This must happen
                // before clearSpValue below, which would otherwise leave only the empty default.
                // The callback ignores the outcome.
                PushAgent.getInstance(this)
                    .deleteAlias(
                        getSpValue("NotSaveSpKey", "userId", ""),
                        "userId",
                        object : UPushAliasCallback {
                            override fun onMessage(isSuccess: Boolean, msg: String?) {

                            }

                        })

                clearSpValue("NotSaveSpKey")
                // After the stack is closed, CLEAR_TASK together with NEW_TASK makes the login
                // screen the root of a new task.
                KtxActivityManger.finishAllActivity()
                val loginActivityIntent = Intent(this, LoginByOneKeyActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // The app-level floating window tagged "SosAlarm" is dismissed before the login
                // screen starts.
                EasyFloat.dismissAppFloat(tag = "SosAlarm")
                startActivity(loginActivityIntent)
            })
        })
    }
}
