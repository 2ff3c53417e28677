/*
 * Edits, creates or deletes one alarm on a bracelet identified by the intent's deviceSn. The
 * intent's type chooses the mode: 1 builds a new alarm, and any other value fills the form from
 * the parcelled alarm item. The form is read back into a HashMap of string fields and passed to
 * JiAiBraceletViewModel, and three LiveData observers show a toast and close the screen when a
 * request succeeds. The time is picked in a dialog with two wheels whose listeners write hour,
 * minuter and their indexes, which the confirm button joins into the time label.
 */
package com.fenrarex.jjyl.ui.device.jiaibracelet

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cncoderx.wheelview.OnWheelChangedListener
import com.cncoderx.wheelview.WheelView
import com.torsavik.comment.dialog.AlertDialog
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.gone
import com.noober.background.view.BLEditText
import com.noober.background.view.BLTextView
import com.bellatix.activitymessenger.finish
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.jiai.JiAiAlarmEntity
import com.fenrarex.jjyl.util.DateUtils
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.util.toastyWarning
import com.fenrarex.jjyl.viewmodel.JiAiBraceletViewModel
import com.fenrarex.jjyl.weight.SwitchButton

class JiAiBraceletAlarmEditActivity : BaseActivity<JiAiBraceletViewModel>() {

    /**
     * Only the value 1 is treated as add mode; a missing extra defaults to 0 and gives edit mode.
     */
    private val type by lazy { intent.getIntExtra("type", 0) }//操作类型 0编辑  1新增
    private val deviceSn by lazy { intent.getStringExtra("deviceSn") }
    /**
     * In add mode this is not read; in edit mode null leaves the form empty, and updateAlarm and
     * deleteAlarm then refuse to send.
     */
    private val data: JiAiAlarmEntity.JiAiAlarmEntityItem? by lazy { intent.getParcelableExtra("data")}

    override fun layoutId(): Int {
        return R.layout.activity_ji_ai_bracelet_alarm_edit
    }

    override fun initView(savedInstanceState: Bundle?) {
        // In add mode the separate edit button is hidden and sure_btn is relabelled, because
        // sure_btn deletes in edit mode and adds here.
        if (type==1){
            findViewById<TextView>(R.id.edit_btn).gone()
            findViewById<BLTextView>(R.id.sure_btn).setText("新增")
        }
        if (type!=1){
            data?.let {
                // Weekday flags come as "Y"/"N" strings; any other value, including null, leaves
                // the switch off.
                findViewById<SwitchButton>(R.id.mon_sb).isChecked = it.mon.equals("Y")
                findViewById<SwitchButton>(R.id.tue_sb).isChecked = it.tues.equals("Y")
                findViewById<SwitchButton>(R.id.wed_sb).isChecked = it.wed.equals("Y")
                findViewById<SwitchButton>(R.id.thu_sb).isChecked = it.thur.equals("Y")
                findViewById<SwitchButton>(R.id.fri_sb).isChecked = it.fri.equals("Y")
                findViewById<SwitchButton>(R.id.sat_sb).isChecked = it.sat.equals("Y")
                findViewById<SwitchButton>(R.id.sun_sb).isChecked = it.sun.equals("Y")
                findViewById<BLEditText>(R.id.alarm_name_et).setText(it.name)
                // A checked status switch stands for status 0, matching the 0/1 mapping used when
                // the map is built.
                findViewById<SwitchButton>(R.id.alarm_status_sb).isChecked = (it.status==0)
                findViewById<TextView>(R.id.alarm_time_tv).setText(it.time)
            }
        }
        // Only a warning: the screen stays open, and each action checks deviceSn again before
        // sending.
        if (deviceSn.isNullOrEmpty()){
            toastyError("设备信息异常,无法使用该功能")
        }
    }

    override fun initData() {
        // Seeds the picker with the current time, e.g. at 09:05 "09:05" splits into hour "09" and
        // minuter "05", and each index is that string's position in the DateUtils list (-1 if
        // absent).
        val dateFormat = DateUtils.dateFormat(System.currentTimeMillis(), "HH:mm")
        val timeData = dateFormat.split(":")
        hour = timeData[0]
        minuter = timeData[1]
        hourPos = DateUtils.getHourList().indexOf(timeData[0])
        minuterPos = DateUtils.getMinuterList().indexOf(timeData[1])
        // Only add mode shows the current time in the label; edit mode keeps the saved time there
        // while the wheels still start from now.
        if (type==1){
            findViewById<TextView>(R.id.alarm_time_tv).setText("$hour:$minuter")
        }
    }

