/*
 * Lists paged service packages for one service, taking serviceId and serviceName from the
 * arguments. load builds the query from pageNum, the service filter and the host's selected
 * location. The observer replaces the list on page 1 or appends otherwise, then advances pageNum
 * and settles the load-more state. A "home_service_list_refresh" bus event restarts from page 1. A
 * tap posts the row, tagged with this tab's serviceId, on "home_service_combo_list_click".
 */
package com.fenrarex.jjyl.ui.homeservice

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.util.Bus
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseFragment
import com.fenrarex.jjyl.entity.homeservice.HomeServicePackageListEntity
import com.fenrarex.jjyl.util.createEmptyView
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.HomeServiceViewModel

/**
 * 居家服务某一服务项的套餐列表（按当前选定位置），点击交由 HomeServiceActivity 打开机构详情
 */
class HomeServiceListFragment : BaseFragment<HomeServiceViewModel>() {
    private val serviceId by lazy { requireArguments().getInt("serviceId") }
    private val serviceName by lazy { requireArguments().getString("serviceName", "") }
    /**
     * Shared by load and the observer; it advances only on success, so a failed load-more retries
     * the same page.
     */
    private var pageNum = 1
    private val adapter by lazy { Adapter() }

    companion object {
        fun newInstance(serviceId: Int, serviceName: String): Fragment =
            HomeServiceListFragment().apply { arguments = bundleOf("serviceId" to serviceId, "serviceName" to serviceName) }
    }

    override fun layoutId() = R.layout.fragment_home_service_list

    override fun initView(savedInstanceState: Bundle?) {
        val rv = requireView().findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.adapter = adapter
        adapter.setEmptyView(createEmptyView(rv, "暂无数据", R.mipmap.empty_data_for_family_schedule))
        // Load-more calls load with pageNum already advanced by the last successful response.
        adapter.loadMoreModule.setOnLoadMoreListener { load() }
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            // The row's serviceId is overwritten with this tab's argument before posting, on the
            // "全部" tab as well.
            item.serviceId = serviceId
            Bus.post("home_service_combo_list_click", item)
        }
    }

    override fun initData() {
        // One observer handles first load, refresh and load-more alike; pageNum tells them apart.
        mViewModel.mServicePackageList.observe(this) {
            parseState(it, { result ->
                if (pageNum == 1) adapter.setList(result.rows) else adapter.addData(result.rows)
                // E.g. total 23 with 10 per page: after the third page the adapter holds 23 rows,
                // which reaches total, so loadMoreEnd stops further loads; with fewer rows
                // loadMoreComplete allows the next one.
                pageNum++
                if (adapter.data.size >= result.total) adapter.loadMoreModule.loadMoreEnd()
                else adapter.loadMoreModule.loadMoreComplete()
            }, { e ->
                adapter.loadMoreModule.loadMoreFail()
                requireContext().toastyError(e.errorMsg)
            })
        }
        Bus.observe<Boolean>("home_service_list_refresh", this) {
            // pageNum is reset before load, so the response replaces the list instead of appending
            // to it.
            pageNum = 1
            load()
        }
    }

    override fun lazyLoadData() {
        load()
    }

    private fun load() {
        // The page size of 10 is fixed here and is the same for every page.
        val map = hashMapOf<String, Any>("pageNum" to pageNum, "pageSize" to 10)
        // "全部" lists the packages of every service.
        if (serviceName != "全部") map["serviceId"] = serviceId
        (activity as? HomeServiceActivity)?.getCurrentSelectedLocation()?.let {
            // Coordinates are sent only when the host is HomeServiceActivity and it has a selected
            // location; otherwise the query goes without them.
            map["latitude"] = it.latitude
            map["longitude"] = it.longitude
        }
        mViewModel.selectServicePackageList(map, false)
    }

    /**
     * LoadMoreModule provides the loadMoreModule that initView and the observer drive.
     */
    class Adapter : BaseQuickAdapter<HomeServicePackageListEntity.Row, BaseViewHolder>(R.layout.item_home_service_combo_layout),
        LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: HomeServicePackageListEntity.Row) {
            // Glide loads the package image into the rounded image view using the adapter's
            // context.
            Glide.with(context).load(item.serviceImage).into(holder.getView<QMUIRadiusImageView>(R.id.combo_icon))
            holder.setText(R.id.combo_name_tv, item.comboName)
                .setText(R.id.combo_content_tv, item.serviceName)
                .setText(R.id.reserved_count_tv, "已预约 " + item.orderSum)
                .setText(R.id.combo_cost_tv, item.cost)
                .setText(R.id.combo_cost_unit, "元")
                .setText(R.id.combo_type_tv, item.avgScore + "分")
        }
    }
}
