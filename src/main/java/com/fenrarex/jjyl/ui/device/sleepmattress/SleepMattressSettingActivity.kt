/*
 * Lets the user view and change the alarm thresholds and switches of a sleep mattress identified
 * by the "deviceSN" intent extra. initData paints a default entity, then asks the view model for
 * the stored settings, and createObserver replaces the shared setting field with the result and
 * repaints. Each picker or switch edits that one field in place and calls setSetting, which posts
 * the whole entity as a map. Whether the save succeeds or fails, the observer fetches the settings
 * again, so the screen ends up showing what the server holds.
 */
package com.fenrarex.jjyl.ui.device.sleepmattress

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.isNumber
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.DeviceSleepMattressSettingEntity
import com.fenrarex.jjyl.ui.dialog.NoLeakDialogFragment
import com.fenrarex.jjyl.ui.dialog.SleepMattressSettingPickerDialogFragment
import com.fenrarex.jjyl.ui.dialog.TimePickerDialogFragment
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.viewmodel.SleepMattressViewModel
import com.fenrarex.jjyl.weight.SwitchButton

class SleepMattressSettingActivity : BaseActivity<SleepMattressViewModel>() {
    /**
     * Read once on first access; initData, getDeviceSetting and setSetting each check it for null
     * or blank, and a missing or blank extra makes them show an error toast and return.
     */
    private val deviceSn: String? by lazy {
        intent.getStringExtra("deviceSN")
    }
    /**
     * Single mutable copy of the settings shared by all pickers, switch listeners and setSetting;
     * it is replaced wholesale whenever a fetch succeeds.
     */
    lateinit var setting: DeviceSleepMattressSettingEntity
    override fun initData() {
        if (deviceSn.isNullOrBlank()) {
            toastyError("数据异常")
            return
        }
        // A default entity is rendered first, so the text views and switch listeners are in place
        // before the fetch returns.
        setting = DeviceSleepMattressSettingEntity()
        showSetting(setting)
        // The response arrives through mSleepMattressDeviceSetting, observed in createObserver.
        getDeviceSetting()
    }

    override fun layoutId(): Int = R.layout.activity_sleep_mattress_setting

