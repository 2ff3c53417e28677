/*
 * Shows a device's name, model, serial number and icon, all taken from the launching intent's
 * extras, and lets the user unbind the device. Tapping remove sends the intent's id and the stored
 * user id to the view model's unbindHealthDevice. The result comes back through
 * mUnbindHealthDevice, which createObserver watches. On success it shows a toast, posts an
 * "unbind_device_success" event and finishes with an empty result Intent. On failure it toasts the
 * error message.
 */
package com.fenrarex.jjyl.ui.device

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.jeremyliao.liveeventbus.LiveEventBus
import com.noober.background.view.BLTextView
import com.bellatix.activitymessenger.finish
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.viewmodel.DeviceViewModel

/**
 * 任务：设备设置
 */
class DeviceSettingActivity : BaseActivity<DeviceViewModel>() {
    override fun layoutId() = R.layout.activity_device_setting

    private val deviceSn: String? by lazy {
        intent.getStringExtra("deviceSn")
    }
    /**
     * Defaults to 0 when the "id" extra is absent, and the remove handler treats 0 as invalid.
     */
    private val id: Int by lazy {
        intent.getIntExtra("id", 0);
    }
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.device_name_tv).text = intent.getStringExtra("deviceName");
        findViewById<TextView>(R.id.device_model_tv).text = intent.getStringExtra("deviceModel");
        findViewById<TextView>(R.id.device_sn_tv).text = deviceSn;
        Glide.with(this)
                .load(intent.getStringExtra("deviceIcon"))
                .into(findViewById<ImageView>(R.id.device_icon_iv))
    }

    override fun onViewClick() {
        // Both views share one handler, which branches on the clicked view's id.
        setOnclickNoRepeat(findViewById<ImageView>(R.id.back), findViewById<BLTextView>(R.id.remove_device)){
            when(it.id){
                R.id.back -> KtxActivityManger.finishCurrentActivity();
                R.id.remove_device -> {
                    // An id of 0 means the extra was missing, so no unbind request is sent.
                    if(id == 0){
                        toastyError("设备信息异常,无法执行移除操作");
                        return@setOnclickNoRepeat;
                    }
                    // The user id is read from the "NotSaveSpKey" preferences with an empty-string
                    // default.
                    mViewModel.unbindHealthDevice(id, getSpValue("NotSaveSpKey", "userId", ""));
                }
            }
        }
    }

    /**
     * Everything shown comes from the intent in initView, so nothing is fetched here.
     */
    override fun initData() {

    }

    override fun createObserver() {
        mViewModel.mUnbindHealthDevice.observe(this,{
            parseState(it, {
                toastySuccess("移除成功");
                // The payload is an empty string, so only the event name carries meaning.
                LiveEventBus.get("unbind_device_success", String::class.java).post("");
                // Finishes with an empty Intent as result data.
                finish(Intent());
            },{
                toastyError(it.errorMsg)
            })
        })
    }

}
