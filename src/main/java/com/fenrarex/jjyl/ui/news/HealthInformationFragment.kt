/*
 * Shows one category of health information chosen by the "type" argument. Pages of 10 load on
 * first visibility through lazyLoadData and on load-more. pageNum is shared: query sends it, the
 * observer advances it after each page, and page 1 replaces the list. A tap opens the article
 * detail page or the video player and reports the view to the server.
 */
package com.fenrarex.jjyl.ui.news

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.toJson
import com.bellatix.activitymessenger.startActivity
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.HealthInformationAdapter
import com.fenrarex.jjyl.adapter.HealthInformationMediaAdapter
import com.fenrarex.jjyl.base.BaseFragment
import com.fenrarex.jjyl.entity.ArticleEntity
import com.fenrarex.jjyl.ui.SimpleMediaPlayerActivity
import com.fenrarex.jjyl.util.createEmptyView
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.HealthInformationViewModel
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * One paged list of health information. Types 0 (头条) and 1 (讲座) are articles, 2 (操作讲解) and
 * 3 (老年大学) are videos.
 */
class HealthInformationFragment : BaseFragment<HealthInformationViewModel>() {
    /**
     * Read from the arguments newInstance sets. requireArguments throws if the fragment was
     * created without them.
     */
    private val type by lazy { requireArguments().getInt("type") }
    private var pageNum = 1
    /**
     * Chosen once from type: types below 2 get the article adapter, all others the media adapter.
     */
    private val adapter: BaseQuickAdapter<ArticleEntity.Row, BaseViewHolder> by lazy {
        if (type < 2) HealthInformationAdapter() else HealthInformationMediaAdapter()
    }

    companion object {
        fun newInstance(type: Int): Fragment =
            HealthInformationFragment().apply { arguments = bundleOf("type" to type) }
    }

    override fun layoutId() = R.layout.fragment_health_information

    override fun initView(savedInstanceState: Bundle?) {
        val rv = requireView().findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.adapter = adapter
        adapter.setEmptyView(createEmptyView(rv, "暂无数据", R.mipmap.empty_data_for_msg))
        // Each load-more request uses the pageNum the observer left after the previous success.
        adapter.loadMoreModule.setOnLoadMoreListener { query() }
    }

    /**
     * Left empty so the first request waits for lazyLoadData.
     */
    override fun initData() {}

    override fun lazyLoadData() {
        query()
    }

    private fun query() {
        // Page size is fixed at 10, and type is sent as received.
        val body = hashMapOf<String, Any>("pageNum" to pageNum, "pageSize" to 10, "type" to type)
        // Sends the map as a JSON body. The second argument is true only when requesting page 1.
        mViewModel.queryInformationList(
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), body.toJson()),
            pageNum == 1
        )
    }

    override fun onViewClick() {
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            if (type < 2) {
                startActivity<HealthInformationDetailActivity>("title" to item.title, "url" to item.url, "voiceUrl" to item.voiceUrl)
                // Articles report a knowledge click for the signed-in user; videos report a
                // playback for the item's id.
                mViewModel.healthKnowledgeClick(getSpValue("NotSaveSpKey", "userId", ""))
            } else {
                startActivity<SimpleMediaPlayerActivity>("url" to item.url, "title" to item.title)
                mViewModel.addHealthVideoPlayback(item.id)
            }
        }
    }

    override fun createObserver() {
        mViewModel.mQueryInformationListModel.observe(this) {
            parseState(it, { result ->
                if (pageNum == 1) adapter.setList(result.rows) else adapter.addData(result.rows)
                // With a total of 25, page 3 brings the list to 25 rows and loadMoreEnd stops
                // further loading.
                pageNum++
                if (adapter.data.size >= result.total) adapter.loadMoreModule.loadMoreEnd()
                else adapter.loadMoreModule.loadMoreComplete()
            }, { e ->
                adapter.loadMoreModule.loadMoreFail()
                requireContext().toastyError(e.errorMsg)
            })
        }
    }
}
