/*
 * Lets the user view and change the location mode of a bracelet identified by the "deviceSn"
 * intent extra. initData asks the view model for the current mode. The mJiAiLocationMode observer
 * shows that mode through setCurrentMode and keeps the record id. Tapping a mode row changes
 * currentMode and its check icon. Save sends imei, locationType and id through
 * updateJiAiLocationMode, and a successful update closes the screen. Save needs both the load
 * result and a chosen mode, because currentMode and id are shared state between these steps.
 */
package com.fenrarex.jjyl.ui.device.jiaibracelet

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.bellatix.activitymessenger.finish
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.viewmodel.JiAiBraceletViewModel
import java.util.HashMap

class JiAiBraceletLocationModeActivity : BaseActivity<JiAiBraceletViewModel>() {
    /**
     * Read lazily on first use; if it is null or empty, neither the load nor the save request is
     * sent.
     */
    private val deviceSn:String? by lazy { intent.getStringExtra("deviceSn") }
    /**
     * 0 means no mode is chosen yet, and save refuses to send while it stays 0.
     */
    private var currentMode = 0
    override fun layoutId(): Int = R.layout.activity_ji_ai_bracelet_location_mode

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
        // Only shows a toast; the screen stays open with no mode marked.
        if (deviceSn.isNullOrEmpty()) this@JiAiBraceletLocationModeActivity.toastyError("设备信息异常,无法查看设备详情")
        if (!deviceSn.isNullOrEmpty()) mViewModel.getJiAiLocationMode(deviceSn!!)
    }

    override fun onViewClick() {
        setOnclickNoRepeat(findViewById<ImageView>(R.id.back),findViewById<TextView>(R.id.save_btn),findViewById<LinearLayout>(R.id.normal_mode_layout),findViewById<LinearLayout>(R.id.power_save_mode_layout),findViewById<LinearLayout>(R.id.emergency_mode_layout)){
            when(it.id){
                R.id.back -> KtxActivityManger.finishCurrentActivity()
                R.id.normal_mode_layout -> setCurrentMode(1)
                R.id.power_save_mode_layout -> setCurrentMode(2)
                R.id.emergency_mode_layout -> setCurrentMode(3)
                R.id.save_btn->{
                    // All three checks must pass. For example, tapping a row before the load
                    // response arrives sets currentMode, but id is still null, so save only shows
                    // the error.
                    val isError = deviceSn.isNullOrEmpty() or (currentMode == 0) or (id == null)
                    isError.apply {
                        if (this) this@JiAiBraceletLocationModeActivity.toastyError("设备信息异常,无法修改设备详情")
                        if (!this){
                            val map = HashMap<String, Any>()
                            // The device serial is sent under the key "imei".
                            map["imei"] = deviceSn!!
                            map["locationType"] = currentMode
                            map["id"] = id!!
                            mViewModel.updateJiAiLocationMode(map)
                        }
                    }
                }
            }
        }
    }

    override fun createObserver() {
        super.createObserver()
        mViewModel.mJiAiLocationMode.observe(this){
            parseState(it, {data->
                setCurrentMode(data.locationType)
                // Kept for the save request, which cannot send without it.
                id = data.id
            },{err->
                this@JiAiBraceletLocationModeActivity.toastyError(err.errorMsg)
            })
        }
        mViewModel.mJiAiUpdateLocationMode.observe(this){
            parseState(it, {
                this@JiAiBraceletLocationModeActivity.toastySuccess("修改成功")
                // Closes this screen, passing an empty Intent, after the success toast.
                finish(Intent())
            },{
                err->
                this@JiAiBraceletLocationModeActivity.toastyError(err.errorMsg)
            })
        }
    }
    /**
     * Id of the mode record from the load response; it stays null until that load succeeds.
     */
    private var id:Int?=null

    // 1 = normal, 2 = power saving, 3 = emergency
    private  fun setCurrentMode(modeType:Int){
        // Reselecting the active mode skips the redraw. A value outside 1..3 is still stored in
        // currentMode, but no icon changes.
        if(currentMode == modeType){
            return
        }
        currentMode = modeType
        when(modeType){
            1->{
                findViewById<ImageView>(R.id.normal_mode_iv).visible()
                findViewById<ImageView>(R.id.power_save_mode_iv).gone()
                findViewById<ImageView>(R.id.emergency_mode_iv).gone()
            }
            2->{
                findViewById<ImageView>(R.id.normal_mode_iv).gone()
                findViewById<ImageView>(R.id.power_save_mode_iv).visible()
                findViewById<ImageView>(R.id.emergency_mode_iv).gone()
            }
            3->{
                findViewById<ImageView>(R.id.normal_mode_iv).gone()
                findViewById<ImageView>(R.id.power_save_mode_iv).gone()
                findViewById<ImageView>(R.id.emergency_mode_iv).visible()
            }
        }
    }
}
