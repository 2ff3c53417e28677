/*
 * Shows the phone number stored under "Phone" in the "NotSaveSpKey" store and opens
 * SettingChangePhoneActivity to change it.
 */
package com.fenrarex.jjyl.ui.mine

import android.content.Intent
import android.os.Bundle
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.MineViewModel
import kotlinx.android.synthetic.main.activity_setting_my_phone.*

class SettingMyPhoneActivity : BaseActivity<MineViewModel>() {

    override fun layoutId(): Int = R.layout.activity_setting_my_phone

    override fun initView(savedInstanceState: Bundle?) {
        val phone: String = getSpValue("NotSaveSpKey", "Phone", "")
        // A missing number falls back to an empty string, so a blank value means none is stored;
        // in that case only an error toast appears and phone_tv keeps its layout text.
        if (phone.isBlank()) {
            toastyError("用户账号异常,请重新登录或者修改手机号码")
        } else {
            phone_tv.text = phone
        }
    }

    override fun initData() {

    }

    override fun createObserver() {
    }

    override fun onViewClick() {
        setOnclickNoRepeat(
            back,
            change_phone
        ) {
            // Both views share one no-repeat handler, which dispatches on view id.
            when (it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }

                R.id.change_phone -> {
                    startActivity(Intent(this, SettingChangePhoneActivity::class.java).putExtras())
                }
            }
        }
    }
}
