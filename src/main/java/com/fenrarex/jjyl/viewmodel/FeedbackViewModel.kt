/*
 * Wraps four feedback API calls, each handing a lambda that calls HttpRequestManger.apiService, a
 * target LiveData and the flag true to request. Results reach the UI only through the three public
 * LiveData fields, which observers watch instead of reading return values.
 */
package com.fenrarex.jjyl.viewmodel

import androidx.lifecycle.MutableLiveData
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.request
import com.torsavik.comment.state.ResultState
import com.fenrarex.jjyl.entity.FeedBackReplyEntity
import com.fenrarex.jjyl.entity.FeedbackListEntity
import com.fenrarex.jjyl.repository.request.HttpRequestManger
import okhttp3.MultipartBody

class FeedbackViewModel: BaseViewModel() {
    /**
     * Both feedback and replyFeedback target this field, so an observer cannot tell from a state
     * alone which of the two calls produced it.
     */
    val mFeedbackViewModel = MutableLiveData<ResultState<String>>()
    val mPageFeedbackViewModel = MutableLiveData<ResultState<FeedbackListEntity>>()
    val mFeedBackReplyViewModel = MutableLiveData<ResultState<FeedBackReplyEntity>>()

    /**
     * 问答评价
     */
    fun feedback(map: HashMap<String, Any>, file: List<MultipartBody.Part>) {
        request(
            { HttpRequestManger.apiService.feedback(map, file) },
            mFeedbackViewModel,
            true
        )
    }

    /**
     * 健康问答
     * @param userId 用户id
     */
    fun pageFeedback(userId: String, pageSize: Int, pageNum: Int) {
        // userId, pageSize and pageNum are forwarded as given, with no range or empty check here.
        request({
            HttpRequestManger.apiService.pageFeedback(userId, pageSize, pageNum)
        }, mPageFeedbackViewModel, true)
    }

    /**
     * 问答回复信息
     * @param feedbackId 问答id
     */
    fun pageReplyInfo(feedbackId: Int, pageSize: Int, pageNum: Int) {
        request({
            HttpRequestManger.apiService.pageReplyInfo(feedbackId, pageSize, pageNum)
        }, mFeedBackReplyViewModel, true)
    }

    /**
     * 回复问诊
     */
    fun replyFeedback(map: Map<String, Any>) {
        // Takes a read-only Map, unlike feedback's HashMap, yet writes into the same LiveData as
        // feedback.
        request(
            { HttpRequestManger.apiService.replyFeedback(map) },
            mFeedbackViewModel,
            true
        )
    }
}
