/*
 * Lists the signed-in user's feedback 10 per page, with pull-to-refresh and load-more. Tapping an
 * item opens a bottom dialog that shows its replies and lets the user send one. currentPageNum
 * links request and result: refresh() resets it to 1, loadData sends it, and the observer advances
 * it after each page. So page 1 replaces the list and later pages append. A successful reply
 * clears the input, reloads the replies and refreshes the list.
 */
package com.fenrarex.jjyl.ui.mine

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsavik.comment.dialog.AlertDialog
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.util.toast
import com.bellatix.activitymessenger.startActivityForResult
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.FeedbackListAdapter
import com.fenrarex.jjyl.adapter.FeedbackReplyAdapter
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.createEmptyView
import com.fenrarex.jjyl.util.toastyWarning
import com.fenrarex.jjyl.viewmodel.FeedbackViewModel
import kotlinx.android.synthetic.main.activity_feed_back_list.*

/**
 * 我的反馈：列表，点开看回复并回复
 */
class FeedBackListActivity : BaseActivity<FeedbackViewModel>() {
    private val adapter by lazy { FeedbackListAdapter() }
    private val replyAdapter by lazy { FeedbackReplyAdapter() }
    // Rebuilt on every item tap. The send button and the reply observer reach the dialog's views
    // through it.
    private var mReplyDialog: AlertDialog? = null
    // Id of the item whose dialog was opened last. The send action and the reply reload both use
    // it.
    private var feedbackId = 0
    private var currentPageNum = 1
    private val PAGE_SIZE = 10

    override fun layoutId() = R.layout.activity_feed_back_list

    override fun initView(savedInstanceState: Bundle?) {
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        adapter.setEmptyView(createEmptyView(rv, "暂无反馈"))
    }

    override fun initData() {
        refreshLayout.setOnRefreshListener { refresh() }
        refreshLayout.setOnLoadMoreListener { loadData() }
        loadData()
    }

    override fun onViewClick() {
        setOnclickNoRepeat(back, write_feedback) {
            when (it.id) {
                R.id.back -> KtxActivityManger.finishCurrentActivity()
                // A non-null result from the feedback form restarts the list from page 1.
                R.id.write_feedback -> startActivityForResult<FeedbackActivity> { result ->
                    if (result != null) refresh()
                }
            }
        }
        adapter.setOnItemClickListener { _, _, position ->
            feedbackId = adapter.data[position].id.toInt()
            // Clears the previous item's replies so they do not appear while this item's replies
            // load.
            replyAdapter.setList(null)
            mReplyDialog = AlertDialog.Builder(this)
                .setContentView(R.layout.dialog_feedback_reply_layout)
                .setOnClickListener(R.id.close, View.OnClickListener { mReplyDialog?.dismiss() })
                .setOnClickListener(R.id.send_btn, View.OnClickListener {
                    val content = mReplyDialog!!.findViewById<EditText>(R.id.reply_et).text.toString()
                    if (content.isBlank()) {
                        toastyWarning("请输入回复内容")
                    } else {
                        mViewModel.replyFeedback(
                            mapOf(
                                "userId" to getSpValue("NotSaveSpKey", "userId", ""),
                                "feedbackId" to feedbackId,
                                "replyContent" to content
                            )
                        )
                    }
                })
                .fullWidth().formBottom(true).show()
            // The reply list lives in the dialog's content, so it can be looked up only after
            // show().
            mReplyDialog!!.findViewById<RecyclerView>(R.id.reply_rv).apply {
                layoutManager = LinearLayoutManager(this@FeedBackListActivity)
                adapter = replyAdapter
            }
            // The result fills replyAdapter through mFeedBackReplyViewModel.
            mViewModel.pageReplyInfo(feedbackId, 100, 1)
        }
    }

    override fun createObserver() {
        mViewModel.mPageFeedbackViewModel.observe(this) {
            parseState(it, { page ->
                if (currentPageNum == 1) {
                    refreshLayout.finishRefresh()
                    adapter.setList(page.rows)
                } else {
                    adapter.addData(page.rows)
                }
                // Compares loaded rows with the server total. With a total of 23, 20 rows after
                // two pages still allow load-more; after page 3 all 23 are loaded and the footer
                // shows no more data.
                if (adapter.data.size < page.total.toInt()) refreshLayout.finishLoadMore(true) else refreshLayout.finishLoadMoreWithNoMoreData()
                // Advanced only on success, so after a failure the same page is requested again.
                currentPageNum++
            }, { e ->
                refreshLayout.finishRefresh(false)
                refreshLayout.finishLoadMore(false)
                toast(e.errorMsg)
            })
        }
        mViewModel.mFeedBackReplyViewModel.observe(this) {
            parseState(it, { page -> replyAdapter.setList(page.rows) }, { e -> toast(e.errorMsg) })
        }
        mViewModel.mFeedbackViewModel.observe(this) {
            parseState(it, { msg ->
                toast(msg)
                mReplyDialog?.findViewById<EditText>(R.id.reply_et)?.setText("")
                mViewModel.pageReplyInfo(feedbackId, 100, 1)
                // Restarts the list from page 1 after the reply succeeds.
                refresh()
            }, { e -> toast(e.errorMsg) })
        }
    }

    private fun refresh() {
        currentPageNum = 1
        // Turns load-more back on for the new pass from page 1.
        refreshLayout.setEnableLoadMore(true)
        loadData()
    }

    private fun loadData() {
        mViewModel.pageFeedback(getSpValue("NotSaveSpKey", "userId", ""), PAGE_SIZE, currentPageNum)
    }
}
