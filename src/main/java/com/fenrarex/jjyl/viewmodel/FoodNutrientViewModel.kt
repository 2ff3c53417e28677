/*
 * Exposes nutrient element content for a food kind through one LiveData that every queryElements
 * call targets, so overlapping calls for different ids share one stream of states.
 */
package com.fenrarex.jjyl.viewmodel

import androidx.lifecycle.MutableLiveData
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.request
import com.torsavik.comment.state.ResultState
import com.fenrarex.jjyl.entity.FoodNutrientContentEntity
import com.fenrarex.jjyl.repository.request.HttpRequestManger

class FoodNutrientViewModel: BaseViewModel() {
    val mFoodNutrientViewModel = MutableLiveData<ResultState<FoodNutrientContentEntity>>()

    /**
     * 各种元素含量
     * @param id 种类
     */
    fun queryElements(id: Int) {
        request({
            HttpRequestManger.apiService.queryElements(id)
        }, mFoodNutrientViewModel, true)
    }
}
