/*
 * Runs a reminder-settings screen with on/off switches, a list of reminder events and a bottom
 * dialog for adding events. The medication, message, add-reminder and housekeeping switches go
 * through updateFit, which posts a JSON body through the view model. The push switch turns the
 * Umeng PushAgent on or off and stores the result in preferences. initData builds the dialog and
 * requests the switch states and the event list, and createObserver applies the answers to the
 * switches and the adapter. In the dialog, the checkboxes fill mSelectModel through
 * onCheckedChanged and the wheels set hour and minuter, and the confirm button combines them into
 * one add request.
 */
package com.fenrarex.jjyl.ui.mine

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.cncoderx.wheelview.OnWheelChangedListener
import com.cncoderx.wheelview.Wheel3DView
import com.cncoderx.wheelview.WheelView
import com.torsavik.comment.dialog.AlertDialog
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.toast
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.putSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.util.toJson
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.umeng.message.PushAgent
import com.umeng.message.api.UPushSettingCallback
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.AddReminderAdapter
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.EventListEntity
import com.fenrarex.jjyl.util.DateUtils
import com.fenrarex.jjyl.viewmodel.ReminderSettingsViewModel
import com.fenrarex.jjyl.weight.SwitchButton

import kotlinx.android.synthetic.main.activity_reminder_settings.*

import okhttp3.MediaType
import okhttp3.RequestBody

