/*
 * Shows the details screen for one bracelet, identified by a serial number passed in the intent
 * extras. initData asks the view model for the device details, and the observers in createObserver
 * draw them on screen. The same observers also handle the results of a phone-number update and of
 * unbinding. The settings and message screens open through ActivityMessenger, and any non-null
 * result they return triggers a fresh details request. Every action that needs the serial checks
 * it first and shows an error toast when it is null or empty.
 */
package com.fenrarex.jjyl.ui.device.jiaibracelet

import android.app.Activity
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.iflytek.cloud.SpeechUtility
import com.jeremyliao.liveeventbus.LiveEventBus
import com.noober.background.view.BLView
import com.bellatix.activitymessenger.ActivityMessenger
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.relatives.RelativesInfoEntity
import com.fenrarex.jjyl.ui.dialog.JiAiInputPhoneDialog
import com.fenrarex.jjyl.ui.dialog.NoLeakDialogFragment
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.viewmodel.JiAiBraceletViewModel

/**
 * 极爱手环设备详情
 */
class JiAiBraceletDetailsActivity : BaseActivity<JiAiBraceletViewModel>() {
    /**
     * Read lazily from the extras once. It is null when the extra is absent, and every action
     * below treats that as unusable device info.
     */
    private val deviceSn by lazy { intent.getStringExtra("deviceSn") }
    /**
     * Binding record id sent when unbinding. It defaults to 0 when the extra is missing, and
     * unbinding refuses to run on 0.
     */
    private val id by lazy { intent.getIntExtra("id", 0) }
    /**
     * Passed on to the message screen, and its userId is broadcast after unbinding. It may be
     * null.
     */
    private val relativeInfo by lazy { intent.getParcelableExtra("relativeInfo") as RelativesInfoEntity? }

