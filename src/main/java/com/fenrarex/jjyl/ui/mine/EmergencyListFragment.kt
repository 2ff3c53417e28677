/*
 * Shows a paged list of risk events for one user: the relative passed in the arguments, or else
 * the stored user id. lazyLoadData requests the first page and observes the view model's result,
 * onLazyAfterView wires up the list, load-more and item clicks, and getListSuccess fills the
 * adapter. currentPage is shared by all three request paths: it counts pages already loaded, so
 * each request asks for currentPage + 1.
 */
package com.fenrarex.jjyl.ui.mine

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.jeremyliao.liveeventbus.LiveEventBus
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.EmergencyListAdapter
import com.fenrarex.jjyl.base.BaseFragment
import com.fenrarex.jjyl.entity.RiskEventListEntity
import com.fenrarex.jjyl.entity.relatives.RelativesInfoEntity
import com.fenrarex.jjyl.util.createEmptyView
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.MsgViewModel
import kotlinx.android.synthetic.main.fragment_emergency_list.*

class EmergencyListFragment : BaseFragment<MsgViewModel>() {

    // Counts pages received, not pages requested; only getListSuccess increments it, so a failed
    // request is retried with the same page number.
    private var currentPage = 0
    private val pageSize = 20
    private val relative by lazy { requireArguments().getParcelable<RelativesInfoEntity>("relative") }

    val adapter by lazy { EmergencyListAdapter() }

    companion object {
        fun newInstance(entity: RelativesInfoEntity? = null): EmergencyListFragment {
            return EmergencyListFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("relative", entity)
                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun layoutId(): Int = R.layout.fragment_emergency_list

    override fun initImmersionBar() {
    }

    override fun lazyLoadData() {
        // A null relative or a blank relative userId falls back to the "userId" value stored under
        // "NotSaveSpKey".
        val userId = if (relative?.userId?.isNotBlank() == true) {
            relative!!.userId
        } else {
            getSpValue("NotSaveSpKey", "userId", "")
        }
        mViewModel.selectRiskEventListByUserId(userId, currentPage + 1, pageSize, null)
        mViewModel.mRiskEvent.observe(this) {
            parseState(it, { response ->
                getListSuccess(response)
            }, { error ->
                adapter.loadMoreModule.loadMoreFail()
                // Error code 100 also opens PersonalInfoActivity after the toast; every other
                // error only shows the toast.
                if (error.errCode == 100) {
                    requireContext().toastyError(error.errorMsg)
                    activity?.let { act ->
                        act.startActivity(Intent(act, PersonalInfoActivity::class.java).putExtras())
                    }
                } else requireContext().toastyError(error.errorMsg)
            })
        }
        LiveEventBus.get("refreshEmergencyList", Any::class.java).observe(this, Observer {
            // Resetting to 0 makes getListSuccess treat the next response as page 1, so the list
            // is replaced rather than appended to.
            currentPage = 0
            val userId = if (relative?.userId?.isNotBlank() == true) {
                relative!!.userId
            } else {
                getSpValue("NotSaveSpKey", "userId", "")
            }
            mViewModel.selectRiskEventListByUserId(userId, currentPage + 1, pageSize, null)
        })
    }

    override fun initData() {
    }


    override fun onLazyAfterView() {
        super.onLazyAfterView()
        rv.layoutManager = LinearLayoutManager(activity)
        rv.adapter = adapter
        adapter.loadMoreModule.setOnLoadMoreListener {
            val userId = if (relative?.userId?.isNotBlank() == true) {
                relative!!.userId
            } else {
                getSpValue("NotSaveSpKey", "userId", "")
            }
            mViewModel.selectRiskEventListByUserId(userId, currentPage + 1, pageSize, null)
        }
        adapter.setEmptyView(createEmptyView(rv, "暂无消息", R.mipmap.empty_data_for_msg))
        adapter.setOnItemClickListener { _, _, i ->
            val intent = Intent(context, EmergencyHandleActivity::class.java)
            intent.putExtra("data", adapter.data[i])
            // The relative is passed on unchanged and may be null when the list belongs to the
            // stored user.
            intent.putExtra("relative", relative)
            startActivity(intent)
        }
    }


    fun getListSuccess(data: RiskEventListEntity) {
        // The first page replaces the list, later pages are appended
        if (++currentPage == 1) {
            adapter.setList(data.rows)
        } else {
            adapter.addData(data.rows)
        }
        adapter.notifyDataSetChanged()

        // With pageSize 20 and total 45, after page 2 we have 40 < 45, so loading continues; after
        // page 3 we have 60 >= 45, so load-more ends.
        if (currentPage * pageSize < data.total) {
            adapter.loadMoreModule.loadMoreComplete()
        } else {
            adapter.loadMoreModule.loadMoreEnd()
        }
    }

    override fun onViewClick() {
    }
}
