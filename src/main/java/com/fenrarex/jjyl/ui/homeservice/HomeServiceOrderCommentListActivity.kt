/*
 * Shows a paged list of order comments for one staff member, whose id comes from the "staffId"
 * intent extra. requestData sends pageNum + 1, pageSize and staffId to the view model. Results
 * come back through the mOrderCommentList observer, which bumps pageNum and then either replaces
 * the list or appends to it. pageNum counts the pages loaded so far: refresh resets it to 0, and
 * load-more reuses it.
 */
package com.fenrarex.jjyl.ui.homeservice

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.king.zxing.R as ZxingR
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.HomeServiceOrderCommentAdapter
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.HomeServiceViewModel
import kotlinx.android.synthetic.main.activity_home_service_order_comment_list.*

class HomeServiceOrderCommentListActivity : BaseActivity<HomeServiceViewModel>() {

    private val adapter: HomeServiceOrderCommentAdapter by lazy {
        HomeServiceOrderCommentAdapter()
    }

    // Defaults to -1 when the extra is absent, so any negative value counts as missing.
    private val staffId by lazy { intent.getIntExtra("staffId", -1) }

    var pageNum = 0
    var pageSize = 10

    override fun layoutId(): Int = R.layout.activity_home_service_order_comment_list

    override fun initView(savedInstanceState: Bundle?) {
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        adapter.setEmptyView(R.layout.empty_data_layout)
    }

    override fun initData() {
        //员工ID 不存在报错
        if (staffId < 0){
            toastyError("\u6570\u636e\u5f02\u5e38,\u65e0\u6cd5\u83b7\u53d6\u76f8\u5173\u6570\u636e")
        }

        // The refresh and load-more hooks and the first request are only set up for a valid id,
        // but the observer below is always registered.
        if (staffId >= 0) {
            refreshLayout.setOnRefreshListener {
                pageNum = 0
                requestData()
            }
            refreshLayout.setOnLoadMoreListener {
                requestData()
            }
            requestData()
        }

        mViewModel.mOrderCommentList.observe(this, Observer {
            parseState(it, { data ->
                pageNum += 1
                // Example: after a refresh, pageNum is 0 and the response makes it 1, so the list
                // is replaced; the next load-more sends page 2, and its response makes pageNum 2,
                // so rows are appended.
                if (pageNum > 1) {
                    adapter.addData(data.rows)
                    adapter.notifyDataSetChanged()
                    // Fewer rows than pageSize (for example 7 of 10) means the last page, so
                    // further load-more is disabled.
                    if (data.rows.size < pageSize) {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    }else{
                        refreshLayout.finishLoadMore(true)
                    }
                }
                if (pageNum <= 1) {
                    adapter.setList(data.rows)
                    adapter.notifyDataSetChanged()
                    refreshLayout.finishRefresh(true)
                }
            }, {
                toastyError(it.errorMsg)
                // pageNum is not advanced on failure, so a retry asks for the same page. A nonzero
                // pageNum means a load-more failed and loaded rows stay; otherwise the refresh
                // failed and the list is emptied.
                if (pageNum != 0) refreshLayout.finishLoadMore(false) else {
                    refreshLayout.finishRefresh(false)
                    adapter.data.clear()
                    adapter.notifyDataSetChanged()
                }
            })
        })
    }

    private fun requestData(){
        val map = HashMap<String, Any>()
        // The server pages start at 1 while pageNum starts at 0.
        map["pageNum"] = pageNum + 1
        map["pageSize"] = pageSize
        map["staffId"] = staffId
        mViewModel.getHomeServiceOrderCommentList(map)
    }

    override fun onViewClick() {
        setOnclickNoRepeat(back) {
            when(it.id) {
                // Only the back view is registered, so this is the only branch reached.
                ZxingR.id.back -> KtxActivityManger.finishCurrentActivity()
            }
        }
    }
}
