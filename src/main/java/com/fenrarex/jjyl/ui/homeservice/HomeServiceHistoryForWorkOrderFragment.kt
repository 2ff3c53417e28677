/*
 * Shows a paged, pull-to-refresh list of history rows for one order and the current relative,
 * filtered by a type read from the arguments. initView reads the arguments and wires the list and
 * its item callbacks, and initData sets up the refresh and load-more listeners, sends the first
 * request and subscribes to cancel and comment events. createObserver applies each view model
 * result to the adapter. pageNum is shared state: requestData asks for pageNum+1, and only a
 * successful result increments it.
 */
package com.fenrarex.jjyl.ui.homeservice

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsavik.comment.ext.parseState
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.bellatix.activitymessenger.startActivity
import com.bellatix.activitymessenger.startActivityForResult
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.HomeServiceHistoryForWorkOrderAdapter
import com.fenrarex.jjyl.base.BaseFragment
import com.fenrarex.jjyl.entity.homeservice.HomeServiceHistoryEntity
import com.fenrarex.jjyl.ui.relatives.RelativesManger
import com.fenrarex.jjyl.util.createEmptyView
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.HomeServiceViewModel

class HomeServiceHistoryForWorkOrderFragment: BaseFragment<HomeServiceViewModel>() {
    companion object {
        @JvmStatic
        fun newInstance(type: Int,orderId:String?) =
            HomeServiceHistoryForWorkOrderFragment().apply {
                arguments = Bundle().apply {
                    putInt("type", type)
                    putString("orderId", orderId)
                }
            }
    }
    /**
     * Counts pages loaded so far, so 0 means nothing is loaded yet and the next request asks for
     * page 1.
     */
    internal var pageNum = 0
    private var type = 0
    /**
     * A page that returns fewer rows than this is taken as the last one.
     */
    internal var pageSize = 10

    private var orderId=""
    internal val adapter: HomeServiceHistoryForWorkOrderAdapter by lazy {
        HomeServiceHistoryForWorkOrderAdapter()
    }


    override fun lazyLoadData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        arguments?.let {
            type = it.getInt("type")
            // A missing orderId becomes an empty string, which requestData rejects before any
            // request is sent.
            orderId=it.getString("orderId") ?: ""
        }
        requireView().findViewById<RecyclerView>(R.id.rv).apply {

            layoutManager=  LinearLayoutManager(mActivity)
            adapter=this@HomeServiceHistoryForWorkOrderFragment.adapter
        }
        adapter.setEmptyView(createEmptyView(
            requireView().findViewById<RecyclerView>(R.id.rv), emptyRes = R.mipmap.empty_data_for_family_schedule
        ))
        adapter.setCallback(object : HomeServiceHistoryForWorkOrderAdapter.ItemClick {
            override fun onItemClick(item: HomeServiceHistoryEntity.Row) {
                startActivity<HomeServiceOrderWorkDetailsActivity>(
                    "workOrderId" to item.workOrderId
                )
            }

            override fun toComment(item: HomeServiceHistoryEntity.Row) {
                // A non-null result is treated as a submitted comment. The row is marked as rated
                // locally and broadcast, and the observer in initData then updates or removes it.
                startActivityForResult<HomeServiceCommentOrderActivity>(
                    "workOrderId" to item.workOrderId
                ){
                    if (it!=null){
                        item.buyerRate=1
                        LiveEventBus.get("home_service_order_commented", HomeServiceHistoryEntity.Row::class.java).post(item)
                    }
                }
            }

            override fun cancelOrder(item: HomeServiceHistoryEntity.Row) {

            }

        })
    }

    override fun initImmersionBar() {

    }

    override fun layoutId(): Int = R.layout.fragment_home_service_history

    override fun initData() {
        // Resetting pageNum makes the request ask for page 1, and the success branch then replaces
        // the whole list.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            pageNum = 0
            requestData()

        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            requestData()
        }
        requestData()
        // The event row is located with getItemPosition, and -1 means it is not in this list. For
        // types 1 and 2 the row is removed, and for other types its status is updated in place.
        LiveEventBus.get("home_service_order_canceled", HomeServiceHistoryEntity.Row::class.java).observe(this) {
            val i=adapter.getItemPosition(it)
            if (i!=-1){
                if (type==1 || type==2){
                    adapter.data.removeAt(i)
                    adapter.notifyDataSetChanged()
                }else{
                    adapter.data[i].statusStr=it.statusStr
                    adapter.data[i].status=it.status
                    adapter.notifyItemChanged(i)
                }
            }
        }
        // Same handling as the cancel event, except that for other types only the rated flag is
        // set.
        LiveEventBus.get("home_service_order_commented", HomeServiceHistoryEntity.Row::class.java).observe(this) {
            val i=adapter.getItemPosition(it)
            if (i!=-1){
                if (type==1 || type==2){
                    adapter.data.removeAt(i)
                    adapter.notifyDataSetChanged()
                }else{
                    adapter.data[i].buyerRate=1
                    adapter.notifyItemChanged(i)
                }
            }
        }
    }
    private fun requestData() {
        // If either id is blank, no request is sent and both refresh indicators are closed as
        // failed, so the spinner does not hang.
        if (RelativesManger.instance.currentRelative.userId.isNullOrBlank()||orderId.isNullOrBlank()){
            requireContext().toastyError("数据异常")
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
            return
        }
        val map=HashMap<String,Any>().apply {
            // For example, with two pages loaded pageNum is 2, so this asks for page 3.
            this["pageNum"]=pageNum+1
            this["pageSize"]=pageSize
            this["queryType"]=type
            this["orderId"]=orderId
            this["userId"]=RelativesManger.instance.currentRelative.userId
        }
        mViewModel.getHomeServiceHistoryForWorkOrder(map)
    }

    override fun createObserver() {
        mViewModel.mHomeServiceHistory.observe(this) { result ->
            parseState(result, {
                // Incrementing first means that pageNum above 1 marks a load-more. After a refresh
                // it goes from 0 to 1 and the list is replaced.
                pageNum++
                if (pageNum > 1) {  //加载更多
                    adapter.addData(it.rows)
                    adapter.notifyDataSetChanged()
                    // For example, with pageSize 10 a page of 7 rows shows the no-more-data
                    // footer.
                    if (it.rows.size < pageSize) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(true)
                    }
                } else { //刷新
                    adapter.setList(it.rows)
                    adapter.notifyDataSetChanged()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
                }

            }, {
                requireContext().toastyError(it.errorMsg)
                // pageNum is unchanged on error. A non-zero value means earlier pages remain, so
                // only load-more fails. Zero means the first load or a refresh failed, so the list
                // is cleared.
                if (pageNum != 0) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                    adapter.data.clear()
                    adapter.notifyDataSetChanged()
                }
            },
            )
        }
    }

    override fun onLazyAfterView() {

    }

    override fun onViewClick() {

    }
}
