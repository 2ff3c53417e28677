/*
 * Shows a paged list of the current relative's home-service orders, filtered by the type argument,
 * and lets the user open an order or cancel it. initView sets up the RecyclerView and the adapter
 * callbacks. initData attaches the refresh and load-more listeners, sends the first request and
 * subscribes to Bus events. createObserver turns each page result into list updates. requestData
 * and that observer share pageNum, and cancelling ends by posting the changed row on the Bus so
 * this fragment's own observer can update or remove it.
 */
package com.fenrarex.jjyl.ui.homeservice

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.util.Bus
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.HomeServiceHistoryAdapter
import com.fenrarex.jjyl.base.BaseFragment
import com.fenrarex.jjyl.entity.homeservice.HomeServiceCancelReasonEntity
import com.fenrarex.jjyl.entity.homeservice.HomeServiceHistoryEntity.Row
import com.fenrarex.jjyl.ui.dialog.HomeServiceInputCancelReasonDialog
import com.fenrarex.jjyl.ui.dialog.HomeServiceSelectCancelReasonDialog
import com.fenrarex.jjyl.ui.dialog.NoLeakDialogFragment
import com.fenrarex.jjyl.ui.relatives.RelativesManger
import com.fenrarex.jjyl.util.createEmptyView
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.viewmodel.HomeServiceViewModel
import kotlinx.android.synthetic.main.fragment_home_service_history.*

/**
 *
 * 家服历史订单列表
 *
 *
 */
class HomeServiceHistoryFragment : BaseFragment<HomeServiceViewModel>() {

    // Count of pages loaded successfully; 0 means nothing is loaded yet or a refresh is pending,
    // so the next request asks for page 1.
    private var pageNum: Int = 0
    // Sent with each request and compared against the size of each loaded page to detect the last
    // page.
    private var pageSize: Int = 10
    // Sent as queryType; for types 1 and 2, canceled or commented rows are removed from the list,
    // while other types update them in place.
    private var type: Int = 0
    private val adapter: HomeServiceHistoryAdapter by lazy {
        HomeServiceHistoryAdapter()
    }

    companion object {
        @JvmStatic
        fun newInstance(type: Int) =
            HomeServiceHistoryFragment().apply {
                // Keeps type in the arguments so it survives fragment recreation; initView reads
                // it back.
                arguments = Bundle().apply {
                    putInt("type", type)
                }
            }
    }

    override fun layoutId(): Int = R.layout.fragment_home_service_history


    override fun initView(savedInstanceState: Bundle?) {
        // Without arguments or the key, type stays 0.
        arguments?.let {
            type = it.getInt("type", 0)
        }
        rv.layoutManager = LinearLayoutManager(mActivity)
        rv.adapter = adapter
        adapter.setEmptyView(
            createEmptyView(
                rv,
                emptyRes = R.mipmap.empty_data_for_family_schedule
            )
        )
        adapter.setCallback(object : HomeServiceHistoryAdapter.ItemClick {
            override fun onItemClick(item: Row) {
                activity?.let {
                    it.startActivity(
                        Intent(it, HomeServiceOrderDetailsActivity::class.java)
                            .putExtras("orderId" to item.orderId)
                    )
                }
            }

            override fun cancelOrder(item: Row) {
                // Only orders with status 0 or 4 open the cancel flow; taps on other statuses do
                // nothing.
                if (item.status == 0 || item.status == 4) {
                    HomeServiceSelectCancelReasonDialog.newInstance()
                        .setCustomCallback(object : NoLeakDialogFragment.CustomCallback {
                            override fun callback(i: Int, o: Any?) {
                                // The chosen reason arrives as Any? and is cast; state 1 means the
                                // reason needs extra free text, so a second input dialog is shown
                                // before cancelling.
                                val reason = o as HomeServiceCancelReasonEntity.HomeServiceCancelReasonEntityItem
                                if (reason.state == 1) {
                                    HomeServiceInputCancelReasonDialog.newInstance()
                                        .setCustomCallback(object :
                                            NoLeakDialogFragment.CustomCallback {
                                            override fun callback(i: Int, o: Any?) {
                                                val s = o as String
                                                if (s.isNotBlank()) {
                                                    // Non-blank text is appended to the reason type
                                                    // after a hyphen, e.g. type "Other" with text "late"
                                                    // gives "Other-late"; blank text sends the type
                                                    // alone.
                                                    cancelOrder(item, reason, "${reason.cancellationReasonType}-$s")
                                                }
                                                if (s.isBlank()) {
                                                    cancelOrder(item, reason, reason.cancellationReasonType)
                                                }
                                            }
                                        })
                                        .show(
                                            parentFragmentManager,
                                            "HomeServiceInputCancelReasonDialog"
                                        )
                                }
                                // Reasons that need no free text cancel straight away with just
                                // the reason type.
                                if (reason.state != 1) {
                                    cancelOrder(item, reason, reason.cancellationReasonType)
                                }
                            }
                        })
                        .show(
                            parentFragmentManager,
                            "HomeServiceSelectCancelReasonDialog"
                        )
                }
            }

            override fun toComment(item: Row) {
            }
        })

    }

