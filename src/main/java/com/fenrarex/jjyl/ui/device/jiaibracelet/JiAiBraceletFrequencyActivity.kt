/*
 * Shows and edits a bracelet's blood pressure, heart rate and temperature measurement intervals
 * for the device serial passed in the intent. initData asks the view model for the current values.
 * The mJiAiFrequency observer fills the three fields and stores the record id. Saving checks each
 * field, then sends a map to updateJiAiFrequency, and the update observer closes the screen on
 * success. A fetch must succeed before a save can pass the id check.
 */
package com.fenrarex.jjyl.ui.device.jiaibracelet

import android.content.Intent
import android.os.Bundle
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.bellatix.activitymessenger.finish
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.util.toastyWarning
import com.fenrarex.jjyl.viewmodel.JiAiBraceletViewModel
import kotlinx.android.synthetic.main.activity_ji_ai_bracelet_frequency.*

// 设置设备详情
class JiAiBraceletFrequencyActivity: BaseActivity<JiAiBraceletViewModel>(){

    // Read lazily from the "deviceSn" extra on first access. It is null when the extra is absent,
    // which both initData and the save path check.
    private val deviceSn by lazy { intent.getStringExtra("deviceSn") }
    // Set only from a successful fetch result, so it stays null if the fetch failed or has not
    // returned yet.
    private var id:Int? =null

    override fun layoutId(): Int = R.layout.activity_ji_ai_bracelet_frequency

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {

        // On a missing serial only a toast is shown; the screen stays open with empty fields and
        // no request is made.
        if (deviceSn.isNullOrEmpty()){
            toastyError("设备信息异常,无法查看设备详情")
        }

        // The lazy value cannot change after its first read, so the non-null assertion follows the
        // check just made.
        if (!deviceSn.isNullOrEmpty()) mViewModel.getJiAiFrequency(deviceSn!!)

    }
    override fun createObserver() {
        super.createObserver()
        mViewModel.apply {
            mJiAiFrequency.observe(this@JiAiBraceletFrequencyActivity){
                // The first lambda receives the fetched record; the second receives an error whose
                // errorMsg is toasted.
                parseState(it,{
                    blood_pressure_frequency_et.setText(it.blood.toString())
                    heart_rate_frequency_et.setText(it.heart.toString())
                    temperature_frequency_et.setText(it.heat.toString())
                    // Keeping the id here ties the later update to this same record.
                    id = it.id
                },{
                    this@JiAiBraceletFrequencyActivity.toastyError(it.errorMsg)
                })
            }
            mJiAiUpdateFrequency.observe(this@JiAiBraceletFrequencyActivity){
                parseState(it,{
                    this@JiAiBraceletFrequencyActivity.toastySuccess("修改成功")
                   finish(Intent())
                },{
                    this@JiAiBraceletFrequencyActivity.toastyError(it.errorMsg)
                })
            }
        }
    }

    override fun onViewClick() {
        // back closes the current activity, and save_btn validates the input and then sends the
        // update.
        setOnclickNoRepeat(back,save_btn) {
            when (it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }
                R.id.save_btn -> {
                    // 修改设备详情

                    if (blood_pressure_frequency_et.text.isNullOrBlank()){
                        toastyWarning("请填写血压测量频率")
                        return@setOnclickNoRepeat
                    }
                    // The blank check runs first, so toFloat never sees empty text. For example,
                    // "2.5" stops here with a warning, while "3" passes.
                    if (blood_pressure_frequency_et.text.toString().toFloat() < 3){
                        toastyWarning("血压测量频率不能小于三分钟")
                        return@setOnclickNoRepeat
                    }
                    if (heart_rate_frequency_et.text.isNullOrBlank()){
                        toastyWarning("请填写心率测量频率")
                        return@setOnclickNoRepeat
                    }
                    if (heart_rate_frequency_et.text.toString().toFloat() < 3){
                        toastyWarning("心率测量频率不能小于三分钟")
                        return@setOnclickNoRepeat
                    }
                    if (temperature_frequency_et.text.isNullOrBlank()){
                        toastyWarning("请填写体温测量频率")
                        return@setOnclickNoRepeat
                    }
                    if (temperature_frequency_et.text.toString().toFloat() < 3){
                        toastyWarning("体温测量频率不能小于三分钟")
                        return@setOnclickNoRepeat
                    }

                    // Input problems are reported before device problems, so a user with bad input
                    // sees the field warning first.
                    if (deviceSn.isNullOrBlank()){
                        toastyError("设备信息异常,无法修改设备详情")
                        return@setOnclickNoRepeat
                    }
                    if (id == null) {
                        toastyError("设备信息异常,无法修改设备详情")
                        return@setOnclickNoRepeat
                    }

                    // Keys match the fields read back by the fetch (blood, heart, heat, id), and
                    // imei carries the serial.
                    mViewModel.updateJiAiFrequency(
                        hashMapOf<String, Any>()
                            .apply {
                                put("imei",deviceSn!!)
                                put("blood",blood_pressure_frequency_et.text.toString().toInt())
                                put("heart",heart_rate_frequency_et.text.toString().toInt())
                                put("heat",temperature_frequency_et.text.toString().toInt())
                                put("id",id!!)
                            }
                    )
                }
            }
        }
    }
}
