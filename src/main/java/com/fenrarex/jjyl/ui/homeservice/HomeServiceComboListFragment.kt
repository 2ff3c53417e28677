/*
 * Shows a paged list of service packages for one sysId, optionally filtered by one service, and
 * opens a detail screen when an item is tapped. Pull-to-refresh resets pageNum to 0, while
 * load-more leaves it as it is; both then call lazyLoadData, which asks the view model for page
 * pageNum + 1. The observer set up in initData gets each result, increments pageNum, and then
 * either replaces or appends the rows before closing the refresh or load-more state. pageNum
 * therefore counts the pages already shown, and it only moves forward on success.
 */
package com.fenrarex.jjyl.ui.homeservice

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.torsavik.comment.ext.parseState
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.HomeServiceComboAdapter
import com.fenrarex.jjyl.base.BaseFragment
import com.fenrarex.jjyl.entity.homeservice.HomeServiceEntity
import com.fenrarex.jjyl.util.createEmptyView
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.HomeServiceViewModel
import kotlinx.android.synthetic.main.fragment_home_service_combo_list.*

/**
 * 居家服务相关套餐列表
 */
class HomeServiceComboListFragment : BaseFragment<HomeServiceViewModel>() {

    // 加载更多时需要用
    internal var pageNum: Int = 0
    internal val adapter by lazy { HomeServiceComboAdapter() }

    // If sysId is missing or 0, lazyLoadData refuses to send any request.
    private val sysId by lazy {
        requireArguments().getInt("sysId", 0)
    }

    private val serviceInfo by lazy {
        requireArguments().getParcelable<HomeServiceEntity.HomeServiceInfo?>("serviceInfo")
    }

    private val serviceName by lazy {
        requireArguments().getString("serviceName", "")
    }

    private var pageSize = 10

    companion object {
        /**
         * These keys must match the ones read by the lazy sysId, serviceInfo and serviceName
         * properties.
         */
        fun newInstance(
            serviceInfo: HomeServiceEntity.HomeServiceInfo,
            sysId: Int,
            serviceName: String?
        ): HomeServiceComboListFragment {
            val args = Bundle()
            args.putParcelable("serviceInfo", serviceInfo)
            args.putInt("sysId", sysId)
            args.putString("serviceName", serviceName)
            val fragment = HomeServiceComboListFragment()
            fragment.arguments = args
            return fragment
        }
    }


    override fun initImmersionBar() {
    }

    override fun layoutId(): Int {
        return R.layout.fragment_home_service_combo_list
    }

    override fun initView(savedInstanceState: Bundle?) {

        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.adapter = adapter

        refreshLayout.setOnRefreshListener {
            pageNum = 0
            lazyLoadData()
        }

        refreshLayout.setOnLoadMoreListener {
            lazyLoadData()
        }

        adapter.setEmptyView(createEmptyView(rv, "暂无数据", R.mipmap.empty_data_for_family_schedule))

        //跳转到详情
        adapter.setOnItemClickListener { _, _, i ->
            val extras = arrayOf(
                "data" to adapter.data[i],
                "service_name" to serviceName,
                "show_sure" to true
            )
            // If the fragment is not attached to an activity, nothing is started.
            activity?.let {
                it.startActivity(Intent(it, HomeServiceComboDetailsActivity::class.java).putExtras(*extras))
            }
        }
    }


    override fun initData() {
        //居家服务
        mViewModel.mHomeServiceComboList.observe(this, Observer { resultState ->
            parseState(resultState, {
                // Increments pageNum before the check: a refresh takes it from 0 to 1 and replaces
                // the list, while a later load-more takes it from 1 to 2 and appends.
                pageNum++
                if (pageNum > 1) {
                    adapter.addData(it.rows)
                } else {
                    adapter.setList(it.rows)
                }
                // For example, with total 23 and pageSize 10, the list holds 23 rows after three
                // pages, so no more data is signalled.
                if (adapter.data.size >= it.total) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                    refreshLayout.finishRefreshWithNoMoreData()
                } else {
                    refreshLayout.finishLoadMore(true)
                    refreshLayout.finishRefresh(true)
                }
            }, {
                // pageNum stays the same on failure, so the next load asks for the same page
                // again.
                requireContext().toastyError(it.errorMsg)
                refreshLayout.finishLoadMore(false)
                refreshLayout.finishRefresh(false)
            })
        })
    }

    override fun lazyLoadData() {
        // Shows an error toast and sends nothing when sysId is not positive.
        val isError = if (sysId <= 0) {
            requireContext().toastyError("数据异常,无法获取相关数据")
            true
        } else false

        if (!isError) {
            val map = HashMap<String, Any>()
            // Asks for the page after the ones shown, so pageNum 0 requests page 1.
            map["pageNum"] = pageNum + 1
            map["pageSize"] = pageSize
            // Adds the serviceId filter only when service info was passed with a non-blank name
            // other than "全部"; otherwise every service for the sysId is listed.
            if (serviceInfo != null && !serviceInfo!!.serviceName.isBlank() && serviceInfo!!.serviceName != "全部") {
                map["serviceId"] = serviceInfo!!.id
            }
            map["sysId"] = sysId
            mViewModel.getHomeServiceComboList(map)
        }
    }

    override fun onViewClick() {
    }
}
