/*
 * Lists the signed-in user plus their relatives so one can be picked, with the "type" extra
 * choosing the mode. Data is requested through the view model with the stored userId. Results come
 * back via mMyRelatives in createObserver, which prepends a "me" row and marks the current
 * relative. Tapping a row finishes with that entity under "selected_relative"; in type 0 it also
 * becomes RelativesManger's shared current relative.
 */
package com.fenrarex.jjyl.ui.relatives

import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.view.clickNoRepeat
import com.bellatix.activitymessenger.ActivityMessenger
import com.bellatix.activitymessenger.finish
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.SelectRelativeAdapter
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.relatives.RelativesInfoEntity
import com.fenrarex.jjyl.util.toasty
import com.fenrarex.jjyl.viewmodel.RelativesViewModel
import com.fenrarex.jjyl.weight.MyRVItemDecoration
import kotlinx.android.synthetic.main.activity_relative_select.*

class RelativeSelectActivity : BaseActivity<RelativesViewModel>() {


    // Defaults to 0 when the extra is absent, so a launch without "type" behaves as the switching
    // mode with the switching title.
    private val type by lazy { intent.getIntExtra("type", 0) }
    private val adapter by lazy { SelectRelativeAdapter() }
    override fun initView(savedInstanceState: Bundle?) {
        if (type == 0) {
            title_tv.text = "切换亲友"
        } else {
            title_tv.text = "选择亲友"
        }
        refreshLayout.setOnRefreshListener {
            initData()
        }
        rv.apply {
            adapter = this@RelativeSelectActivity.adapter
            layoutManager = LinearLayoutManager(this@RelativeSelectActivity)
            addItemDecoration(MyRVItemDecoration())
        }
    }

    // Also rerun by pull-to-refresh and after the manager screen returns; the outcome is handled
    // only in createObserver.
    override fun initData() {
        mViewModel.getMyRelatives(
            getSpValue("NotSaveSpKey", "userId", "")
        )
    }

    override fun onViewClick() {
        back.clickNoRepeat {
            KtxActivityManger.finishCurrentActivity()
        }
        new_add_btn.clickNoRepeat {
            // Reload the list when the relatives manager screen returns
            ActivityMessenger.startActivityForResult<RelativesMangerActivity>(this@RelativeSelectActivity) {
                initData()
            }
        }
        // Setting currentRelative posts the "relative_selected" event only when the userId
        // differs, so re-picking the current one is silent.
        adapter.setOnItemClickListener { _, _, position ->
            if (type == 0) {
                RelativesManger.instance.currentRelative = this.adapter.data[position]
            }
            finish(Pair("selected_relative", this.adapter.data[position]))
        }
    }

    override fun createObserver() {
        mViewModel.mMyRelatives.observe(this, Observer {
            parseState(it, {
                refreshLayout.finishRefresh(true)
                val newList = it.toMutableList()
                // Index 0 is always the user themselves, built like resetRelativeToMyself but
                // unchecked, so adapter positions sit one ahead of the fetched list.
                newList.add(0, RelativesInfoEntity(0, getSpValue("NotSaveSpKey", "userId", ""), "我", getSpValue("NotSaveSpKey", "headImage", ""), checked = false))
                // Type 1 pre-checks nothing; any other type checks every row whose userId matches
                // the current relative, e.g. the "me" row when no relative was chosen yet.
                if(type!=1) {
                    newList.forEach { o ->
                        if (o.userId == RelativesManger.instance.currentRelative.userId) {
                            o.checked = true
                        }
                    }
                }
                adapter.setList(newList)

            }, {
                // The refresh is ended as failed and the list keeps its previous contents.
                toasty(it.errorMsg)
                refreshLayout.finishRefresh(false)
            })
        })
    }

    override fun layoutId(): Int = R.layout.activity_relative_select
}
