/*
 * Lets the user configure a response process: which risk event types apply, who handles them, and
 * whether app notifications are on. Loading the details for the stored user id fills the handler
 * list and the notification switch; a separate request fills the horizontal event list. Handlers
 * are added or replaced through SelectHandlerActivity under request code 101. The returned person
 * is checked by the view model and appended when the check succeeds. Confirm sends the handler ids
 * and notice state, and a successful save opens the success screen and closes this one.
 */
package com.fenrarex.jjyl.ui.mine

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.noober.background.view.BLTextView
import com.bellatix.activitymessenger.ActivityMessenger
import com.bellatix.activitymessenger.startActivity
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.ui.news.HealthInformationDetailActivity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.MineViewModel
import com.fenrarex.jjyl.weight.SwitchButton

class SettingResponseProcessActivity: BaseActivity<MineViewModel>() {
    private val eventAdapter by lazy { RiskEventAdapter() }
    private val handlerAdapter by lazy { ResponseProcessHandlerAdapter() }
    /**
     * Becomes true only in the success branch of the details observer, so confirm stays blocked
     * until the details have loaded.
     */
    var getDetailsSuccess = false

    override fun layoutId() = R.layout.activity_setting_response_process

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<RecyclerView>(R.id.risk_type_rv).apply {
            layoutManager = LinearLayoutManager(this@SettingResponseProcessActivity,RecyclerView.HORIZONTAL,false)
            adapter = eventAdapter
            addItemDecoration(EventItemDecoration(this))
        }
        findViewById<RecyclerView>(R.id.handler_rv).apply {
            layoutManager = LinearLayoutManager(this@SettingResponseProcessActivity)
            adapter = handlerAdapter
        }

    }

    override fun initData() {
        // The user id is read from the same preference key and entry that confirm sends back at
        // save time.
        mViewModel.getResponseProcessDetails(getSpValue("NotSaveSpKey", "userId", ""))
        mViewModel.getResponseProcessEvents()
    }

    override fun onViewClick() {
        // 按钮点击分发
        arrayOf(findViewById<ImageView>(R.id.back),
            findViewById<TextView>(R.id.add_btn),
            findViewById<BLTextView>(R.id.confirm_btn),
            findViewById<TextView>(R.id.download_btn)).setOnclickNoRepeat {
            when(it.id) {
                R.id.back -> onBackPressedSupport()
                R.id.add_btn -> {
                    startForResult<SelectHandlerActivity>(101)
                }
                R.id.confirm_btn -> {
                    // Stops the save when the details failed to load or have not arrived, so the
                    // server list is not overwritten with a partial one.
                    if (!getDetailsSuccess) {
                        showShortToast("数据异常,无法使用相关功能,请返回后重试")
                        return@setOnclickNoRepeat
                    }
                    val userId = ArrayList<String>().apply {
                        this.addAll(handlerAdapter.data.map { it.userId })
                    }
                    // The switch is inverted into the server value: checked sends 0 and unchecked
                    // sends 1. This matches the `appNoticeState == 0` test that sets the switch
                    // when details arrive.
                    mViewModel.updateResponseProcessDetails(hashMapOf("userId" to getSpValue("NotSaveSpKey", "userId", ""), "appNoticeState" to if (findViewById<SwitchButton>(R.id.notification_sb).isChecked()) 0 else 1, "userIdList" to userId))
                }
                R.id.download_btn -> {
                    toastyError("暂不支持下载")
                }
            }
        }
        eventAdapter.setOnItemClickListener { _, _, i->
            val titles = arrayOf("url" to eventAdapter.data[i].url, "title" to "风险类型")
            startActivity<HealthInformationDetailActivity>(*titles)
        }
        handlerAdapter.setOnItemChildClickListener { _, _, i->
            val titles = arrayOf("userId" to handlerAdapter.data[i].userId)
            // Passes the tapped handler's id to the selector, so that same id comes back in the
            // result and the old entry can be removed in onActivityResult.
            startForResult<SelectHandlerActivity>(101,*titles)
        }
        findViewById<SwitchButton>(R.id.phone_notification_sb).setOnCheckedChangeListener(object: SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(isChecked: Boolean) {
                // Immediately toggles the switch back, so it never keeps a new state, and then
                // shows the not-supported dialog.
                findViewById<SwitchButton>(R.id.phone_notification_sb).setChecked(isChecked.not())
                PhoneNotificationNotSupportDialog.newInstance().show(supportFragmentManager,"")
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from other request codes, or a selection returning no intent, are ignored.
        if (requestCode != 101 || data == null) return
        // Only entries whose type is not 1 can be replaced. For example, with the list [A type 1,
        // B type 2] and B returned, B is removed now and re-appended at the end if the check
        // succeeds. If the check fails, B stays removed.
        val i = handlerAdapter.data.indexOfFirst { it.type != 1 && it.userId == data.getStringExtra("userId") }
        if (i >= 0) handlerAdapter.removeAt(i)
        // Both extras are force-unwrapped, so a result without a name or phone throws.
        mViewModel.checkResponseProcessHandler(hashMapOf("name" to data.getStringExtra("name")!!, "phone" to data.getStringExtra("phone")!!))
    }

    override fun createObserver() {
        mViewModel.mResponseProcessDetails.observe(this, Observer { resultState ->
            parseState(resultState, {
                handlerAdapter.setList(it.userDtoList)
                findViewById<SwitchButton>(R.id.notification_sb).setChecked(it.appNoticeState == 0)
                getDetailsSuccess = true
            },{ error->
                toastyError("数据异常,无法使用相关功能,请返回后重试")
            })
        })
        mViewModel.mResponseProcessEvents.observe(this, Observer { resultState ->
            parseState(resultState, {data->
                eventAdapter.setList(data)
            })
        })
        mViewModel.mResponseProcessCheckHandler.observe(this, Observer { resultState ->
            parseState(resultState, {data->
                handlerAdapter.data.add(data)
                // Notifies only the new last position, because the item was added straight to the
                // backing list rather than through setList.
                handlerAdapter.notifyItemInserted(handlerAdapter.data.size - 1)
            }, { error->
                toastyError(error.errorMsg)
            })
        })
        mViewModel.mUpdateResponseProcessDetails.observe(this, Observer { resultState ->
            parseState(resultState, {
                // Opens the success screen first and then finishes this activity, so it does not
                // stay on the back stack.
                ActivityMessenger.startActivityForResult<SettingResponseProcessSuccessActivity>(this@SettingResponseProcessActivity) { }
                KtxActivityManger.finishCurrentActivity()
            },{ error->
                toastyError(error.errorMsg)
            })
        })
    }

}
