/*
 * Shows the alarms of one bracelet, identified by the deviceSn intent extra, as rows built by hand
 * inside alarm_list_layout. initData asks the view model for the list. The list observer then
 * clears the layout and adds either an empty view or one row per alarm. Each row's switch sends an
 * update, its delete button sends a delete, and a double tap opens the edit screen. Update and
 * delete results, and any result returned from the add or edit screen, call getAlarmList again, so
 * the rows are rebuilt from fresh data.
 */
package com.fenrarex.jjyl.ui.device.jiaibracelet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.clickNoRepeat
import com.bellatix.activitymessenger.ActivityMessenger
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.jiai.JiAiAlarmEntity
import com.fenrarex.jjyl.util.createEmptyView
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.viewmodel.JiAiBraceletViewModel
import com.fenrarex.jjyl.weight.SwitchButton

//闹钟列表页
class JiAiBraceletAlarmListActivity : BaseActivity<JiAiBraceletViewModel>() {

    /**
     * Read lazily from the launching intent and may be null, which getAlarmList checks before any
     * request.
     */
    val deviceSn by lazy {
        intent.getStringExtra("deviceSn")
    }


    override fun initView(savedInstanceState: Bundle?) {
    }


    override fun initData() {
       // Loads once when the screen starts; later loads follow edits, deletes and returned
       // results.
       getAlarmList()
    }


    override fun onViewClick() {
        // 点击事件集合
        setOnclickNoRepeat(
            findViewById<ImageView>(R.id.back),
            findViewById<TextView>(R.id.new_add_btn)
        ) {
            when (it.id) {
                R.id.back -> {
                    //返回按钮
                    KtxActivityManger.finishCurrentActivity()
                }
                // Opens the edit screen with type 1 for a new alarm; only a non-null result intent
                // reloads the list, so a null result leaves it unchanged.
                R.id.new_add_btn -> {
                 //新的闹钟
                    ActivityMessenger.startActivityForResult(
                        this,
                        JiAiBraceletAlarmEditActivity::class.java,
                        "type" to 1,
                        "deviceSn" to deviceSn
                    ) { intent ->
                        if (intent != null) {
                            getAlarmList()
                        }
                    }

                }
            }
        }
    }

    /**
     * 创建数据监听
     */
    override fun createObserver() {
        super.createObserver()
        mViewModel.mJiAiAlarmList.observe(this) {
            // Old rows are removed first so each reload replaces the list instead of appending to
            // it; an empty list gets the placeholder view instead of rows.
            parseState(it, { data ->
                findViewById<LinearLayout>(R.id.alarm_list_layout).removeAllViews()
                val isEmptyList = data.isEmpty()
                if (isEmptyList) {
                    findViewById<LinearLayout>(R.id.alarm_list_layout).addView(
                        createEmptyView(null, emptyRes = R.mipmap.empty_data_for_family_schedule)
                    )
                }
                if (!isEmptyList) {
                    data.forEach { item ->
                        showAlarmList(item)
                    }
                }

            }, { error ->
                toastyError(error.errorMsg)
            })
        }

        // 编辑闹钟的结果
        mViewModel.mJiAiUpdateAlarm.observe(this) {
            // A successful update reloads the whole list, so switch states are redrawn from the
            // returned data rather than kept as toggled locally.
            parseState(it, { data ->
                toastySuccess("编辑成功")
                getAlarmList()
            }, { error ->
                toastyError(error.errorMsg)
            })
        }

        // 删除闹钟的结果
        mViewModel.mJiAiDeleteAlarm.observe(this) {
            parseState(it, { data ->
                toastySuccess("删除成功")
                getAlarmList()
            }, { error ->
                toastyError(error.errorMsg)
            })
        }

    }

    fun getAlarmList() {
        // True when the extra is missing or empty; then only an error toast is shown and no
        // request is made, so the !! below is reached only with a value.
        val pass = deviceSn.isNullOrEmpty()
        // 传参数异常
        if (pass) {
            toastyError("设备信息异常,无法查看设备详情")
        }

        if (!pass) {
            mViewModel.getJiAiAlarmList(deviceSn!!)
        }
    }

    /**
     * Time of the previous tap on any row, shared by all rows; it starts at 0, so the first tap
     * never counts as a double tap.
     */
    var lastClick = 0L
    fun showAlarmList(item: JiAiAlarmEntity.JiAiAlarmEntityItem) {
        val itemView = LayoutInflater.from(this)
            .inflate(R.layout.item_ji_ai_bracelet_alarm_list, null)
        // Each row gets a fixed dp70 height with a dp5 gap above it inside the vertical list.
        itemView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            resources.getDimension(R.dimen.dp70).toInt()
        ).apply {
            this.topMargin = resources.getDimension(R.dimen.dp5).toInt()
        }

        val alarmContent = itemView.findViewById<TextView>(R.id.alarm_content)
        alarmContent.text = item.name

        val alarmTime = itemView.findViewById<TextView>(R.id.alarm_time)
        alarmTime.text = item.time

        // Status 0 means the alarm is on: status 0 checks the switch, and the listener maps
        // checked back to 0 and unchecked to 1.
        val status = item.status == 0
        val alarmSwitch = itemView.findViewById<SwitchButton>(R.id.alarm_switch)
        alarmSwitch.isChecked = status
        alarmSwitch.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(isChecked: Boolean) {
                mViewModel.updateJiAiAlarm(hashMapOf<String, Any>().apply {
                    // Rows exist only after a list load, and a list load only starts when deviceSn
                    // is non-empty.
                    this["imei"] = deviceSn!!
                    this["id"] = item.id
                    this["status"] = if(isChecked) 0 else 1
                })
            }

        })

        //删除按钮
        val deleteBtn = itemView.findViewById<TextView>(R.id.delete_btn)
        // Sends only the alarm id; the delete observer shows a toast and reloads the list.
        deleteBtn.clickNoRepeat {
            //删除当前item
            mViewModel.deleteJiAiAlarm(item.id)
        }

        itemView.findViewById<ConstraintLayout>(R.id.total_layout)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // 双击打开编辑页
                    if (System.currentTimeMillis() - lastClick < 500) {
                        ActivityMessenger.startActivityForResult(
                            this@JiAiBraceletAlarmListActivity,
                            JiAiBraceletAlarmEditActivity::class.java,
                            "type" to 0,
                            "data" to item,
                            "deviceSn" to deviceSn
                        ) { intent ->
                            if (intent != null) {
                                getAlarmList()
                            }
                        }
                    }

                    // Updated after every tap, including one that opened the editor, so a third
                    // quick tap opens it again.
                    lastClick = System.currentTimeMillis()
                }

            })

        // Rows are appended in list order after the observer has cleared the layout.
        findViewById<LinearLayout>(R.id.alarm_list_layout).addView(itemView)
    }


    override fun layoutId(): Int = R.layout.activity_ji_ai_bracelet_alarm_list
}
