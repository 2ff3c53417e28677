/*
 * Lists the user's medication reminders and lets each one be marked taken or deleted. Both actions
 * end in changed, which toasts, posts "DataChange" and calls initData. The list is therefore
 * reloaded from the server instead of being patched locally. Row taps go to
 * DrugTakingRecordActivityOnItemClickListener, and the toolbar leads back, to the history screen
 * or to setting a new reminder.
 */
package com.fenrarex.jjyl.ui.health.drug

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.state.ResultState
import com.torsavik.comment.util.Bus
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.DrugTakingRecordAdapter
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.createEmptyView
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.viewmodel.DrugViewModel
import kotlinx.android.synthetic.main.activity_drug_taking_record.*

/**
 * 今日用药
 */
class DrugTakingRecordActivity : BaseActivity<DrugViewModel>() {
    val mThatDayDrugTakingRecordAdapter by lazy { DrugTakingRecordAdapter() }

    override fun layoutId() = R.layout.activity_drug_taking_record

    override fun initView(savedInstanceState: Bundle?) {
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = mThatDayDrugTakingRecordAdapter
        mThatDayDrugTakingRecordAdapter.setEmptyView(createEmptyView(rv, "暂无用药提醒"))
    }

    override fun initData() {
        // Also serves as the reload step after a take or delete succeeds.
        mViewModel.queryMedicationReminderList(getSpValue("NotSaveSpKey", "userId", ""))
    }

    override fun onViewClick() {
        mThatDayDrugTakingRecordAdapter.setOnItemClickListener(DrugTakingRecordActivityOnItemClickListener(this))
        // Child taps are told apart by the view id of the button inside the row.
        mThatDayDrugTakingRecordAdapter.setOnItemChildClickListener { _, view, position ->
            val item = mThatDayDrugTakingRecordAdapter.data[position]
            val userId = getSpValue("NotSaveSpKey", "userId", "")
            when (view.id) {
                // An item whose state is already 1, the value this request sends, triggers no
                // request; the id is converted with toInt before sending.
                R.id.take_btn -> if (item.state != 1) mViewModel.taMedicine(userId, item.id.toInt(), 1)
                R.id.delete_btn -> mViewModel.deleteMedicationReminder(userId, item.id.toInt())
            }
        }
        setOnclickNoRepeat(back, history, add) {
            when (it.id) {
                R.id.back -> KtxActivityManger.finishCurrentActivity()
                R.id.history -> startActivity(Intent(this, DrugTakingHistoryActivity::class.java).putExtras())
                // A new reminder opens a fresh record list once saved, so this one closes.
                R.id.add -> {
                    // The new activity is started before this one is finished.
                    startActivity(Intent(this, SetMedicationReminderActivity::class.java).putExtras())
                    KtxActivityManger.finishCurrentActivity()
                }
            }
        }
    }

    override fun createObserver() {
        mViewModel.mQueryMedicationReminderList.observe(this) {
            parseState(it, { list ->
                mThatDayDrugTakingRecordAdapter.setList(list)
            }, { e ->
                toastyError(e.errorMsg)
            })
        }
        // Taking and deleting both deliver a String message, so one handler serves both.
        mViewModel.mTaMedicine.observe(this) { changed(it) }
        mViewModel.mDrugViewModel.observe(this) { changed(it) }
    }

    private fun changed(state: ResultState<String>) {
        parseState(state, {
            toastySuccess(it)
            // Other screens are told through "DataChange" with payload 0 before this screen
            // reloads its own list.
            Bus.post("DataChange", 0)
            initData()
        }, {
            toastyError(it.errorMsg)
        })
    }
}
