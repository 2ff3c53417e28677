/*
 * Pages through the user's medication history. loadData posts userId, currentPageNum and PAGE_SIZE
 * as a JSON body. The observer replaces the list for page 1 or appends otherwise, then advances
 * currentPageNum. Pull-to-refresh resets the page to 1 and re-enables load-more, while load-more
 * just requests the current page number.
 */
package com.fenrarex.jjyl.ui.health.drug

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.util.toJson
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.DrugTakingHistoryAdapter
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.createEmptyView
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.DrugViewModel
import kotlinx.android.synthetic.main.activity_drug_taking_history.*
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * 服药记录
 */
class DrugTakingHistoryActivity : BaseActivity<DrugViewModel>() {
    private val adapter by lazy { DrugTakingHistoryAdapter() }
    /**
     * Next page to request; it advances only on success, so a retry after a failure asks for the
     * same page again.
     */
    private var currentPageNum = 1
    private val PAGE_SIZE = 10

    override fun layoutId() = R.layout.activity_drug_taking_history

    override fun initView(savedInstanceState: Bundle?) {
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        adapter.setEmptyView(createEmptyView(rv, "暂无服药记录"))
    }

    override fun initData() {
        refreshLayout.setOnRefreshListener {
            currentPageNum = 1
            refreshLayout.setEnableLoadMore(true)
            loadData()
        }
        refreshLayout.setOnLoadMoreListener { loadData() }
        loadData()
    }

    override fun createObserver() {
        mViewModel.mQueryMedicationHistoryList.observe(this) {
            parseState(it, { page ->
                if (currentPageNum == 1) {
                    // Page 1 is requested only by the first load and by refresh, so only then is
                    // the refresh indicator finished and the list replaced.
                    refreshLayout.finishRefresh()
                    adapter.setList(page.rows)
                } else {
                    adapter.addData(page.rows)
                }
                // Compares the rows held with the total, e.g. total 25 at 10 per page: after the
                // third page the adapter holds 25 rows, so load-more ends with no more data.
                if (adapter.data.size < page.total) refreshLayout.finishLoadMore(true) else refreshLayout.finishLoadMoreWithNoMoreData()
                currentPageNum++
            }, { e ->
                refreshLayout.finishRefresh(false)
                // Both indicators are stopped because the failed request may have come from either
                // gesture.
                refreshLayout.finishLoadMore(false)
                toastyError(e.errorMsg)
            })
        }
    }

    override fun onViewClick() {
        setOnclickNoRepeat(back) { KtxActivityManger.finishCurrentActivity() }
    }

    private fun loadData() {
        // The userId is read from shared preferences under "NotSaveSpKey" on every request.
        val map = hashMapOf<String, Any>(
            "userId" to getSpValue("NotSaveSpKey", "userId", ""),
            "pageNum" to currentPageNum,
            "pageSize" to PAGE_SIZE
        )
        mViewModel.queryMedicationHistoryList(
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), map.toJson())
        )
    }
}