    override fun createObserver() {
        super.createObserver()
        // Insert, update and delete are handled alike: success toasts and finishes with an empty
        // result Intent, error toasts errorMsg and keeps the screen open.
        mViewModel.mJiAiInsertAlarm.observe(this){
            parseState(
                it,
                onSuccess = {
                    toastySuccess("新增成功")
                    finish(Intent())
                },
                onError = {
                    toastyError(it.errorMsg)
                }
            )
        }
        mViewModel.mJiAiUpdateAlarm.observe(this){
            parseState(
                it,
                onSuccess = {
                    toastySuccess("编辑成功")
                    finish(Intent())
                },
                onError = {
                    toastyError(it.errorMsg)
                }
            )
        }
        mViewModel.mJiAiDeleteAlarm.observe(this){
            parseState(
                it,
                onSuccess = {
                    toastySuccess("删除成功")
                    finish(Intent())
                },
                onError = {
                    toastyError(it.errorMsg)
                }
            )
        }
    }

    override fun onViewClick() {
        // setOnclickNoRepeat routes all four views through one handler keyed by view id.
        setOnclickNoRepeat(
            findViewById<ImageView>(R.id.back),
            findViewById<TextView>(R.id.edit_btn),
            findViewById<BLTextView>(R.id.sure_btn),
            findViewById<TextView>(R.id.alarm_time_tv)
        ){
            when(it.id){
                R.id.back ->{
                    KtxActivityManger.finishCurrentActivity()
                }
                R.id.edit_btn ->{
                    updateAlarm()
                }
                R.id.sure_btn ->{
                    // sure_btn has two roles: in add mode it creates, in edit mode it deletes the
                    // alarm passed in.
                    if (type==1){
                        newAlarm()
                    }else{
                        deleteAlarm()
                    }
                }
                R.id.alarm_time_tv ->{
                    var eDialog =   AlertDialog.Builder(this)
                        .setContentView(R.layout.dialog_ji_ai_bracelet_alarm_time_picker_layout)
                        .fullWidth()
                        .setOnClickListener(R.id.cancel_add_time, View.OnClickListener {
                            // The lambda reads mMedicationTimeDialog when clicked, not when built,
                            // so it dismisses the dialog assigned after show().
                            mMedicationTimeDialog?.dismiss()
                        })
                        .setOnClickListener(R.id.suer_add_time, View.OnClickListener {
                            // The label is built only from the fields the wheel listeners last
                            // wrote, not read from the wheels here.
                            findViewById<TextView>(R.id.alarm_time_tv).setText("$hour:$minuter")
                            mMedicationTimeDialog?.dismiss()
                        })
                        .setCancelable(true)
                        .show()
                    // Wheels are filled after show(), when the dialog's views exist; the safe
                    // calls skip the setup if the dialog or a wheel is null.
                    eDialog?.findViewById<WheelView>(R.id.wv_hour)?.setEntries(DateUtils.getHourList())
                    eDialog?.findViewById<WheelView>(R.id.wv_hour)?.setCurrentIndex(hourPos)
                    eDialog?.findViewById<WheelView>(R.id.wv_minute)?.setEntries(DateUtils.getMinuterList())
                    eDialog?.findViewById<WheelView>(R.id.wv_minute)?.setCurrentIndex(minuterPos)
                    eDialog?.findViewById<WheelView>(R.id.wv_hour)?.setOnWheelChangedListener(OnWheelChangedListener { wheelView, i, i2 ->
                        hourPos = i2
                        hour = wheelView.getItem(i2).toString()
                    })
                    eDialog?.findViewById<WheelView>(R.id.wv_minute)?.setOnWheelChangedListener(OnWheelChangedListener { wheelView, i, i2 ->
                        minuterPos = i2
                        minuter = wheelView.getItem(i2).toString()
                    })
                    // Kept so the cancel and confirm listeners can dismiss this dialog.
                    mMedicationTimeDialog = eDialog
                }

            }
        }
    }

