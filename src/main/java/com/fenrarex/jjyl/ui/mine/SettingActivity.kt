/*
 * Builds the settings screen, whose rows each open a page or start an action through one shared
 * click handler. The privacy, sharing-list, agreement and disclaimer rows reuse one web detail
 * screen that receives a title and a URL, while the other rows start their own settings
 * activities. Logout goes to MineViewModel, and its result comes back through mMineViewModel to
 * ResultObserver. createObserver registers that observer along with a bus listener that closes the
 * screen.
 */
package com.fenrarex.jjyl.ui.mine

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.jeremyliao.liveeventbus.LiveEventBus
import com.noober.background.view.BLTextView
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.ui.news.HealthInformationDetailActivity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.MineViewModel
import extension.getAppName

class SettingActivity : BaseActivity<MineViewModel>() {
    override fun layoutId(): Int = R.layout.activity_setting

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The about row's label is built at runtime from the app's display name, so it follows
        // whatever getAppName returns rather than a fixed layout string.
        findViewById<BLTextView>(R.id.about_hn).apply {
            text = "关于${this@SettingActivity.getAppName()}"
        }
    }

    override fun onViewClick() {
        // All eleven views share one handler, which branches on the clicked view's id; a view in
        // this list with no matching branch does nothing.
        setOnclickNoRepeat(
            findViewById<ImageView>(R.id.back),
            findViewById<BLTextView>(R.id.login_out),
            findViewById<BLTextView>(R.id.privacy_protocol),
            findViewById<BLTextView>(R.id.third_party_protocol),
            findViewById<BLTextView>(R.id.agreement_protocol),
            findViewById<BLTextView>(R.id.about_hn),
            findViewById<BLTextView>(R.id.change_phone),
            findViewById<BLTextView>(R.id.change_password),
            findViewById<BLTextView>(R.id.unregister_account),
            findViewById<BLTextView>(R.id.elder_mode),
            findViewById<BLTextView>(R.id.disclaimers)
        ) { clickView ->
            when (clickView.id) {
                com.king.zxing.R.id.back -> KtxActivityManger.finishCurrentActivity()
                R.id.login_out -> {
                    // This only starts the request; the toast, alias removal and navigation happen
                    // in ResultObserver once mMineViewModel emits.
                    mViewModel.logout()
                }
                // The same detail activity serves four rows, and only the title and url extras
                // differ between them.
                R.id.privacy_protocol -> {
                    startActivity(Intent(this, HealthInformationDetailActivity::class.java).putExtras(
                        "title" to "隐私政策",
                        "url" to "http://app.example/agreement/PrivacyAgreement.html"
                    ))
                }
                R.id.third_party_protocol -> {
                    startActivity(Intent(this, HealthInformationDetailActivity::class.java).putExtras(
                        "title" to "第三方信息共享清单",
                        "url" to "http://app.example/agreement/ThirdPartySharingList.html"
                    ))
                }
                R.id.agreement_protocol -> {
                    startActivity(Intent(this, HealthInformationDetailActivity::class.java).putExtras(
                        "title" to "用户协议",
                        "url" to "http://app.example/agreement/ServiceAgreement.html"
                    ))
                }
                R.id.about_hn -> {
                    startActivity(
                        Intent(
                            this,
                            SettingAboutHNActivity::class.java
                        ).putExtras()
                    )
                }
                R.id.change_phone -> {
                    startActivity(
                            Intent(
                                this,
                                SettingMyPhoneActivity::class.java
                            ).putExtras()
                        )
                }
                R.id.change_password -> {
                    // The stored phone number is passed to the password screen as the phone extra.
                    // A blank value, such as the empty default returned once NotSaveSpKey has been
                    // cleared, shows an error toast instead of navigating.
                    val phone = getSpValue("NotSaveSpKey", "Phone", "")
                    if (phone.isBlank()) {
                        toastyError("用户账号异常,请重新登录或者修改手机号码")
                    } else {
                        startActivity(
                                Intent(
                                    this,
                                    SettingChangePasswordActivity::class.java
                                ).putExtras("phone" to phone)
                            )
                    }
                }
                R.id.disclaimers -> {
                    startActivity(Intent(this, HealthInformationDetailActivity::class.java).putExtras(
                        "title" to "免责声明",
                        "url" to "http://app.example/agreement/Disclaimers.html"
                    ))
                }
                R.id.elder_mode -> {
                    startActivity(
                        Intent(
                            this,
                            SettingElderModeActivity::class.java
                        ).putExtras()
                    )
                }
                R.id.unregister_account -> {
                    startActivity(
                        Intent(
                            this,
                            SettingUnregisterAccountActivity::class.java
                        ).putExtras()
                    )
                }
            }
        }
    }

    override fun createObserver() {
        // ResultObserver gets this activity so that its success callback can show a toast, read
        // storage and launch the login screen.
        mViewModel.mMineViewModel.observe(this, ResultObserver(this))
        // Int::class.javaObjectType gives the boxed Integer class that the bus uses as its value
        // type. The posted value is ignored, and any reset_auto_size_success event simply finishes
        // this screen.
        LiveEventBus.get("reset_auto_size_success", Int::class.javaObjectType).observe(this) {
            finish()
        }
    }
}