    /**
     * Views are looked up with findViewById wherever they are used, so nothing is prepared here.
     */
    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun onViewClick() {
        // All seven views share one click handler that dispatches on the clicked view's id.
        setOnclickNoRepeat(
            findViewById<ImageView>(R.id.back),
            findViewById<LinearLayout>(R.id.heart_rate_quick_layout),
            findViewById<LinearLayout>(R.id.heart_rate_slow_layout),
            findViewById<LinearLayout>(R.id.breath_quick_layout),
            findViewById<LinearLayout>(R.id.breath_slow_layout),
            findViewById<LinearLayout>(R.id.bed_layout),
            findViewById<LinearLayout>(R.id.bed_alarm_layout)
        ) {
            when (it.id) {
                R.id.back -> KtxActivityManger.finishCurrentActivity()
                R.id.heart_rate_quick_layout -> {
                    // Options run from 90 to 160 inclusive, 71 entries; the other numeric pickers
                    // build their lists with the same loop over their own bounds.
                    var list = ArrayList<String>()
                    var i = 90
                    while (i <= 160) {
                        list.add(i.toString())
                        i++
                    }
                    // The picker hands the chosen entry back as a String in d; the type argument
                    // is not used.
                    SleepMattressSettingPickerDialogFragment.newInstance("心率过速预警值", list)
                        .setCustomCallback(object :
                            NoLeakDialogFragment.CustomCallback {
                            // A selection that fails isNumber shows an error toast and leaves
                            // setting unchanged; a numeric one is parsed, stored and saved at
                            // once.
                            override fun callback(
                                type: Int,
                                d: Any?
                            ) { val data = d as String?
                                if (!data.isNumber()) {
                                    toastyError("数据异常")
                                } else {
                                    setting.heartRateQuick = data!!.toInt()
                                    setSetting()
                                }
                            }

                        })
                        .show(supportFragmentManager, "")
                }

                R.id.heart_rate_slow_layout -> {
                    var list = ArrayList<String>()
                    // 30 to 60 inclusive gives 31 options.
                    var i = 30
                    while (i <= 60) {
                        list.add(i.toString())
                        i++
                    }
                    SleepMattressSettingPickerDialogFragment.newInstance("心率过缓预警值", list)
                        .setCustomCallback(object :
                            NoLeakDialogFragment.CustomCallback {
                            override fun callback(
                                type: Int,
                                d: Any?
                            ) { val data = d as String?
                                if (!data.isNumber()) {
                                    toastyError("数据异常")
                                } else {
                                    setting.heartRateSlow = data!!.toInt()
                                    setSetting()
                                }
                            }

                        })
                        .show(supportFragmentManager, "")
                }

                R.id.breath_quick_layout -> {
                    var list = ArrayList<String>()
                    // 20 to 40 inclusive gives 21 options.
                    var i = 20
                    while (i <= 40) {
                        list.add(i.toString())
                        i++
                    }
                    SleepMattressSettingPickerDialogFragment.newInstance("呼吸率过速预警值", list)
                        .setCustomCallback(object :
                            NoLeakDialogFragment.CustomCallback {
                            override fun callback(
                                type: Int,
                                d: Any?
                            ) { val data = d as String?
                                if (!data.isNumber()) {
                                    toastyError("数据异常")
                                } else {
                                    setting.respiratoryRateQuick = data!!.toInt()
                                    setSetting()
                                }
                            }

                        })
                        .show(supportFragmentManager, "")
                }

                R.id.breath_slow_layout -> {
                    var list = ArrayList<String>()
                    // 5 to 12 inclusive gives 8 options.
                    var i = 5
                    while (i <= 12) {
                        list.add(i.toString())
                        i++
                    }
                    SleepMattressSettingPickerDialogFragment.newInstance("呼吸率过缓预警值", list)
                        .setCustomCallback(object :
                            NoLeakDialogFragment.CustomCallback {
                            override fun callback(
                                type: Int,
                                d: Any?
                            ) { val data = d as String?
                                if (!data.isNumber()) {
                                    toastyError("数据异常")
                                } else {
                                    setting.respiratoryRateSlow = data!!.toInt()
                                    setSetting()
                                }
                            }

                        })
                        .show(supportFragmentManager, "")
                }

                R.id.bed_layout -> {
                    // Pick the start time first, then chain into the end time picker
                    TimePickerDialogFragment.newInstance("请选择起始时间")
                        .setCustomCallback(object :
                            NoLeakDialogFragment.CustomCallback {
                            override fun callback(type: Int, d: Any?) { val data = d as String?
                                if (data.isNullOrBlank()) {
                                    toastyError("请选择起始时间")
                                } else {
                                    // The start time is written into setting before the second
                                    // picker opens, so if the end pick comes back blank the new
                                    // start stays in memory, unsent, until a later save sends it
                                    // or a fetch overwrites it.
                                    setting.leaveBedStartTime = data
                                    TimePickerDialogFragment.newInstance("请选择结束时间")
                                        .setCustomCallback(object :
                                            NoLeakDialogFragment.CustomCallback {
                                            override fun callback(
                                                type: Int,
                                                d: Any?
                                            ) { val data = d as String?
                                                if (data.isNullOrBlank()) {
                                                    toastyError("请选择结束时间")
                                                } else {
                                                    setting.leaveBedEndTime = data
                                                    // Saving waits until both times are chosen, so one
                                                    // request carries the pair.
                                                    setSetting()
                                                }
                                            }

                                        })
                                        .show(supportFragmentManager, "")
                                }
                            }

                        })
                        .show(supportFragmentManager, "")

                }

                R.id.bed_alarm_layout -> {
                    var list = ArrayList<String>()
                    // 10 to 120 inclusive gives 111 options, shown with a minutes suffix by
                    // showSetting.
                    var i = 10
                    while (i <= 120) {
                        list.add(i.toString())
                        i++
                    }
                    SleepMattressSettingPickerDialogFragment.newInstance("离床未归预警", list)
                        .setCustomCallback(object :
                            NoLeakDialogFragment.CustomCallback {
                            override fun callback(
                                type: Int,
                                d: Any?
                            ) { val data = d as String?
                                if (!data.isNumber()) {
                                    toastyError("数据异常")
                                } else {
                                    setting.leaveBedThreshold = data!!.toInt()
                                    setSetting()
                                }
                            }

                        })
                        .show(supportFragmentManager, "")
                }
            }
        }
    }

    /**
     * Both observers go through parseState, which splits each result into a success lambda and an
     * error lambda whose argument carries errorMsg.
     */
    override fun createObserver() {
        // On success the fetched entity becomes the shared setting and is repainted, which also
        // rebinds the switch listeners to it; on failure the values already on screen stay.
        mViewModel.mSleepMattressDeviceSetting.observe(this, Observer {
            parseState(it, {
                setting = it
                showSetting(setting)
            }, {
                toastyError(it.errorMsg)
            })
        })

        // A failed save also refetches, so an edit the server rejected is replaced on screen by
        // the stored value instead of lingering locally.
        mViewModel.mSetSleepMattressDeviceSetting.observe(this, Observer {
            parseState(it, {
                toastySuccess("设置成功")
                getDeviceSetting()
            }, {
                toastyError(it.errorMsg)
                getDeviceSetting()
            })
        })
    }

