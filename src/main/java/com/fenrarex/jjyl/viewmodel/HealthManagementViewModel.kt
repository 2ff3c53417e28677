/*
 * Holds one LiveData per health query and exposes one method per endpoint. Each method passes the
 * shared request helper a lambda that calls HttpRequestManger.apiService, plus the LiveData whose
 * ResultState type matches that call. Screens observe the fields and may call the methods in any
 * order. Nothing is kept between calls except the last value posted to each field.
 * dietRecommendation and change both write to one field, so its observers see whichever answer
 * arrived last.
 */
package com.fenrarex.jjyl.viewmodel

import androidx.lifecycle.MutableLiveData
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.request
import com.torsavik.comment.state.ResultState
import com.fenrarex.jjyl.entity.FoodNutrientEntity
import com.fenrarex.jjyl.entity.PersonalInfoEntity
import com.fenrarex.jjyl.entity.RecommendedDietEntity
import com.fenrarex.jjyl.entity.healthmanger.FamilyActiveDayEntity
import com.fenrarex.jjyl.entity.healthmanger.FamilyActiveEntity
import com.fenrarex.jjyl.entity.healthmanger.FamilyActiveMonthEntity
import com.fenrarex.jjyl.entity.healthmanger.FamilyActiveWeekEntity
import com.fenrarex.jjyl.entity.healthmanger.HealthMangerEntity
import com.fenrarex.jjyl.entity.healthmanger.MovementEntity
import com.fenrarex.jjyl.entity.healthmanger.StepRankEntity
import com.fenrarex.jjyl.entity.shareprovider.ClockInShareEntity
import com.fenrarex.jjyl.repository.request.HttpRequestManger
import okhttp3.RequestBody

class HealthManagementViewModel: BaseViewModel() {

    val mFoodNutrientEntity: MutableLiveData<ResultState<FoodNutrientEntity>> = MutableLiveData()

    val mQueryHomeModule: MutableLiveData<ResultState<HealthMangerEntity>> = MutableLiveData()

    val mQueryTodayModule: MutableLiveData<ResultState<ClockInShareEntity>> = MutableLiveData()

    /**
     * Shared by dietRecommendation and change, which send the same argument types, so a value here
     * does not show which call produced it.
     */
    val mDietRecommendation: MutableLiveData<ResultState<RecommendedDietEntity>> = MutableLiveData()

    val mMovement:MutableLiveData<ResultState<MovementEntity>> = MutableLiveData()

    //获取某家庭成员排行
    val mTodayStepRank:MutableLiveData<ResultState<StepRankEntity>> = MutableLiveData()

    //获取某家庭成员排行
    val mDurationStepRank:MutableLiveData<ResultState<StepRankEntity>> = MutableLiveData()

    /**
     * Carries a plain Int from bindingStatus rather than an entity type.
     */
    val mBind:MutableLiveData<ResultState<Int>> = MutableLiveData()

    //查询某一家庭成员用户的睡眠
    val mFamilyActive: MutableLiveData<ResultState<FamilyActiveEntity>> = MutableLiveData()

    //查询某一家庭成员用户的睡眠日接口
    val mFamilyActiveDay: MutableLiveData<ResultState<FamilyActiveDayEntity>> = MutableLiveData()

    //查询某一家庭成员用户的睡眠周接口
    val mFamilyActiveWeek: MutableLiveData<ResultState<FamilyActiveWeekEntity>> = MutableLiveData()

    //查询某一家庭成员用户的睡眠月接口
    val mFamilyActiveMonth: MutableLiveData<ResultState<FamilyActiveMonthEntity>> = MutableLiveData()

    //获取家庭成员信息
    val mHomeMemberByUserId: MutableLiveData<ResultState<List<PersonalInfoEntity>>> = MutableLiveData()

    /**
     * 首页
     */
    fun queryHomeModule(userId: String, oldAgeModelFlag: Boolean = false){
        // When oldAgeModelFlag is omitted, the default false is forwarded unchanged, so those
        // callers always send false.
        request({
            HttpRequestManger.apiService.queryHomeModule(userId, oldAgeModelFlag)
        },mQueryHomeModule )
    }

    fun getHomeMemberByUserId(userId: String){
        // Unlike queryHomeModule, this passes true as the third argument to request. Of the
        // fourteen calls here, eight pass true, two pass false and four omit it.
        request({
            HttpRequestManger.apiService.getHomeMemberByUserId(userId)
        },mHomeMemberByUserId ,true)
    }

    fun queryTodayDietaryIntake(userId: String, time: String){
        request({
            HttpRequestManger.apiService.queryTodayDietaryIntake(userId, time)
        },mFoodNutrientEntity)
    }

    fun dietRecommendation(userId: String, type: Int){
        request({
            HttpRequestManger.apiService.dietRecommendation( userId,type)
        },mDietRecommendation)
    }

    /**
     * Posts into mDietRecommendation and replaces any result from dietRecommendation, so a screen
     * observing that field updates in place after this call.
     */
    fun change(userId: String, type: Int){
        request({
            HttpRequestManger.apiService.change(userId,type)
        },mDietRecommendation)
    }

    fun queryTodayModule(userId: String, dayTime: String){
        request({
            HttpRequestManger.apiService.queryTodayModule(userId,dayTime)
        },mQueryTodayModule ,true)
    }

    fun selectMovement(userId: String){
        request({
            // Passes false explicitly, as querySleep does.
            HttpRequestManger.apiService.selectMovement(userId)
        },mMovement ,false)
    }

    fun queryRankToday(userId: String){
        request({
            HttpRequestManger.apiService.queryRankToday(userId)
        },mTodayStepRank ,true )
    }

    /**
     * The RequestBody is forwarded exactly as the caller built it; this class adds nothing to it.
     */
    fun queryRankWeekend(body: RequestBody){
        request({
            HttpRequestManger.apiService.queryRankWeekend(body)
        },mDurationStepRank ,true )
    }

    //查询某一家庭成员用户的睡眠
    fun querySleep(body: RequestBody){
        request({
            HttpRequestManger.apiService.querySleep(body)
        },mFamilyActive ,false )
    }

    fun bindingStatus(userId: String){
        request({
            HttpRequestManger.apiService.bindingStatus(userId)
        },mBind ,true)
    }

    /**
     * 查询睡眠数据
     */
    fun querySleepByDay(body: RequestBody){
        request({
            HttpRequestManger.apiService.querySleepByDay(body)
        },mFamilyActiveDay ,true )
    }

    fun querySleepByWeek(body: RequestBody){
        request({
            HttpRequestManger.apiService.querySleepByWeek(body)
        },mFamilyActiveWeek ,true )
    }

    /**
     * The day, week and month sleep queries each have their own LiveData, so a screen can observe
     * all three without one result overwriting another.
     */
    fun querySleepByMonth(body: RequestBody){
        request({
            HttpRequestManger.apiService.querySleepByMonth(body)
        },mFamilyActiveMonth ,true )
    }

}
