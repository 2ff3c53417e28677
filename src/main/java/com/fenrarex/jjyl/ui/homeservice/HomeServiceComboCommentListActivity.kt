/*
 * Shows a paged list of comments for one combo, identified by the comboId extra, with
 * pull-to-refresh, load-more and a filter popup. Every fetch goes through requestData, which asks
 * the view model for page pageNum + 1. Results come back through the mOrderCommentList observer
 * set up in initData, which increments pageNum and then either replaces or appends rows. Refresh,
 * load-more and the popup all share pageNum and currentState, so each path that starts over sets
 * pageNum to 0 before requesting. The title text opens the popup, and the back image finishes the
 * activity.
 */
package com.fenrarex.jjyl.ui.homeservice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.clickNoRepeat
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.HomeServiceComboCommentAdapter
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.HomeServiceViewModel
import java.util.HashMap

class HomeServiceComboCommentListActivity : BaseActivity<HomeServiceViewModel>() {


    /**
     * A missing extra yields -1, which initData treats as invalid.
     */
    private val comboId by lazy {
        intent.getIntExtra("comboId", -1)
    }

    /**
     * Sent as state in every request. It stays null until the popup's all option sets it to 1.
     */
    private var currentState: Int? = null

    private val adapter by lazy {
        HomeServiceComboCommentAdapter()
    }


    /**
     * Count of pages already loaded. At 0 the next success replaces the list. It only grows on
     * success, so a failed load-more asks for the same page again.
     */
    var pageNum = 0
    var pageSize = 10

    override fun layoutId(): Int {
        return R.layout.activity_home_service_combo_comment_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv).adapter = adapter
        adapter.setEmptyView(R.layout.empty_data_layout)

    }

    override fun initData() {
        // With a negative id no listeners are set and nothing is requested, but the observer below
        // is still registered.
        if (comboId < 0) {
            toastyError("数据异常,无法获取相关数据")
        }

        if (comboId >= 0) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
                // Resetting here makes the request ask for page 1, so the success branch replaces
                // the rows rather than appending them.
                pageNum = 0
                requestData(currentState)
            }

            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
                requestData(currentState)
            }
            requestData(currentState)
        }


        mViewModel.mOrderCommentList.observe(this) {
            parseState(it, { entity ->
                run {
                    // Trace: the first request sends pageNum 1, and success raises pageNum to 1,
                    // so the list is replaced. The next load-more sends 2, and success raises
                    // pageNum to 2, so rows are appended.
                    pageNum++
                    if (pageNum > 1) {
                        adapter.addData(entity.rows)
                        adapter.notifyDataSetChanged()

                        // A short page is taken as the last one and turns off further load-more;
                        // for example, 7 rows with pageSize 10.
                        if (entity.rows.size < pageSize) {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                        } else {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(true)
                        }
                    } else {
                        adapter.setList(entity.rows)
                        adapter.notifyDataSetChanged()
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
                    }

                }
            }, { error ->

                toastyError(error.errorMsg)

                // A nonzero pageNum means a page is already shown, so only the load-more fails.
                // Otherwise the first page failed, and the list is emptied so the empty view
                // appears.
                if (pageNum != 0) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                    adapter.data.clear()
                    adapter.notifyDataSetChanged()
                }
            })
        }
    }

    /**
     * @param state comment filter: null shows only comments with content, 1 shows all comments
     */
    private fun requestData(state: Int? = null) {
        val hashMap: HashMap<String, Any> = hashMapOf()
        // The server pages start at 1, while pageNum counts the pages already loaded, hence the +
        // 1.
        hashMap["pageNum"] = pageNum + 1
        hashMap["pageSize"] = pageSize
        hashMap["id"] = comboId
        state?.let {
            hashMap["state"] = it
        }
        mViewModel.getHomeServiceComboCommentList(hashMap)
    }

    override fun onViewClick() {
        val viewOnClickArr = arrayOf(
            findViewById<ImageView>(R.id.back),
            findViewById<TextView>(R.id.current_state_tv)
        )

        setOnclickNoRepeat(*viewOnClickArr) {
            when (it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }
                R.id.current_state_tv -> {
                    showPopup()
                }
            }
        }
    }

    private fun showPopup() {
        var popupView: View? = null
        popupView =
            LayoutInflater.from(this).inflate(
                R.layout.popup_window_select_home_service_combo_comment_state,
                null
            )


        val window = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.isOutsideTouchable = true

        // Highlights the option that matches the current filter. Any non-null state counts as the
        // all option.
        if (currentState == null) {
            popupView.findViewById<TextView>(R.id.only_value_tv).setTextColor(resources.getColor(R.color.colorPrimary))
            popupView.findViewById<TextView>(R.id.all_tv).setTextColor(resources.getColor(R.color.text_color_second))
        }

        if (currentState != null) {
            popupView.findViewById<TextView>(R.id.only_value_tv).setTextColor(resources.getColor(R.color.text_color_second))
            popupView.findViewById<TextView>(R.id.all_tv).setTextColor(resources.getColor(R.color.colorPrimary))
        }

        popupView.findViewById<TextView>(R.id.only_value_tv).clickNoRepeat {
            // Each option resets paging and refetches from page 1 before closing the popup.
            currentState = null
            pageNum = 0
            requestData(currentState)
            findViewById<TextView>(R.id.current_state_tv).text = "仅显示有内容的评价"
            window.dismiss()
        }

        popupView.findViewById<TextView>(R.id.all_tv).clickNoRepeat {
            currentState = 1
            pageNum = 0
            requestData(currentState)
            findViewById<TextView>(R.id.current_state_tv).text = "显示全部评价"
            window.dismiss()
        }

        window.showAsDropDown(findViewById<FrameLayout>(R.id.title_layout))
    }
}
