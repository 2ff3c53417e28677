package com.fenrarex.jjyl.ui.mine

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.jeremyliao.liveeventbus.LiveEventBus
import com.bellatix.activitymessenger.ActivityMessenger
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.SystemNotificationAdapter
import com.fenrarex.jjyl.base.BaseFragment
import com.fenrarex.jjyl.ui.relatives.RelativeApplyConfirmActivity
import com.fenrarex.jjyl.util.createEmptyView
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.MsgViewModel
import kotlinx.android.synthetic.main.fragment_system_notification.*

class SystemNotificationFragment : BaseFragment<MsgViewModel>() {

    private var currentPage = 0
    private val pageSize = 20

    private val adapter: SystemNotificationAdapter by lazy { SystemNotificationAdapter() }

    companion object {
        fun newInstance(): SystemNotificationFragment {
            return SystemNotificationFragment()
        }
    }

    override fun layoutId(): Int {
        return R.layout.fragment_system_notification
    }

    override fun initImmersionBar() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        refreshLayout.setOnRefreshListener {
            currentPage = 0
            getSystemNotifications()
        }
        refreshLayout.setOnLoadMoreListener {
            getSystemNotifications()
        }
        rv.layoutManager = LinearLayoutManager(requireActivity())
        rv.adapter = adapter
        adapter.setEmptyView(createEmptyView(rv, "暂无消息", R.mipmap.empty_data_for_msg))
    }

    override fun initData() {
        getSystemNotifications()
    }

    override fun lazyLoadData() {

    }

    override fun onViewClick() {
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.data[position]
            if (item.isRead == 0) {
                item.isRead = 1
                adapter.notifyItemChanged(position)
                mViewModel.readSystemNotification(hashMapOf("id" to item.id))
                if (adapter.data.none { it.isRead == 0 }) {
                    // 红点消失
                    LiveEventBus.get("system_notification_unread_dismiss", Int::class.javaObjectType).post(0)
                }
            }
            when (item.type) {
                0, 1 -> {
                    if (item.handleType == 0) {
                        ActivityMessenger.startActivityForResult<RelativeApplyConfirmActivity>(
                            this,
                            "record" to item,
                            "type" to item.type
                        ) {
                            if (it != null) {
                                currentPage = 0
                                getSystemNotifications()
                            }
                        }
                    }
                }
            }
        }
    }

    override fun createObserver() {
        mViewModel.mSystemNotifications.observe(this, Observer { resultState ->
            parseState(resultState, {
                currentPage++
                if (it.records.size < pageSize) {
                    refreshLayout.finishRefreshWithNoMoreData()
                    refreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    refreshLayout.finishRefresh(true)
                    refreshLayout.finishLoadMore(true)
                }
                if (currentPage == 1) {
                    adapter.setList(it.records)
                } else {
                    adapter.addData(it.records)
                }
                for (item in adapter.data) {
                    if (item.isRead == 0) {
                        // 底部菜单红点显示
                        LiveEventBus.get("system_notification_unread_show", Int::class.javaObjectType).post(0)
                        break
                    }
                }

            }, {
                refreshLayout.finishLoadMore(false)
                refreshLayout.finishRefresh(false)
                requireContext().toastyError(it.errorMsg)
            })
        })
    }

    private fun getSystemNotifications() {
        mViewModel.getSystemNotifications(getSpValue("NotSaveSpKey", "userId", ""), currentPage + 1, pageSize)
    }
}
