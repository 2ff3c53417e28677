/*
 * Shows the user's reward-points quest history as a paged list with pull-to-refresh and load-more.
 * getData asks the view model for page currentPage + 1, and the observer in createObserver
 * receives the result. On page 0 the result replaces the list; on later pages it is appended.
 * Either way, comparing the adapter's row count with the server total decides whether the refresh
 * layout reports more data. currentPage is shared by the refresh listener, which resets it, and by
 * the observer, which advances it after each successful response.
 */
package com.fenrarex.jjyl.ui.medical

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.RewardPointsQuestHistoryAdapter
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.createEmptyView
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.RewardPointsModel

class RewardPointsQuestHistoryActivity : BaseActivity<RewardPointsModel>() {


    private val adapter by lazy { RewardPointsQuestHistoryAdapter() }

    /**
     * Counts pages already loaded, so the next request is for page currentPage + 1 and the first
     * request is for page 1.
     */
    private var currentPage = 0
    private val pageSize = 20

    override fun layoutId(): Int {
        return R.layout.activity_reward_points_quest_history
    }

    override fun initView(savedInstanceState: Bundle?) {


        findViewById<RecyclerView>(R.id.rv).run {
            layoutManager = LinearLayoutManager(this@RewardPointsQuestHistoryActivity)
            adapter = this@RewardPointsQuestHistoryActivity.adapter


            this@RewardPointsQuestHistoryActivity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
                // Resetting to 0 makes the observer replace the list rather than append to it.
                currentPage = 0
                this@RewardPointsQuestHistoryActivity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
                getData()
            }

            this@RewardPointsQuestHistoryActivity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
                this@RewardPointsQuestHistoryActivity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
                getData()
            }


            // The empty view is inflated against the RecyclerView's parent, which is cast to
            // ViewGroup.
            this@RewardPointsQuestHistoryActivity.adapter.setEmptyView(
                this@RewardPointsQuestHistoryActivity.createEmptyView(parent as ViewGroup)
            )


        }
    }

    override fun initData() {
        getData()
    }

    override fun onViewClick() {
        setOnclickNoRepeat(
            findViewById<ImageView>(R.id.back),
            findViewById<TextView>(R.id.quest_type_choose_btn)
        ) {
            when (it.id) {
                R.id.back -> KtxActivityManger.finishCurrentActivity()
            }
        }


    }


    override fun createObserver() {
        mViewModel.mRewardPointsQuestHistory.observe(this) {
            parseState(it, {
                it?.let {
                    // Example with total 45 and pageSize 20: after page 1 there are 20 rows, and
                    // 20 < 45 keeps load-more available. After page 3 there are 45 rows, which is
                    // not less than 45, so the layout finishes with no more data.
                    if (currentPage == 0) {
                        adapter.setList(it.rows)
                        if (adapter.data.size < it!!.total) {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
                        } else
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefreshWithNoMoreData()
                    } else {
                        adapter.addData(it!!.rows)

                        if (adapter.data.size < it!!.total) {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(true)
                        } else
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                    }
                    //无论刷新还是加载都++
                    currentPage++
                }
            }, {
                toastyError(it.errorMsg)
                // currentPage is not advanced on failure, so the next pull or load asks for the
                // same page again.
                if (currentPage == 0) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                }
            })
        }
    }


    private fun getData() {
        // The user id is read from shared preferences and defaults to an empty string when it is
        // absent.
        mViewModel.getRewardPointsQuestHistory(getSpValue("NotSaveSpKey","userId",""), currentPage+1, pageSize)
    }
}
