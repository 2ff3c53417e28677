/*
 * Holds five LiveData fields, each wrapping a ResultState, that the UI can observe for
 * diet-related server results. Every method passes a call on HttpRequestManger.apiService to
 * request, together with the LiveData that should receive the outcome. Callers therefore get
 * results by observing those fields rather than from a return value.
 */
package com.fenrarex.jjyl.viewmodel

import androidx.lifecycle.MutableLiveData
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.request
import com.torsavik.comment.state.ResultState
import com.fenrarex.jjyl.entity.DietAnalysisEntity
import com.fenrarex.jjyl.entity.DietCategoryDetailEntity
import com.fenrarex.jjyl.entity.DietCategoryEntity
import com.fenrarex.jjyl.entity.FoodNutrientEntity
import com.fenrarex.jjyl.repository.request.HttpRequestManger
import okhttp3.RequestBody

class DietViewModel:BaseViewModel() {
    /**
     * Receives the outcome of addOrModifyDietRecords, with the server reply carried as a plain
     * String.
     */
    val mAddOrModifyDietRecords = MutableLiveData<ResultState<String>>()
    val mDietCategory = MutableLiveData<ResultState<DietCategoryEntity>>()
    val mDietAnalysis = MutableLiveData<ResultState<DietAnalysisEntity>>()
    /**
     * Filled by queryTodayDietaryIntake, not by a method named after this field.
     */
    val mFoodNutrientEntity = MutableLiveData<ResultState<FoodNutrientEntity>>()
    val mFindByQuery = MutableLiveData<ResultState<DietCategoryDetailEntity>>()

    /**
     * 营养摄入分析
     */
    fun queryTodayDietaryIntake(userId:String,time:String){
        request({
            HttpRequestManger.apiService.queryTodayDietaryIntake(userId, time)
        },mFoodNutrientEntity)
    }

    fun getList(type:Int){
        request({
            HttpRequestManger.apiService.getList(type)
        },mDietCategory)
    }

    fun findByQuery(body: RequestBody){
        // Unlike the other calls here, this one passes an extra true argument to request.
        request({
            HttpRequestManger.apiService.findByQuery(body)
        },mFindByQuery, true)
    }

    fun addOrModifyDietRecords(body: RequestBody){
        request({
            HttpRequestManger.apiService.addOrModifyDietRecords(body)
        },mAddOrModifyDietRecords)
    }

    /**
     * Takes the same userId and time pair as queryTodayDietaryIntake but delivers to
     * mDietAnalysis.
     */
    fun dietAnalysis(userId:String,time:String){
        request({
            HttpRequestManger.apiService.dietAnalysis(userId,time)
        },mDietAnalysis)
    }

}