    /**
     * Name and icon come straight from the extras, so they appear before the details request
     * returns.
     */
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.device_name).text = intent.getStringExtra("deviceName")
        Glide.with(this).load(intent.getStringExtra("deviceIcon")).into(findViewById<ImageView>(R.id.device_pic))
    }

    override fun initData() {
        // Creates the speech utility only when none exists or its service check fails, so an
        // existing one is kept.
        if (SpeechUtility.getUtility() == null || !SpeechUtility.getUtility().checkServiceInstalled()) {
            SpeechUtility.createUtility(applicationContext, "appid=YOUR_APP_ID")
        }
        // With no serial, no request is sent. Otherwise the response arrives through the
        // mJiAiDeviceDetails observer.
        if (deviceSn.isNullOrEmpty()) toastyError(this, "设备信息异常,无法查看设备详情") else mViewModel.getJiAiDeviceDetails(deviceSn!!)
    }

    override fun onViewClick() {
        // Registers one handler for all eight views and branches on the id of the clicked view.
        setOnclickNoRepeat(
            findViewById(R.id.back),
            findViewById(R.id.emergency),
            findViewById(R.id.message),
            findViewById(R.id.alarm_setting),
            findViewById(R.id.frequency),
            findViewById(R.id.location_type),
            findViewById(R.id.sure),
            findViewById<TextView>(R.id.device_phone)
        ) {
            when (it.id) {
                R.id.back -> KtxActivityManger.finishCurrentActivity()
                R.id.emergency -> {
                    startSettingActivity<JiAiBraceletEmergencyActivity>()
                }
                R.id.frequency -> {
                    startSettingActivity<JiAiBraceletFrequencyActivity>()
                }
                // Tapping the phone row opens an input dialog, whether it shows a number or the
                // prompt.
                R.id.device_phone -> {
                    //设置提示电话
                    JiAiInputPhoneDialog.newInstance().setCustomCallback(object : NoLeakDialogFragment.CustomCallback {
                        override fun callback(type: Int, data: Any?) {
                            // Only callback type 1 is acted on, and its data is cast to the
                            // entered phone String. Other types are ignored.
                            if (type == 1) {
                                if (deviceSn.isNullOrEmpty()) {
                                    toastyError(this@JiAiBraceletDetailsActivity, "设备信息异常,无法查看设备详情")
                                } else {
                                    // The request body sends the serial under the key imei,
                                    // together with the new phone number.
                                    val map = HashMap<String, Any>()
                                    map["imei"] = deviceSn!!
                                    map["phone"] = data as String
                                    mViewModel.updateJiAiRingPhone(map)
                                }
                            }
                        }
                    }).show(supportFragmentManager, "")
                }
                R.id.location_type -> {
                    //定位设置
                    startSettingActivity<JiAiBraceletLocationModeActivity>()
                }
                // The message screen needs both the relative info and the serial, so both are
                // checked before launching.
                R.id.message -> {
                    //消息记录
                    if (deviceSn.isNullOrEmpty() || relativeInfo == null) {
                        toastyError(this, "设备信息异常,无法查看设备详情")
                    } else {
                        ActivityMessenger.startActivityForResult<JiAiBraceletMessageActivity>(
                            this,
                            "relativeInfo" to relativeInfo!!,
                            "deviceSn" to deviceSn!!
                        ) {
                            // A non-null result from the message screen reloads the details, which
                            // refreshes the message red dot.
                            if (it != null) {
                                mViewModel.getJiAiDeviceDetails(deviceSn!!)
                            }
                        }
                    }
                }
                R.id.alarm_setting -> {
                    //报警设置
                    startSettingActivity<JiAiBraceletAlarmListActivity>()
                }
                // Unbinding requires both a serial and a non-zero record id.
                R.id.sure -> {
                    //解绑设备
                    if (deviceSn.isNullOrEmpty() || id == 0) {
                        toastyError(this, "设备信息异常,无法操作")
                    } else {
                        // The body holds the record id and the user id from preferences, which
                        // falls back to an empty string when none is stored.
                        val map = HashMap<String, Any>()
                        map["id"] = id
                        map["userId"] = getSpValue("NotSaveSpKey", "userId", "")
                        mViewModel.unbindJiAiDevice(map)
                    }
                }
            }
        }

    }

    /**
     * 设置跳转
     *
     */
    private inline fun <reified TARGET : Activity> startSettingActivity() {
        // Shared launcher for the emergency, frequency, location-mode and alarm-list screens,
        // which all receive only the serial.
        if (deviceSn.isNullOrEmpty()) {
            toastyError(this, "设备信息异常,无法查看设备详情")
        } else {
            ActivityMessenger.startActivityForResult<TARGET>(
                this,
                "deviceSn" to deviceSn!!
            ) {
                // Any non-null result from the launched screen reloads the details so changed
                // settings show here.
                if (it != null) {
                    mViewModel.getJiAiDeviceDetails(deviceSn!!)
                }
            }
        }

    }


    override fun createObserver() {
        super.createObserver()
        // parseState routes a success to the first lambda with the details and a failure to the
        // second, which toasts the error message.
        mViewModel.mJiAiDeviceDetails.observe(this, { resultState ->
            parseState(this, resultState, { details ->
                //设备电量
                if (details.bat == null || details.bat == 0) {
                    findViewById<TextView>(R.id.power).gone()
                } else {
                    findViewById<TextView>(R.id.power).visible()
                    findViewById<TextView>(R.id.power).text =
                        "设备电量：" + details.bat + "%"
                }
                findViewById<TextView>(R.id.device_sn).text = details.imei
                findViewById<TextView>(R.id.device_model_tv).text = details.model
                // A blank ring phone shows the prompt "去完善" in the primary colour. A stored number
                // is shown in the normal text colour instead.
                if (details.ringPhone.isNullOrBlank()) {
                    findViewById<TextView>(R.id.device_phone).text = "去完善"
                    findViewById<TextView>(R.id.device_phone).setTextColor(resources.getColor(R.color.colorPrimary))
                } else {
                    findViewById<TextView>(R.id.device_phone).text = details.ringPhone
                    findViewById<TextView>(R.id.device_phone).setTextColor(resources.getColor(R.color.text_color_first))
                }
                // The warning flag toggles the red dot on the emergency row.
                if (details.warning) findViewById<BLView>(R.id.emergency_red_dot).visible() else findViewById<BLView>(
                    R.id.emergency_red_dot
                ).gone()
                // The message flag toggles the red dot on the message row.
                if (details.message) findViewById<BLView>(R.id.message_red_dot).visible() else findViewById<BLView>(
                    R.id.message_red_dot
                ).gone()
            }, {
                toastyError(this, it.errorMsg)
            })
        })

        //设备号码
        mViewModel.mJiAiUpdateRingPhone.observe(this, { resultState ->
            parseState(this, resultState, {
                toastySuccess(this, "修改成功")
                // After a successful change the details are fetched again, so the new number
                // replaces the old text.
                mViewModel.getJiAiDeviceDetails(deviceSn!!)
            }, {
                toastyError(this, it.errorMsg)
            }
            )
        })


        //解绑设备结果
        mViewModel.mJiAiUnbind.observe(this, { resultState ->
            parseState(this, resultState, {
                toastySuccess(this, "解绑成功")
                // The relative's userId, which may be null, is posted on "unbind_device_success"
                // before this screen closes.
                LiveEventBus.get("unbind_device_success", String::class.java).post(relativeInfo?.userId)
                KtxActivityManger.finishCurrentActivity()
            }, {
                toastyError(this, it.errorMsg)
            }
            )
        })

    }

    /**
     * Layout that holds every view id looked up above.
     */
    override fun layoutId() = R.layout.activity_ji_ai_bracelet_details


}
