/*
 * Shows a paged list of the user's sign-agreement history and reacts to per-row button taps.
 * loadData asks MedicalCareViewModel for one page keyed by the stored userId. The
 * mSignAgreementHistory observer either replaces the list (page 1) or appends to it, then advances
 * currentPageNum so the next load-more fetches the following page. Pull-to-refresh and a
 * successful cancel both reset currentPageNum to 1 and reload, so currentPageNum is the state
 * shared by the listeners, the observers and loadData.
 */
package com.fenrarex.jjyl.ui.medical

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.util.toast
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.DoctorSignAgreementHistoryAdapter
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.medicalcare.SignAgreementHistoryEntity
import com.fenrarex.jjyl.util.createEmptyView
import com.fenrarex.jjyl.viewmodel.MedicalCareViewModel
import kotlinx.android.synthetic.main.activity_doctor_sign_agreement_history.*

class DoctorSignAgreementHistoryActivity: BaseActivity<MedicalCareViewModel>() {
    private val adapter:DoctorSignAgreementHistoryAdapter by lazy {
        DoctorSignAgreementHistoryAdapter()
    }
    // The page the next request will fetch; it only advances after a successful response, so after
    // a failure the same page is requested again.
    internal var currentPageNum = 1
    val PAGE_SIZE = 10
    override fun layoutId() = R.layout.activity_doctor_sign_agreement_history

    override fun initView(savedInstanceState: Bundle?) {
        rv.layoutManager = LinearLayoutManager(applicationContext)
        rv.adapter = adapter

        // The empty view's button opens DoctorServiceActivity and closes this screen.
        adapter.setEmptyView(
            createEmptyView(
                this,
                rv,
                "暂无记录",
                R.mipmap.empty_data_for_feed_back,
                "去签约"
            ) {
                startActivity(Intent(this, DoctorServiceActivity::class.java).putExtras())
                KtxActivityManger.finishCurrentActivity()
            }
        )
    }

    override fun initData() {
        adapter.setCallBack(object :DoctorSignAgreementHistoryAdapter.BtnClick{
            override fun onBottomClick(item: SignAgreementHistoryEntity.Row) {
                // States 1 and 3 cancel the row's agreement, while 2 and 4 open
                // DoctorServiceActivity and finish this screen; any other value does nothing.
                when(item.stateType){
                    1 -> {
                        mViewModel.cancelSignAgreement(getSpValue("NotSaveSpKey", "userId", ""), item.id)

                    }
                    3 -> {
                        mViewModel.cancelSignAgreement(getSpValue("NotSaveSpKey", "userId", ""), item.id)

                    }
                    2 -> {
                        startActivity(Intent(this@DoctorSignAgreementHistoryActivity, DoctorServiceActivity::class.java).putExtras())
                        KtxActivityManger.finishCurrentActivity()

                    }
                    4 -> {
                        startActivity(Intent(this@DoctorSignAgreementHistoryActivity, DoctorServiceActivity::class.java).putExtras())
                        KtxActivityManger.finishCurrentActivity()

                    }
                    else -> {

                    }
                }
            }

        })

        refreshLayout.apply {
            setOnRefreshListener {
                currentPageNum = 1
                loadData(currentPageNum)
                // Turns load-more back on, since finishLoadMoreWithNoMoreData may have switched it
                // off after an earlier short page.
                refreshLayout.setEnableLoadMore(true)
            }
            // Uses currentPageNum as already advanced by the last success, so after page 1 loads
            // this requests page 2.
            setOnLoadMoreListener { loadData(currentPageNum) }
        }

        loadData(currentPageNum)

        mViewModel.mSignAgreementHistory.observe(this){
            parseState(it,{
                // Page 1 replaces the whole list instead of appending, so a refresh drops stale
                // rows.
                if (currentPageNum == 1){
                    refreshLayout.finishRefresh()
                    adapter.setList(it.rows)
                }else{
                    // A short page ends paging: with PAGE_SIZE 10, a page of 7 rows marks no more
                    // data, while 10 rows keeps load-more open.
                    if (it.rows.size < PAGE_SIZE || it.rows.isEmpty()){
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    }else{
                        refreshLayout.finishLoadMore(true)
                    }
                    adapter.addData(it.rows)
                }
                currentPageNum++

            },{
                // Stops the indicator for the request in flight, judged by currentPageNum, which a
                // failure leaves unchanged.
                if (currentPageNum == 1) {
                    refreshLayout.finishRefresh(false)
                } else {
                    refreshLayout.finishLoadMore(false)
                }
                toast(it.errorMsg)
            })
        }

        mViewModel.mCancelSignAgreement.observe(this){
            parseState(it,{
                toast("取消续约成功")
                // Reloads from page 1 so the list shows the cancelled agreement's new state.
                currentPageNum = 1
                loadData(currentPageNum)
                refreshLayout.setEnableLoadMore(true)

            },{
                toast(it.errorMsg)
            })
        }

    }



    /**
     * 防止重复点击事件 这里可以是一个View 也可以是一组
     */
    override fun onViewClick() {
        setOnclickNoRepeat(back) {
            when (it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }
            }
        }

    }

    /**
     * 加载数据
     */
    internal fun loadData(pageNum:Int){
        // The userId comes from the same stored key that the cancel calls use.
        mViewModel.getSignAgreementHistory(getSpValue("NotSaveSpKey", "userId", ""), pageNum, PAGE_SIZE)
    }
}
