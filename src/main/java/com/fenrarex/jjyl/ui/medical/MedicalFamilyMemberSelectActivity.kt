/*
 * Shows the signed-in user's family members in a list so the user can pick some and send them back
 * to the caller as an activity result. The caller's intent sets the mode. In single-choice mode,
 * tapping a row returns that member at once under "family_member". In multiple-choice mode, the
 * confirm button returns every row marked selected under "family_member_list". The create button
 * opens a form, and the member it returns is added to the list.
 */
package com.fenrarex.jjyl.ui.medical

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.util.toast
import com.torsavik.comment.ext.view.gone
import com.noober.background.view.BLTextView
import com.bellatix.activitymessenger.ActivityMessenger
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.MedicalFamilyMemberAdapter
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.medicalcare.FamilyMemberEntity.FamilyMemberEntityItem
import com.fenrarex.jjyl.viewmodel.MedicalCareViewModel

//家庭成员选择
class MedicalFamilyMemberSelectActivity : BaseActivity<MedicalCareViewModel>() {
    private val adapter by lazy { MedicalFamilyMemberAdapter() }
    /**
     * Defaults to multiple choice until initView reads the caller's extra.
     */
    private var multipleChoice = true

    override fun initView(savedInstanceState: Bundle?) {

        // A caller that sends no extra gets multiple-choice mode.
        multipleChoice = intent.getBooleanExtra("multiple_choice", true)
        findViewById<RecyclerView>(R.id.rv).apply {
            layoutManager = LinearLayoutManager(applicationContext)
            adapter = this@MedicalFamilyMemberSelectActivity.adapter
        }

        // The create entry stays visible unless the caller passes hide_create_member as true.
        findViewById<TextView>(R.id.create_family_member_tv).apply {
            visibility =
                if (intent.getBooleanExtra("hide_create_member", false)) View.GONE else View.VISIBLE
        }

        // In single-choice mode the confirm button is removed, so the item tap listener is the
        // only way a selection is returned.
        if (!multipleChoice) {
            findViewById<BLTextView>(R.id.sure_btn).gone()
            adapter.setMultipleChoice(false)
            adapter.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                    Intent().apply {
                        putExtra(
                            "family_member",
                            adapter.data[i] as FamilyMemberEntityItem
                        )
                    }.run {
                        setResult(RESULT_OK, this)
                        KtxActivityManger.finishCurrentActivity()
                    }
                }
            })
        }
        // The empty layout shows while the adapter has no rows, both before loading finishes and
        // when the user has no members.
        adapter.setEmptyView(R.layout.empty_data_layout)
    }

    override fun initData() {
        // The request is sent before observing, which still works because LiveData gives its
        // latest value to a newly active observer.
        mViewModel.getMemberByUserId(getSpValue("NotSaveSpKey", "userId", ""))
        mViewModel.run {
            mMemberByUserId.observe(this@MedicalFamilyMemberSelectActivity, Observer { resultState ->
                parseState(resultState, {
                    // Replaces the whole list, so rows added through the create form before this
                    // result arrives are discarded.
                    adapter.setNewInstance(it)
                }, {
                    toast(it.errorMsg)
                })
            })
        }
    }

    override fun onViewClick() {
        setOnclickNoRepeat(
            findViewById<ImageView>(R.id.back),
            findViewById<TextView>(R.id.create_family_member_tv),
            findViewById<BLTextView>(R.id.sure_btn),
        ) {
            when (it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }
                R.id.create_family_member_tv -> {
                    ActivityMessenger.startActivityForResult<MedicalFamilyMemberCreateActivity>(
                        this@MedicalFamilyMemberSelectActivity
                    ) { data ->
                        if (data != null) {
                            // A cancelled form returns null data and a form without the extra
                            // returns nothing, so in both cases the list is left unchanged.
                            data.getParcelableExtra<FamilyMemberEntityItem>("new_family_member")
                                ?.let {
                                    adapter.addData(it)
                                    adapter.notifyDataSetChanged()
                                }
                        }
                    }
                }
                R.id.sure_btn -> {
                    // Only rows whose selectStatus is true are returned. An empty selection shows
                    // a toast and keeps the screen open.
                    val filter = adapter.data.filter {
                        it.selectStatus
                    }
                    if (filter.isEmpty()) {
                        toast("请至少选择一个家庭成员")
                        return@setOnclickNoRepeat
                    }
                    Intent().apply {
                        // The filtered list is copied into an ArrayList because the Parcelable
                        // list extra takes that type.
                        putParcelableArrayListExtra("family_member_list", ArrayList(filter))
                    }.run {
                        setResult(RESULT_OK, this)
                        KtxActivityManger.finishCurrentActivity()
                    }
                }
            }
        }
    }

    override fun layoutId(): Int = R.layout.activity_medical_faimly_member_select

}
