/*
 * Pages through device emergency records in a pull-to-refresh list. initData builds a query from
 * the stored user id, the page number and the page size, adds deviceSn when the "deviceSN"
 * argument is non-blank, and asks the view model. createObserver receives each page, advances
 * currentPage, and either replaces or appends the adapter's data. Refresh resets currentPage to 0
 * before loading, while load-more reuses the current value.
 */
package com.fenrarex.jjyl.ui.device

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseFragment
import com.fenrarex.jjyl.util.createEmptyView
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.DeviceViewModel
import kotlinx.android.synthetic.main.fragment_system_notification.*

class DevicesEmergencyListFragment : BaseFragment<DeviceViewModel>() {
    override fun layoutId() = R.layout.fragment_system_notification
    override fun initImmersionBar() {

    }
    companion object {
        fun newInstance(): DevicesEmergencyListFragment {
            return DevicesEmergencyListFragment()
        }
    }

    private val deviceSN: String? by lazy {
        arguments?.getString("deviceSN");
    }

    // Counts pages already loaded, and requests ask for currentPage + 1, so they are one-based.
    var currentPage = 0;
    val pageSize = 20;
    val adapter by lazy { DevicesEmergencyAdapter() };

    override fun initView(savedInstanceState: Bundle?) {
        refreshLayout.setOnRefreshListener {
            // Resetting to 0 makes the next response count as page 1, so it replaces the list
            // rather than appending.
            currentPage = 0;
            initData();
        }
        refreshLayout.setOnLoadMoreListener {
            initData();
        }
        rv.layoutManager = LinearLayoutManager(requireActivity());
        rv.adapter = adapter;
        adapter.setEmptyView(createEmptyView(rv, "暂无消息", R.mipmap.empty_data_for_msg))
    }

    override fun lazyLoadData() {

    }

    override fun initData() {
        val map = HashMap<String, Any>();
        // The two branches send the same fields, except that deviceSn is omitted when no serial
        // number was passed.
        if (deviceSN.isNullOrBlank()) {
            map["userId"] = getSpValue("NotSaveSpKey", "userId", "");
            map["pageNum"] = currentPage + 1;
            map["pageSize"] = pageSize;
            mViewModel.getDeviceEmergencyList(map);
        } else {
            map["deviceSn"] = deviceSN!!;
            map["userId"] = getSpValue("NotSaveSpKey", "userId", "");
            map["pageNum"] = currentPage + 1;
            map["pageSize"] = pageSize;
            mViewModel.getDeviceEmergencyList(map);
        }

    }

    override fun createObserver() {
        mViewModel.mDeviceEmergencyList.observe(this, {
            parseState(it, {
                currentPage++;
                // A short page, such as 7 of 20, ends paging. A full page of exactly 20 keeps
                // load-more enabled even if nothing follows.
                if (it.size < pageSize) {
                    refreshLayout.finishRefreshWithNoMoreData();
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadMore(true);
                }
                // currentPage was just incremented, so after a refresh it goes from 0 to 1 and
                // setList replaces the old rows.
                if (currentPage == 1) {
                    adapter.setList(it);
                } else {
                    adapter.addData(it);
                }
            }, {
                // On failure currentPage is left unchanged, so the next attempt requests the same
                // page.
                refreshLayout.finishLoadMore(false);
                refreshLayout.finishRefresh(false);
                requireContext().toastyError(it.errorMsg)
            })
        })
    }

    override fun onViewClick() {

    }
}
