/*
 * Loads the health-module list shown on the home page and saves added or changed module choices.
 * Each method hands one API-service call to request, together with the LiveData that receives its
 * ResultState. The two requests share no state and need no set order.
 */
package com.fenrarex.jjyl.viewmodel

import androidx.lifecycle.MutableLiveData
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.request
import com.torsavik.comment.state.ResultState
import com.fenrarex.jjyl.entity.HealthModuleEntity
import com.fenrarex.jjyl.repository.request.HttpRequestManger
import okhttp3.RequestBody

class ChartViewModel : BaseViewModel() {

    var mHealthModule: MutableLiveData<ResultState<HealthModuleEntity>> = MutableLiveData()
    var mAddOrModifyUserHomePageModule: MutableLiveData<ResultState<String>> = MutableLiveData()


    //首页模块展示列表
    fun healthModule() {
        request({ HttpRequestManger.getApiService().healthModule() }, mHealthModule, true)
    }

    //添加或修改首页模块展示
    fun addOrModifyUserHomePageModule(
        body: RequestBody

    ) {
        // The body goes to the API call unchanged, so the caller must build the module payload.
        request(
            { HttpRequestManger.getApiService().addOrModifyUserHomePageModule(body) },
            mAddOrModifyUserHomePageModule,
            true
        )
    }
}
