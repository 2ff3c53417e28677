/*
 * Shows a paged list of comments for one service organ, whose sysId arrives through the arguments
 * set by newInstance. lazyLoadData attaches refresh and load-more listeners to the
 * SmartRefreshLayout and makes the first request. requestData asks the view model for page pageNum
 * of size pageSize. createObserver handles each result from mOrderCommentList: on success it
 * advances pageNum and uses the new value to choose between replacing the list and appending to
 * it.
 */
package com.fenrarex.jjyl.ui.homeservice

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsavik.comment.ext.parseState
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.HomeServiceOrganCommentAdapter
import com.fenrarex.jjyl.base.BaseFragment
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.HomeServiceViewModel

class HomeServiceOrganCommentFragment : BaseFragment<HomeServiceViewModel>() {
    /**
     * Read lazily from the arguments; a missing key gives -1, which both lazyLoadData and
     * requestData treat as invalid.
     */
    private val sysId by lazy { requireArguments().getInt("sysId",-1) }

    companion object {
        fun newInstance(sysId: Int): HomeServiceOrganCommentFragment{
            val homeServiceOrganCommentFragment = HomeServiceOrganCommentFragment()
            val argument = Bundle().apply {
                putInt("sysId",sysId)
            }
            homeServiceOrganCommentFragment.arguments = argument
            return homeServiceOrganCommentFragment
        }
    }

    private val adapter: HomeServiceOrganCommentAdapter by lazy { HomeServiceOrganCommentAdapter() }
    /**
     * The next page to request, starting at 1; refresh resets it and only a successful response
     * advances it.
     */
    private var pageNum = 1
    private var pageSize = 10

    override fun layoutId(): Int = R.layout.fragment_home_service_organ_comment_list


    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rv).adapter = adapter
        adapter.setEmptyView(R.layout.empty_data_layout)
    }


    override fun lazyLoadData() {
        // With an invalid sysId the toast is shown and no listeners are set, so no request is ever
        // made.
        if (sysId < 0) {
            requireContext().toastyError("数据异常,无法获取相关数据")
        }
        val id = sysId
        if (id >= 0) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
                // Refresh goes back to the first page, while load-more reuses the pageNum already
                // advanced by the last success.
                pageNum = 1
                requestData()
            }
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
                requestData()
            }
            requestData()
        }
    }

    private fun requestData(){
        if (sysId <= -1) {
            requireContext().toastyError("数据异常")
            return
        }
        mViewModel.getHomeServiceOrganComboCommentList(sysId,pageSize,pageNum)
    }

    override fun createObserver() {
        mViewModel.mOrderCommentList.observe(this) {
            parseState(it, {
                // Because the increment comes before the checks, a first page leaves pageNum at 2
                // and replaces the list; the next load-more requests page 2, success raises it to
                // 3, and those rows are appended.
                pageNum++
                // pageNum is already advanced here, so > 2 means a later page was loaded
                if (pageNum > 2) {
                    adapter.addData(it.rows)
                    adapter.notifyDataSetChanged()
                    // A short page ends paging: with pageSize 10, a page of 7 rows turns off
                    // further load-more.
                    if (it.rows.size < pageSize) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(true)
                    }
                }
                if (pageNum <= 2) {
                    adapter.setList(it.rows)
                    adapter.notifyDataSetChanged()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
                }
            }, {
                requireContext().toastyError(it.errorMsg)
                // pageNum is unchanged on failure, so the next attempt requests the same page; a
                // failed first page also empties the list.
                if (pageNum != 1) requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                if (pageNum == 1) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                    adapter.data.clear()
                    adapter.notifyDataSetChanged()
                }
            })
        }
    }

    override fun onViewClick() {
    }

    override fun initImmersionBar() {
    }
}
