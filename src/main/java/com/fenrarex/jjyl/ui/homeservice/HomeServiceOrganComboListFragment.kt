/*
 * Shows one organization's paged list of service combos, filtered by the service category passed
 * in its arguments. A refresh or load-more gesture calls lazyLoadData, which asks the view model
 * for page pageNum+1. The observer registered in initData receives the result, advances pageNum,
 * then replaces or appends rows and closes the refresh layout's indicators. pageNum is the state
 * these two paths share, so each result should reach the observer before the next page is
 * requested. Tapping a row opens the combo detail screen.
 */
package com.fenrarex.jjyl.ui.homeservice

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.torsavik.comment.ext.parseState
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.HomeServiceOrganComboAdapter
import com.fenrarex.jjyl.base.BaseFragment
import com.fenrarex.jjyl.entity.homeservice.HomeServiceEntity.HomeServiceInfo
import com.fenrarex.jjyl.util.createEmptyView
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.HomeServiceViewModel
import kotlinx.android.synthetic.main.fragment_home_service_organ_combo_list.*

/**
 * 家庭服务 机构 套餐列表
 */
class HomeServiceOrganComboListFragment : BaseFragment<HomeServiceViewModel>() {

    // Count of pages already loaded; it only rises on a successful result, so a failed request is
    // asked for again with the same page number.
    private var pageNum = 0
    private var pageSize = 10

    private val adapter:HomeServiceOrganComboAdapter by lazy{
        HomeServiceOrganComboAdapter()
    }

    // Read from the arguments written by newInstance; a missing value becomes 0, which
    // lazyLoadData treats as invalid.
    private val sysId by lazy {
        requireArguments().getInt("sysId",0)
    }
    private val serviceInfo by lazy {
        requireArguments().getParcelable<HomeServiceInfo>("serviceInfo")
    }

    private val serviceName by lazy {
        requireArguments().getString("serviceName","")
    }

    override fun layoutId(): Int {
        return R.layout.fragment_home_service_organ_combo_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.adapter = adapter

        refreshLayout.setOnRefreshListener {
            // Resetting to 0 makes the next request ask for page 1 and makes the observer replace
            // the list instead of appending to it.
            pageNum = 0
            lazyLoadData()
        }
        refreshLayout.setOnLoadMoreListener {
            lazyLoadData()
        }

        // Passes the tapped row, the service name and a show_sure flag set to true as extras to
        // the detail screen.
        adapter.setOnItemClickListener { _, _, position ->
            val pairs = arrayOf<Pair<String, Any?>>(
                "data" to adapter.data[position],
                "service_name" to serviceName,
                "show_sure" to true
            )
            // activity is null once the fragment is detached, in which case the tap does nothing.
            activity?.let {
                it.startActivity(Intent(it, HomeServiceComboDetailsActivity::class.java).putExtras(*pairs))
            }
        }
    }

    override fun initData() {
        //套餐列表
        mViewModel.mHomeServiceComboList.observe(this, Observer { resultState ->
            parseState(resultState, {
                pageNum++
                if(!adapter.hasEmptyView()){
                    adapter.setEmptyView(createEmptyView(
                        rv,
                        "暂无数据", R.mipmap.empty_data_for_family_schedule))
                }
                // After the increment, a page 1 result gives pageNum 1 and replaces the list,
                // while a page 2 result gives pageNum 2 and is appended.
                if (pageNum > 1) {
                    adapter.addData(it.rows)
                } else {
                    adapter.setList(it.rows)
                }
                // Example: with total 25 and 10 per page, after pages 1, 2 and 3 the adapter holds
                // 25 rows, so loading stops; a total of 0 with no rows also stops at once.
                if (adapter.data.size >= it.total) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                    refreshLayout.finishRefreshWithNoMoreData()
                } else {
                    refreshLayout.finishLoadMore(true)
                    refreshLayout.finishRefresh(true)
                }
            }, {
                if(!adapter.hasEmptyView()){
                    adapter.setEmptyView(createEmptyView(
                        rv,
                        "暂无数据", R.mipmap.empty_data_for_family_schedule))
                }
                // pageNum is left unchanged here, so the next gesture requests the same page
                // again.
                requireContext().toastyError(it.errorMsg)
                refreshLayout.finishRefresh(false)
                refreshLayout.finishLoadMore(false)
            })
        })

    }

    override fun lazyLoadData() {
        // Without a valid sysId only the error toast is shown and no request is sent.
        val isSysIdException = sysId<=0
        if(isSysIdException){
            requireContext().toastyError("数据异常,无法获取相关数据")
        }
        if(!isSysIdException){
            mViewModel.getHomeServiceComboList(hashMapOf<String,Any>().apply {
                this["pageNum"] = pageNum+1
                this["pageSize"] = pageSize
                // serviceId is added only for a named category other than "全部"; a null or blank
                // name, or "全部", leaves out the filter. A non-blank name implies serviceInfo is
                // not null, which the !! relies on.
                if(!(serviceInfo?.serviceName.isNullOrBlank() or (serviceInfo?.serviceName=="全部"))){
                    this["serviceId"] = serviceInfo!!.id
                }
                this["sysId"] = sysId
            })
        }
    }

    override fun initImmersionBar() {

    }

    override fun onViewClick() {

    }

    companion object{
        /**
         * Stores the three values under the same keys the lazy properties read back.
         */
        fun newInstance(serviceInfo:HomeServiceInfo,sysId:Int,serviceName:String?): HomeServiceOrganComboListFragment {
            return HomeServiceOrganComboListFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("serviceInfo",serviceInfo)
                    putInt("sysId",sysId)
                    putString("serviceName",serviceName)
                }
            }
        }
    }
}