    fun getDeviceSetting() {
        if (deviceSn.isNullOrBlank()) {
            toastyError("数据异常")
            return
        }
        // The non-null assertion relies on the blank check above.
        mViewModel.getSleepMattressDeviceSetting(deviceSn!!)
    }

    /**
     * Both callers pass the setting field, so the listeners installed here mutate the same object
     * that setSetting serializes.
     */
    fun showSetting(setting: DeviceSleepMattressSettingEntity) {
        // Detach listeners so updating the switches does not trigger a save
        findViewById<SwitchButton>(R.id.heart_sb).setOnCheckedChangeListener(null)
        findViewById<SwitchButton>(R.id.breath_sb).setOnCheckedChangeListener(null)
        findViewById<SwitchButton>(R.id.bed_sb).setOnCheckedChangeListener(null)

        findViewById<SwitchButton>(R.id.heart_sb).isChecked = setting.heartRateAlarmSwitch
        findViewById<SwitchButton>(R.id.heart_sb).postInvalidate()
        findViewById<SwitchButton>(R.id.breath_sb).isChecked = setting.respiratoryRateAlarmSwitch
        findViewById<SwitchButton>(R.id.breath_sb).postInvalidate()
        findViewById<SwitchButton>(R.id.bed_sb).isChecked = setting.leaveBedAlarmSwitch
        findViewById<SwitchButton>(R.id.bed_sb).postInvalidate()

        // Rates get a per-minute suffix and the leave-bed threshold a minutes suffix.
        findViewById<TextView>(R.id.heart_rate_quick_tv).text = "${setting.heartRateQuick}次/分"
        findViewById<TextView>(R.id.heart_rate_slow_tv).text = "${setting.heartRateSlow}次/分"
        findViewById<TextView>(R.id.breath_quick_tv).text = "${setting.respiratoryRateQuick}次/分"
        findViewById<TextView>(R.id.breath_slow_tv).text = "${setting.respiratoryRateSlow}次/分"
        // Start and end times are shown as stored, joined by a dash; seconds are added only when
        // sending in setSetting.
        findViewById<TextView>(R.id.bed_tv).text =
            "${setting.leaveBedStartTime} - ${setting.leaveBedEndTime}"
        findViewById<TextView>(R.id.bed_alarm_tv).text = "${setting.leaveBedThreshold}分钟"

        // Listeners are attached only after the checked states are set, so each one fires for
        // later toggles and sends the whole setting right away.
        findViewById<SwitchButton>(R.id.heart_sb).setOnCheckedChangeListener(object :
            SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(isChecked: Boolean) {
                setting.heartRateAlarmSwitch = isChecked
                setSetting()
            }

        })

        findViewById<SwitchButton>(R.id.breath_sb).setOnCheckedChangeListener(object :
            SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(isChecked: Boolean) {
                setting.respiratoryRateAlarmSwitch = isChecked
                setSetting()
            }

        })

        findViewById<SwitchButton>(R.id.bed_sb).setOnCheckedChangeListener(object :
            SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(isChecked: Boolean) {
                setting.leaveBedAlarmSwitch = isChecked
                setSetting()
            }

        })
    }

    /**
     * Builds the full request each time, so changing one field resends every threshold, switch and
     * time from the current setting.
     */
    fun setSetting() {
        if (deviceSn.isNullOrBlank()) {
            toastyError("数据异常")
            return
        }
        var map = HashMap<String, Any>()
        map["deviceSn"] = deviceSn!!
        // The user id is read from shared preferences under the "NotSaveSpKey" store and the
        // "userId" key.
        map["userId"] = getSpValue("NotSaveSpKey", "userId", "")

        map["heartRateAlarmSwitch"] = setting.heartRateAlarmSwitch
        map["heartRateQuick"] = setting.heartRateQuick
        map["heartRateSlow"] = setting.heartRateSlow

        map["leaveBedAlarmSwitch"] = setting.leaveBedAlarmSwitch
        // Seconds are appended to each stored time; if the picker returned 22:30, the server
        // receives 22:30:00.
        map["leaveBedEndTime"] = "${setting.leaveBedEndTime}:00"
        map["leaveBedStartTime"] = "${setting.leaveBedStartTime}:00"
        map["leaveBedThreshold"] = setting.leaveBedThreshold

        map["respiratoryRateAlarmSwitch"] = setting.respiratoryRateAlarmSwitch
        map["respiratoryRateQuick"] = setting.respiratoryRateQuick
        map["respiratoryRateSlow"] = setting.respiratoryRateSlow
        // The result comes back through mSetSleepMattressDeviceSetting, whose observer triggers a
        // refetch.
        mViewModel.setSleepMattressDeviceSetting(map)
    }
}