    /**
     * Checks run in order and stop at the first failure: device, name, then time, which must not
     * be blank or still the placeholder text.
     */
    private fun newAlarm(){
        if (deviceSn.isNullOrEmpty()){
            toastyError("设备信息异常,无法使用该功能")
            return
        }
        if (findViewById<BLEditText>(R.id.alarm_name_et).text.isNullOrBlank()){
            toastyWarning("请输入闹钟名称")
            return
        }
        if (findViewById<TextView>(R.id.alarm_time_tv).text.isNullOrBlank()){
            toastyWarning("请选择闹钟时间")
            return
        }
        // The label may still show its placeholder text instead of a time; that counts as no time
        // chosen.
        if (findViewById<TextView>(R.id.alarm_time_tv).text.equals("请选择时间")){
            toastyWarning("请选择闹钟时间")
            return
        }
        // Keys and value forms here are what insertJiAiAlarm receives: status as Int 0/1, weekdays
        // as "Y"/"N", time as the label text such as "09:05".
        var map =HashMap<String,Any>()
        map["imei"] = deviceSn!!
        map["name"] = findViewById<BLEditText>(R.id.alarm_name_et).text.toString()
        map["status"] = if (findViewById<SwitchButton>(R.id.alarm_status_sb).isChecked) 0 else 1
        map["time"] = findViewById<TextView>(R.id.alarm_time_tv).text.toString()
        map["mon"] = if (findViewById<SwitchButton>(R.id.mon_sb).isChecked) "Y" else "N"
        map["tues"] = if (findViewById<SwitchButton>(R.id.tue_sb).isChecked) "Y" else "N"
        map["wed"] = if (findViewById<SwitchButton>(R.id.wed_sb).isChecked) "Y" else "N"
        map["thur"] = if (findViewById<SwitchButton>(R.id.thu_sb).isChecked) "Y" else "N"
        map["fri"] = if (findViewById<SwitchButton>(R.id.fri_sb).isChecked) "Y" else "N"
        map["sat"] = if (findViewById<SwitchButton>(R.id.sat_sb).isChecked) "Y" else "N"
        map["sun"] = if (findViewById<SwitchButton>(R.id.sun_sb).isChecked) "Y" else "N"
        mViewModel.insertJiAiAlarm(map)
    }
    /**
     * Same checks and map as newAlarm, plus the id of the alarm being edited, which requires data
     * to be present.
     */
    private fun updateAlarm(){
        if (deviceSn.isNullOrEmpty()){
            toastyError("设备信息异常,无法使用该功能")
            return
        }
        if (data==null){
            toastyError("设备信息异常,无法使用该功能")
            return
        }
        if (findViewById<BLEditText>(R.id.alarm_name_et).text.isNullOrBlank()){
            toastyWarning("请输入闹钟名称")
            return
        }
        if (findViewById<TextView>(R.id.alarm_time_tv).text.isNullOrBlank()){
            toastyWarning("请选择闹钟时间")
            return
        }
        if (findViewById<TextView>(R.id.alarm_time_tv).text.equals("请选择时间")){
            toastyWarning("请选择闹钟时间")
            return
        }
        var map =HashMap<String,Any>()
        map["imei"] = deviceSn!!
        // The id ties the update to the existing alarm; without it the map has the same fields as
        // an insert.
        map["id"] = data!!.id
        map["name"] = findViewById<BLEditText>(R.id.alarm_name_et).text.toString()
        map["status"] = if (findViewById<SwitchButton>(R.id.alarm_status_sb).isChecked) 0 else 1
        map["time"] = findViewById<TextView>(R.id.alarm_time_tv).text.toString()
        map["mon"] = if (findViewById<SwitchButton>(R.id.mon_sb).isChecked) "Y" else "N"
        map["tues"] = if (findViewById<SwitchButton>(R.id.tue_sb).isChecked) "Y" else "N"
        map["wed"] = if (findViewById<SwitchButton>(R.id.wed_sb).isChecked) "Y" else "N"
        map["thur"] = if (findViewById<SwitchButton>(R.id.thu_sb).isChecked) "Y" else "N"
        map["fri"] = if (findViewById<SwitchButton>(R.id.fri_sb).isChecked) "Y" else "N"
        map["sat"] = if (findViewById<SwitchButton>(R.id.sat_sb).isChecked) "Y" else "N"
        map["sun"] = if (findViewById<SwitchButton>(R.id.sun_sb).isChecked) "Y" else "N"
        mViewModel.updateJiAiAlarm(map)
    }

    /**
     * Needs no form values; only the device check and the id of the passed alarm.
     */
    private fun deleteAlarm(){
        if (deviceSn.isNullOrEmpty()){
            toastyError("设备信息异常,无法使用该功能")
            return
        }
        if (data==null){
            toastyError("设备信息异常,无法使用该功能")
            return
        }
        mViewModel.deleteJiAiAlarm(data!!.id)
    }
    /**
     * Set each time the time label is tapped; a later tap replaces it with the new dialog.
     */
    private var mMedicationTimeDialog: AlertDialog? = null
    //闹钟小时
    var hour = "00"
    //闹钟分钟
    var minuter = "00"
    //小时下标
    var hourPos = 0
    //分钟下标
    var minuterPos = 0

}
