package com.fenrarex.jjyl.ui.medical

import android.os.Bundle
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.util.toast
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.HealthCheckReserveHistoryAdapter
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.medicalcare.HealthCheckReserveHistoryEntity
import com.fenrarex.jjyl.ui.dialog.ConfirmDialog
import com.fenrarex.jjyl.ui.dialog.HealthCheckTipsDialog
import com.fenrarex.jjyl.viewmodel.MedicalCareViewModel
import kotlinx.android.synthetic.main.activity_health_check_reserve_history.*

/*
*    类名：我的体检预约记录页面
*/
class HealthCheckReserveHistoryActivity:BaseActivity<MedicalCareViewModel>() {

    // Created on first access and reused for the activity's lifetime, so each page of results is
    // appended to the same list.
    private val adapter: HealthCheckReserveHistoryAdapter by lazy {
        HealthCheckReserveHistoryAdapter()
    }

    // Holds the next page to request; it goes up by one only after a page loads successfully, so a
    // failed load asks for the same page again.
    var currentPageNum = 1
    // Sent as the page size of each request and compared with the returned row count to decide
    // whether more pages may exist.
    val PAGE_SIZE = 10

    override fun initView(savedInstanceState: Bundle?) {
        rv.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(applicationContext)
        rv.adapter= adapter
        // The adapter calls back here when a row's cancel action is used; cancelling goes through
        // a confirmation dialog first.
        adapter.setCallBack(object :HealthCheckReserveHistoryAdapter.BtnClick{
            override fun onCancel(item: HealthCheckReserveHistoryEntity.Row) {
                ConfirmDialog.newInstance(
                    "是否取消预约!",
                    "取消预约之后您需要重新排队",
                    "确定",
                    "返回"
                )
                    .setCustomCallback { i, _ ->
                        // 1 = confirm button
                        if (i==1){
                            // Passes the stored user id, or an empty string if none is stored,
                            // along with the row's id.
                            mViewModel.cancelHealthCheckReserve(getSpValue("NotSaveSpKey","userId", ""), item.id)
                        }

                    }
                    .show(supportFragmentManager, "取消体检预约的确定弹窗")
            }

        })
        // The tips dialog opens every time the view is set up.
        HealthCheckTipsDialog.newInstance().show(supportFragmentManager,"")
    }

    override fun initData() {
        // Pull-to-refresh restarts from page 1 and turns load-more back on, which a short last
        // page may have turned off.
        refreshLayout.setOnRefreshListener {
            currentPageNum=1
            refreshLayout.setEnableLoadMore(true)
            loadData(currentPageNum)
        }
        refreshLayout.setOnLoadMoreListener {
            loadData(currentPageNum)
        }
        loadData(currentPageNum)
        mViewModel.mHealthCheckReserveHistory.observe(this) {
            parseState(it, {
                // Page 1 replaces the whole list; later pages append. For example, after page 1
                // the counter is 2, and if page 2 returns 7 rows (fewer than 10) loading more
                // stops.
                if (currentPageNum==1){
                    refreshLayout.finishRefresh()
                    adapter.setList(it.rows)
                }else{
                    if (it.rows.size>=PAGE_SIZE&&it.rows.isNotEmpty()){
                        refreshLayout.finishLoadMore(true)
                    }else{
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    }
                    adapter.addData(it.rows)
                }
                currentPageNum++
            },{
                // The counter is not increased here, so the same page is requested on retry.
                if (currentPageNum==1){
                    refreshLayout.finishRefresh(false)
                }else{
                    refreshLayout.finishLoadMore(false)
                }
                toast(it.errorMsg)
            })
        }
        mViewModel.mCancelHealthCheckReserve.observe(this) {
            parseState(it, {
                toast("体检预约取消成功")
                // After a cancel succeeds, the list reloads from page 1 so that it shows the
                // server's current records.
                currentPageNum=1
                refreshLayout.setEnableLoadMore(true)
                loadData(currentPageNum)

            },{
                toast(it.errorMsg)

            })
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_health_check_reserve_history
    }

    override fun onViewClick() {
        setOnclickNoRepeat(back) {
            if (it.id==R.id.back){
                KtxActivityManger.finishCurrentActivity()
            }
        }
    }

    fun loadData(pageNum:Int){
        // The user id is read from storage on each call, not cached.
        mViewModel.getHealthCheckReserveHistory(getSpValue("NotSaveSpKey","userId", ""),pageNum,PAGE_SIZE)
    }

}
