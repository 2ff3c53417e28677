/*
 * Offers two searches, one for food and one for drugs, each sending a RequestBody the caller has
 * already built to the API service through request. Each search writes its ResultState into its
 * own LiveData, mFindByQuery or mSearchDrug, which the screen observes.
 */
package com.fenrarex.jjyl.viewmodel

import androidx.lifecycle.MutableLiveData
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.request
import com.torsavik.comment.state.ResultState
import com.fenrarex.jjyl.entity.DietCategoryDetailEntity
import com.fenrarex.jjyl.entity.SearchDrugEntity
import com.fenrarex.jjyl.repository.request.HttpRequestManger
import okhttp3.RequestBody

class SearchViewModel :BaseViewModel() {
    val mFindByQuery: MutableLiveData<ResultState<DietCategoryDetailEntity>> = MutableLiveData()

    /**
     * 食物搜索
     */
    fun findByQuery(body: RequestBody, isLoading: Boolean) {
        // The API call sits in a lambda, so request decides when it runs. The body is passed on
        // unchanged and the isLoading flag is forwarded as given.
        request(
            { HttpRequestManger.apiService.findByQuery(body) },
            mFindByQuery,
            isLoading
        )
    }

    val mSearchDrug: MutableLiveData<ResultState<SearchDrugEntity>> = MutableLiveData()

    /**
     * 药品搜索
     */
    fun searchDrug(body: RequestBody, isLoading: Boolean) {
        request(
            { HttpRequestManger.apiService.searchDrug(body) },
            mSearchDrug,
            isLoading
        )
    }
}
