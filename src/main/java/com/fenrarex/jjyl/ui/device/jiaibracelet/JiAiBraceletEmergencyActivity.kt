/*
 * Shows a paged list of risk messages for the bracelet whose serial arrives in the "deviceSn"
 * extra. The initial load, pull-to-refresh and load-more all go through loadData, which asks the
 * view model for the page held in currentPageNum. Results come back through the mJiAiRiskMessage
 * LiveData observed in createObserver, which replaces the list on page 1 or appends otherwise,
 * then advances currentPageNum. Refresh must reset currentPageNum to 1 before loading, because the
 * observer uses that same counter to decide whether to replace or append.
 */
package com.fenrarex.jjyl.ui.device.jiaibracelet

import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.util.toast
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.jiai.JiAiRiskMessageEntity
import com.fenrarex.jjyl.util.createEmptyView
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.JiAiBraceletViewModel

class JiAiBraceletEmergencyActivity : BaseActivity<JiAiBraceletViewModel>() {

    /**
     * Nullable when the extra is absent; loadData checks for null or empty before the `!!` is
     * reached.
     */
    private val deviceSn by lazy {
        intent.getStringExtra("deviceSn")
    }

    private val adapter by lazy {
        JiAiEmergencyAdapter()
    }


    override fun layoutId(): Int {
        return R.layout.activity_ji_ai_bracelet_emergency
    }

    // Page to request next; advanced after each successful load
    var currentPageNum = 1

    val PAGE_SIZE = 10


    override fun initView(savedInstanceState: Bundle?) {
        findViewById<RecyclerView>(R.id.rv).run {
            layoutManager = LinearLayoutManager(applicationContext)
            // The adapter shows this placeholder whenever its list is empty, for example after
            // page 1 returns no items.
            this@JiAiBraceletEmergencyActivity.adapter.setEmptyView(
                this@JiAiBraceletEmergencyActivity.createEmptyView(
                    this@JiAiBraceletEmergencyActivity.findViewById<RecyclerView>(R.id.rv),
                    emptyRes = R.mipmap.empty_data_for_family_schedule
                )
            )
            this.adapter = this@JiAiBraceletEmergencyActivity.adapter
        }
    }

    override fun initData() {

        // Refresh restarts at page 1 and turns load-more back on before fetching.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { refreshLayout ->
            currentPageNum = 1
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
            loadData(currentPageNum)
        }

        // No increment here: after each successful load, currentPageNum already names the next
        // page to fetch.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener { refreshLayout ->
            loadData(currentPageNum)
        }

        loadData(currentPageNum)
    }


    override fun onViewClick() {
        setOnclickNoRepeat(findViewById<ImageView>(R.id.back)) {
            when (it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }
            }
        }
    }

    override fun createObserver() {
        super.createObserver()

        mViewModel.mJiAiRiskMessage.observe(this, {
            parseState(it, { data ->

                if (currentPageNum == 1) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    adapter.setList(data)
                } else {
                    if (data.size < PAGE_SIZE || data.isEmpty()) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(true)
                    }
                    adapter.addData(data)
                }
                // Only successful loads advance the page, so a failed request is retried with the
                // same page number.
                currentPageNum++

            }, {
                // On failure the indicator that matches the pending request is closed as
                // unsuccessful, and the server's error message is shown.
                if (currentPageNum == 1) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                }
                toast(it.errorMsg)
            })
        })
    }

    private fun loadData(pageNum: Int) {
        if (deviceSn.isNullOrEmpty()) {
            toastyError("设备信息异常,无法查看设备详情")
            return
        }
        // The server pages by imei, pageNum and pageSize. pageSize matches PAGE_SIZE, which the
        // observer compares against to detect the last page.
        mViewModel.getJiAiRiskMessage(hashMapOf<String, Any>().also {
            it["imei"] = deviceSn!!
            it["pageNum"] = pageNum
            it["pageSize"] = PAGE_SIZE
        })
    }

    class JiAiEmergencyAdapter(layoutResId: Int = R.layout.item_jiai_risk_message_layout) :
        BaseQuickAdapter<JiAiRiskMessageEntity.JiAiRiskMessageEntityItem, BaseViewHolder>(layoutResId),
        LoadMoreModule {
        /**
         * Binds the item's createTime, type and info strings to their three text views.
         */
        override fun convert(holder: BaseViewHolder, item: JiAiRiskMessageEntity.JiAiRiskMessageEntityItem) {
            holder.setText(R.id.time_tv, item.createTime)
                .setText(R.id.type_tv, item.type)
                .setText(R.id.info_tv, item.info)
        }
    }
}