    override fun initData() {
        // Refresh resets pageNum so the reply replaces the list; load-more keeps pageNum, so it
        // asks for the following page and the reply is appended.
        refreshLayout.setOnRefreshListener { pageNum = 0;requestData() }
        refreshLayout.setOnLoadMoreListener { requestData() }
        requestData()
        // Rows are matched by adapter.getItemPosition, and a row not in this list (-1) is ignored.
        // The cancel flow below posts this event, so it reaches every history fragment that
        // observes it, including this one.
        Bus.observe<Row>("home_service_order_canceled", this) { row ->
            val position = adapter.getItemPosition(row)
            if (position != -1) {
                if (type == 1 || type == 2) {
                    adapter.data.removeAt(position)
                    adapter.notifyDataSetChanged()
                } else {
                    adapter.data[position]?.statusStr = row.statusStr
                    adapter.data[position]?.status = row.status
                    adapter.notifyItemChanged(position)
                }
            }
        }
        // A comment event marks the row with buyerRate 1, or removes it for types 1 and 2.
        Bus.observe<Row>("home_service_order_commented", this) { row ->
            val position = adapter.getItemPosition(row)
            if (position != -1) {
                if (type == 1 || type == 2) {
                    adapter.data.removeAt(position)
                    adapter.notifyDataSetChanged()
                } else {
                    adapter.data[position]?.buyerRate = 1
                    adapter.notifyItemChanged(position)
                }
            }
        }
    }

    private fun requestData() {
        // Without a current relative's userId no request is sent. The refresh or load-more
        // indicator is finished as failed.
        if (RelativesManger.getInstance().getCurrentRelative().userId.isBlank()) {
            requireContext().toastyError("数据异常")
            refreshLayout.finishRefresh(false)
            refreshLayout.finishLoadMore(false)
            return
        }
        val map = HashMap<String, Any>()
        // pageNum is a count of loaded pages while the server page is 1-based: pageNum 0 asks for
        // page 1, and after two successful loads it asks for page 3.
        map["pageNum"] = pageNum + 1
        map["pageSize"] = pageSize
        map["queryType"] = type
        map["userId"] = RelativesManger.getInstance().getCurrentRelative().userId
        mViewModel.getHomeServiceHistory(map)
    }

    override fun createObserver() {

        mViewModel.mHomeServiceHistory.observe(this, Observer { resultState ->
            parseState(resultState, {
                // Incrementing first makes pageNum 1 after a first load or refresh, so any value
                // above 1 means load-more. Example: with pageSize 10, a page of 7 rows ends
                // load-more with no more data.
                pageNum++
                if (pageNum > 1) {
                    adapter.addData(it.rows)
                    adapter.notifyDataSetChanged()
                    if (it.rows.size < pageSize) {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    } else {
                        refreshLayout.finishLoadMore(true)
                    }
                } else {
                    adapter.setList(it.rows)
                    adapter.notifyDataSetChanged()
                    refreshLayout.finishRefresh(true)
                }
            }, {
                requireContext().toastyError(it.errorMsg)
                // A failure leaves pageNum unchanged; at 0 the failed request was a first load or
                // refresh, so the stale list is cleared.
                if (pageNum != 0) {
                    refreshLayout.finishLoadMore(false)
                } else {
                    refreshLayout.finishRefresh(false)
                    adapter.data.clear()
                    adapter.notifyDataSetChanged()
                }
            })
        })
    }


    private fun cancelOrder(
        item: Row,
        reason: HomeServiceCancelReasonEntity.HomeServiceCancelReasonEntityItem,
        s: String
    ) {
        if (RelativesManger.getInstance().getCurrentRelative().userId.isBlank()) {
            requireContext().toastyError("数据异常")
            return
        }
        // Earlier observers are removed so that only the observer holding this item reacts;
        // otherwise each previous cancellation's observer would also handle the result and post
        // its own row again.
        mViewModel.mCancelHomeServiceOrder.removeObservers(this)
        val map = HashMap<String, Any>()
        map["orderId"] = item.orderId
        map["cancellationReasonTypeId"] = reason.id
        map["reason"] = s
        map["userId"] = (RelativesManger.getInstance().getCurrentRelative().userId)
        mViewModel.cancelHomeServiceOrder(map)
        mViewModel.mCancelHomeServiceOrder.observe(this, Observer { resultState ->
            parseState(resultState, {
                requireContext().toastySuccess("订单取消成功")
                Log.e("Tory", "订单取消成功")
                // The row is changed in place to status 1 before posting; the Bus observer in
                // initData then finds it and either removes it or copies its status into the list
                // entry.
                item.status = 1
                item.statusStr = "已取消"
                Bus.post("home_service_order_canceled", item)
            }, {
                requireContext().toastyError(it.errorMsg)
            })
        })
    }
}
