/*
 * Shows one sleep mattress device and lets the user manage it. The header comes from intent
 * extras, and live readings come from the view model. initData asks for device info by serial
 * number, and createObserver writes each result into the views. Returning from the settings or
 * emergency screen runs initData again, so the readings refresh. A successful unbind posts a bus
 * event and closes the screen.
 */
package com.fenrarex.jjyl.ui.device.sleepmattress

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.jeremyliao.liveeventbus.LiveEventBus
import com.noober.background.view.BLTextView
import com.noober.background.view.BLView
import com.bellatix.activitymessenger.ActivityMessenger
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.viewmodel.SleepMattressViewModel

class SleepMattressDetailsActivity : BaseActivity<SleepMattressViewModel>() {
    /**
     * The serial is read lazily from the "deviceSn" extra and may be null, so both initData and
     * the unbind branch check it before use.
     */
    private val deviceSn by lazy { intent.getStringExtra("deviceSn") }
    /**
     * Defaults to 0 when the extra is absent, and the unbind branch treats 0 as a missing id.
     */
    private val id by lazy { intent.getIntExtra("id", 0) }

    override fun initView(savedInstanceState: Bundle?) {
        // The header uses only the intent extras, so the picture, name and serial never change
        // after the info request.
        Glide.with(this).load(intent.getStringExtra("deviceIcon"))
            .into(findViewById<ImageView>(R.id.device_pic))
        findViewById<TextView>(R.id.device_name).text = intent.getStringExtra("deviceName")
        findViewById<TextView>(R.id.device_sn).text = deviceSn
    }

    override fun initData() {
        // A null, empty or whitespace-only serial shows an error toast and sends no request, so
        // the info observer never fires.
        if (deviceSn.isNullOrBlank()) {
            toastyError("数据异常")
        } else {
            // The non-null assertion holds because of the blank check above.
            mViewModel.getSleepMattressDeviceInfo(hashMapOf("deviceSn" to deviceSn!!))
        }
    }

    override fun onViewClick() {
        // One handler serves all five views and picks the action by view id.
        setOnclickNoRepeat(
            findViewById<ImageView>(R.id.back),
            findViewById<TextView>(R.id.setting),
            findViewById<LinearLayout>(R.id.setting_layout),
            findViewById<LinearLayout>(R.id.emergency),
            findViewById<BLTextView>(R.id.sure),
        ) {
            when (it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }
                R.id.setting_layout, R.id.setting -> {
                    // Reload the device info once the settings screen returns
                    ActivityMessenger.startActivityForResult<SleepMattressSettingActivity>(
                        this@SleepMattressDetailsActivity,
                        "deviceSN" to deviceSn
                    ) {
                        initData()
                    }
                }
                R.id.emergency -> {
                    ActivityMessenger.startActivityForResult<SleepMattressEmergencyActivity>(
                        this@SleepMattressDetailsActivity,
                        "deviceSN" to deviceSn
                    ) {
                        // Fetches again after the emergency screen, so the warning status and red
                        // dot are re-evaluated.
                        initData()
                    }
                }
                R.id.sure -> {
                    // This uses isNullOrEmpty rather than initData's isNullOrBlank, so a serial of
                    // spaces passes here. For example, a valid serial with id 0 still only shows
                    // the toast.
                    if (deviceSn.isNullOrEmpty() || id == 0) {
                        toastyError("设备信息异常,无法操作")
                    } else {
                        mViewModel.unbindSleepMattressDevice(
                            hashMapOf(
                                "id" to id,
                                "deviceSn" to deviceSn!!,
                                "userId" to getSpValue("NotSaveSpKey", "userId", "")
                            )
                        )
                    }
                }
            }
        }
    }

    override fun createObserver() {
        mViewModel.mSleepMattressDeviceInfo.observe(this) {
            // parseState takes a success lambda that receives the device data and an error lambda
            // that receives the failure.
            parseState(it, {
                findViewById<TextView>(R.id.heart_rate_tv).text = it.heartRate.toString()
                findViewById<TextView>(R.id.status_tv).text = "实时状态：${it.status}"
                findViewById<TextView>(R.id.status_time_tv).text = it.deviceTime
                findViewById<TextView>(R.id.current_breath_tv).text = it.breathing.toString()
                findViewById<TextView>(R.id.power).text = "设备电量：${it.electricity}%"
                findViewById<TextView>(R.id.device_model_tv).text = it.deviceMode
                // The red dot shows only when warningStatus exactly equals "未读", and any other
                // value, including null, hides it.
                if (it.warningStatus == "未读") {
                    findViewById<BLView>(R.id.emergency_red_dot).visible()
                } else {
                    findViewById<BLView>(R.id.emergency_red_dot).gone()
                }
            }, {
                toastyError(it.errorMsg)
            })
        }

        mViewModel.mUnbindSleepMattressDevice.observe(this) {
            parseState(it, {
                toastySuccess("解绑成功")
                // An empty string is posted under "unbind_device_success" so other observers can
                // react before this screen closes.
                LiveEventBus.get("unbind_device_success", String::class.java).post("")
                KtxActivityManger.finishCurrentActivity()
            }, {
                toastyError(it.errorMsg)
            })
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_sleep_mattress_details
    }
}
