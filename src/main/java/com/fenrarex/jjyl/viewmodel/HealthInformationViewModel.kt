/*
 * Requests health article lists and records article clicks or video plays, handing each API lambda
 * and a LiveData to request. The list call lets the caller choose the loading flag, while the two
 * counting calls share one String LiveData and leave that flag at request's default.
 */
package com.fenrarex.jjyl.viewmodel

import androidx.lifecycle.MutableLiveData
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.request
import com.torsavik.comment.state.ResultState
import com.fenrarex.jjyl.entity.ArticleEntity
import com.fenrarex.jjyl.repository.request.HttpRequestManger
import okhttp3.RequestBody

class HealthInformationViewModel: BaseViewModel() {
    val mQueryInformationListModel = MutableLiveData<ResultState<ArticleEntity>>()
    /**
     * Both healthKnowledgeClick and addHealthVideoPlayback target this field, so its states mix
     * article click and video playback results.
     */
    val mHealthKnowledgeClickModel = MutableLiveData<ResultState<String>>()

    /**
     * 查询科普信息
     */
    fun queryInformationList(body: RequestBody, isLoading: Boolean) {
        request({
            HttpRequestManger.apiService.queryInformationList(body)
        }, mQueryInformationListModel, isLoading)
    }

    /**
     * 科普信息添加点击量
     */
    fun healthKnowledgeClick(id: String) {
        request({
            HttpRequestManger.apiService.healthKnowledgeClick(id)
        }, mHealthKnowledgeClickModel)
    }

    /**
     * 视频科普添加播放量
     * @param videoId 科普视频id
     */
    fun addHealthVideoPlayback(videoId: Long) {
        request({
            HttpRequestManger.apiService.addHealthVideoPlayback(videoId)
        }, mHealthKnowledgeClickModel)
    }
}