class ReminderSettingsActivity : BaseActivity<ReminderSettingsViewModel>(),
    CompoundButton.OnCheckedChangeListener {

    override fun layoutId(): Int {
        return R.layout.activity_reminder_settings
    }

    /**
     * Built once by createDialog from initData. While it is null, tapping add_remind does nothing.
     */
    internal var mAddReminderDialog: AlertDialog? = null
    /**
     * Holds the labels of the checked dialog boxes in the order they were checked. The confirm
     * handler joins them into the event name.
     */
    private var mSelectModel = ArrayList<String>()
    /**
     * Request map reused for every add. It is cleared before each fill, so no key carries over
     * from an earlier submit.
     */
    private val mDetectionEvent = HashMap<String, Any>()
    /**
     * Cleared on every confirm and after a successful add, so each request names only the current
     * selection.
     */
    internal var mName = StringBuffer()
    /**
     * Stays "00" until the hour wheel moves. With minuter at "30", the request sends remindTime
     * "$hour:$minuter" as "00:30".
     */
    internal var hour = "00"
    internal var minuter = "00"
    /**
     * One map shared by every updateFit call and cleared at its start. This lets type 4 drop
     * warnType without touching any other request.
     */
    private val mUpdateFit = HashMap<String, Any>()
    /**
     * Set only while revertPushSwitch moves the switch back, so the push listener ignores that
     * change and does not call the SDK again.
     */
    private var mPushReverting = false

    internal val mAddReminderAdapter by lazy { AddReminderAdapter() }

    override fun onViewClick() {
        // Sends the delete request with the stored userId and the item id, and removes the row
        // from the adapter right away without waiting for the result.
        mAddReminderAdapter.setOnItemChildClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as EventListEntity.EventListEntityItem
            mViewModel.deleteReminderEvent(
                getSpValue("NotSaveSpKey", "userId", ""),
                item.id.toInt()
            )
            adapter.removeAt(position)
        }


        // Each of these four switches passes its new state and a fixed warnType code to updateFit:
        // medication 2, message 1, housekeeping 4 and add-reminder 3.
        medication_tb.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(isChecked: Boolean) {
                updateFit(isChecked, 2)
            }
        })
        push_tb.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(isChecked: Boolean) {
                if (mPushReverting) return
                when (isChecked) {
                    true -> {
                        val pushAgent = PushAgent.getInstance(this@ReminderSettingsActivity)

                        pushAgent.enable(object : UPushSettingCallback {
                            override fun onSuccess() {
                                // The preference is written only when the SDK reports success. On
                                // failure the switch is moved back and the stored value stays as
                                // it was.
                                putSpValue("SaveSpKey", "umeng_push_enable", true)
                            }

                            override fun onFailure(s: String, s1: String) {
                                // The SDK callback is handled through runOnUiThread before the
                                // switch view is touched. The revert turns the switch back to its
                                // earlier state and shows a failure toast.
                                runOnUiThread { revertPushSwitch(false) }
                            }
                        })
                    }
                    false -> {
                        PushAgent.getInstance(this@ReminderSettingsActivity).disable(object :
                            UPushSettingCallback {
                            override fun onSuccess() {
                                putSpValue("SaveSpKey", "umeng_push_enable", false)
                            }

                            override fun onFailure(s: String, s1: String) {
                                runOnUiThread { revertPushSwitch(true) }
                            }
                        })
                    }
                }
            }
        })
        msg_tb.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(isChecked: Boolean) {
                updateFit(isChecked, 1)
            }
        })
        house_keep_sb.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(isChecked: Boolean) {
                updateFit(isChecked, 4)
            }
        })
        add_remind_tb.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(isChecked: Boolean) {
                updateFit(isChecked, 3)
                // Keeps the add-reminder section visible only while this switch is on. The same
                // rule is applied when the fit state loads.
                if (isChecked) add_remind_layout.visible() else add_remind_layout.gone()
            }
        })
        setOnclickNoRepeat(
            add_remind, back
        ) {
            when (it.id) {
                R.id.add_remind -> {
                    // Each time the dialog opens, its four checkboxes are bound to this activity's
                    // onCheckedChanged and both wheels are refilled with entries and given new
                    // listeners.
                    mAddReminderDialog?.let { dialog ->
                        dialog.show()
                        dialog.findViewById<CheckBox>(R.id.cb_blood_sugar)
                            .setOnCheckedChangeListener(this)
                        dialog.findViewById<CheckBox>(R.id.cb_blood_pressure)
                            .setOnCheckedChangeListener(this)
                        dialog.findViewById<CheckBox>(R.id.cb_sp02)
                            .setOnCheckedChangeListener(this)
                        dialog.findViewById<CheckBox>(R.id.cb_heart_rate)
                            .setOnCheckedChangeListener(this)

                        val wv_hour = dialog.findViewById<Wheel3DView>(R.id.wv_hour)
                        wv_hour.entries = DateUtils.getHourList()
                        wv_hour.setOnWheelChangedListener(object : OnWheelChangedListener {
                            override fun onChanged(
                                parent: WheelView?,
                                oldIndex: Int,
                                newIndex: Int
                            ) {
                                // Stores the text of the selected entry, not its index, so
                                // remindTime is built directly from the wheel labels.
                                hour = parent!!.getItem(newIndex).toString()
                            }
                        })
                        val wv_minute = dialog.findViewById<Wheel3DView>(R.id.wv_minute)
                        wv_minute.entries = DateUtils.getMinuterList()
                        wv_minute.setOnWheelChangedListener(object : OnWheelChangedListener {
                            override fun onChanged(
                                parent: WheelView?,
                                oldIndex: Int,
                                newIndex: Int
                            ) {
                                minuter = parent!!.getItem(newIndex).toString()
                            }
                        })
                    }
                }
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }
            }
        }
    }

    /**
     * Sends the switch state with the stored userId. Types 1–3 go to updateFit. For example,
     * turning msg_tb on sends openType true and warnType 1. Type 4 goes to updateTheftRisk, and
     * any other type sends nothing.
     */
    private fun updateFit(boolean: Boolean, type: Int) {
        mUpdateFit.clear()

        mUpdateFit["openType"] = boolean
        mUpdateFit["warnType"] = type
        mUpdateFit["userId"] = getSpValue("NotSaveSpKey", "userId", "")

        when (type) {
            1, 2, 3 -> {
                mViewModel.updateFit(
                    body = RequestBody.create(
                        MediaType.parse("application/json;charset=UTF-8"),
                        mUpdateFit.toJson()
                    )
                )

            }
            4 -> {
                // housekeeping switch is sent to the theft-risk endpoint without a warnType
                mUpdateFit.remove("warnType")
                mViewModel.updateTheftRisk(
                    body = RequestBody.create(
                        MediaType.parse("application/json;charset=UTF-8"),
                        mUpdateFit.toJson()
                    )
                )
            }
        }
    }


    /**
     * Sets the flag, moves the switch back and clears the flag in that order. Clearing it earlier
     * would let this programmatic change re-enter the push listener.
     */
    private fun revertPushSwitch(state: Boolean) {
        mPushReverting = true
        push_tb.isChecked = state
        mPushReverting = false
        toast("推送设置失败")
    }

    /**
     * The dialog must exist before add_remind is tapped, so it is created before the two data
     * requests.
     */
    override fun initData() {
        createDialog()
        mViewModel.getFit(getSpValue("NotSaveSpKey", "userId", ""))
        mViewModel.queryList(getSpValue("NotSaveSpKey", "userId", ""))
    }

    private fun createDialog() {
        mAddReminderDialog = AlertDialog.Builder(this).setContentView(R.layout.dialog_add_reminder_layout)
            .setOnClickListener(R.id.tv_cancel, object : View.OnClickListener {
                override fun onClick(view: View?) {
                    mAddReminderDialog?.dismiss()
                }
            }).setOnClickListener(R.id.sure_add_reminder, object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Joins the selections with single spaces. For example, ["血糖", "心率"] becomes
                    // "血糖 心率".
                    mName.setLength(0)
                    mSelectModel.forEachIndexed { index, s ->
                        if (index == 0) mName.append(s) else mName.append(" $s")
                    }
                    // With nothing selected, a toast is shown and the dialog stays open, so no
                    // request is sent.
                    if (mName.isEmpty()) {
                        toast("项目不能为空")
                        return
                    }
                    mDetectionEvent.clear()
                    mDetectionEvent["userId"] =
                        getSpValue("NotSaveSpKey", "userId", "")
                    // Combines the two wheel values, each "00" until its wheel moves.
                    mDetectionEvent["remindTime"] = "$hour:$minuter"
                    mDetectionEvent["eventName"] = mName

                    mViewModel.addDetectionEvent(
                        body = RequestBody.create(
                            MediaType.parse("application/json;charset=UTF-8"),
                            mDetectionEvent.toJson()
                        )
                    )
                }
            }).setCancelable(true).fullWidth().formBottom(true).create()
    }

    override fun createObserver() {
        // After a successful add, the list is reloaded and each checkbox is unchecked before the
        // dialog closes. Unchecking fires onCheckedChanged, which removes each label from
        // mSelectModel, so the next dialog starts empty.
        mViewModel.mAddDetectionEventViewModel.observe(this, Observer {
            parseState(it, {
                toast(it)
                mName.setLength(0)
                mViewModel.queryList(getSpValue("NotSaveSpKey", "userId", ""))
                mAddReminderDialog?.let { dialog ->
                    dialog.findViewById<CheckBox>(R.id.cb_blood_sugar).isChecked = false
                    dialog.findViewById<CheckBox>(R.id.cb_blood_pressure).isChecked = false
                    dialog.findViewById<CheckBox>(R.id.cb_sp02).isChecked = false
                    dialog.findViewById<CheckBox>(R.id.cb_heart_rate).isChecked = false
                    dialog.dismiss()
                }
            }, {
                toast(it.errorMsg)
            })
        })

        // Replaces the adapter's whole list with the server result. The refresh after an add and
        // the initial load share this observer.
        mViewModel.mQueryListViewModel.observe(this, Observer {
            parseState(it, {
                mAddReminderAdapter.setList(it)
            }, {
                toast(it.errorMsg)
            })
        })

        // Copies the four server flags onto the switches and repeats the add-reminder layout rule,
        // so the section's visibility matches testState.
        mViewModel.mFitViewModel.observe(this, Observer {
            parseState(it, {
                medication_tb.isChecked = it.medState
                msg_tb.isChecked = it.newsState
                add_remind_tb.isChecked = it.testState
                house_keep_sb.isChecked = it.houseKeepingState
                if (it.testState) add_remind_layout.visible() else add_remind_layout.gone()
            }, {
                toast(it.errorMsg)
            })
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = mAddReminderAdapter
        // The push switch is not in the fit response, so it comes from the locally saved
        // preference and shows as on when nothing has been stored.
        push_tb.isChecked = getSpValue("SaveSpKey", "umeng_push_enable", true)
    }


    /**
     * Handles only the dialog's checkboxes. Each one adds its label when checked and removes the
     * first matching entry when unchecked. The text colour follows the checked state for whichever
     * button fired.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView.id) {
            R.id.cb_blood_sugar -> if (isChecked) mSelectModel.add("血糖") else mSelectModel.remove("血糖")//血糖
            R.id.cb_blood_pressure -> if (isChecked) mSelectModel.add("血压") else mSelectModel.remove("血压")//血压
            R.id.cb_sp02 -> if (isChecked) mSelectModel.add("血氧饱和度") else mSelectModel.remove("血氧饱和度")//血氧饱和度
            R.id.cb_heart_rate -> if (isChecked) mSelectModel.add("心率") else mSelectModel.remove("心率")//心率
        }
        if (isChecked) {
            buttonView.setTextColor(resources.getColor(R.color.colorPrimary))
        } else {
            buttonView.setTextColor(resources.getColor(R.color.text_color_third))
        }
    }
}
