/*
 * Wraps the family, invitation and address network calls so that a screen can start each one and
 * watch how it ends. Each public method passes a block that calls HttpRequestManger.apiService to
 * the base request helper, together with one MutableLiveData that receives the ResultState for
 * that call. Observers should subscribe to the matching field before they call the method. Methods
 * that take a map turn it into JSON and send it as a UTF-8 JSON request body. Every call passes
 * true as a third argument, except the two address lookups, which leave it out.
 */
package com.fenrarex.jjyl.viewmodel

import androidx.lifecycle.MutableLiveData
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.request
import com.torsavik.comment.ext.util.toJson
import com.torsavik.comment.state.ResultState
import com.fenrarex.jjyl.entity.LocationLinkageEntity
import com.fenrarex.jjyl.entity.family.HomeInfoEntity
import com.fenrarex.jjyl.entity.family.HomeListEntity
import com.fenrarex.jjyl.repository.request.HttpRequestManger
import okhttp3.MediaType
import okhttp3.RequestBody

class FamilyViewModel : BaseViewModel() {


    //所属家庭列表
    val mHomeList = MutableLiveData<ResultState<List<HomeListEntity>>>()
    /**
     * Each of these fields holds the latest result of the call with the matching name below,
     * except mUpdateFamily, which updateHomeInfoByHomeId fills.
     */
    val mHomeInfo = MutableLiveData<ResultState<HomeInfoEntity>>()
    val mUpdateFamily = MutableLiveData<ResultState<String>>()
    val mDeleteMember = MutableLiveData<ResultState<String>>()
    val mJoinHome = MutableLiveData<ResultState<String>>()
    val mJoinHomeByCode = MutableLiveData<ResultState<String>>()
    val mInviteMember = MutableLiveData<ResultState<String>>()
    val mGetHomeInviteCode = MutableLiveData<ResultState<String>>()

    //三级地址定位
    val mLocationLinkageEntity = MutableLiveData<ResultState<LocationLinkageEntity>>()

    //查询地址ID
    val mSelectDistrictIdEntity = MutableLiveData<ResultState<LocationLinkageEntity>>()

    fun getHomeListByUserId(userId:String){
        request({
            HttpRequestManger.apiService.getHomeListByUserId(userId)
        }, mHomeList,true)
    }

    fun getHomeInfoByHomeId(homeId: Long) {
        request({
            HttpRequestManger.apiService.getHomeInfoByHomeId(homeId = homeId)
        }, mHomeInfo,true)
    }

    /**
     * This updates only mDeleteMember, not mHomeInfo or mHomeList, so the caller must call
     * getHomeInfoByHomeId again to see the changed member list.
     */
    fun deleteMember(homeId: Long, userId: String) {
        request({
            HttpRequestManger.apiService.deleteMember(homeId = homeId, userId = userId)
        }, mDeleteMember,true)
    }

    fun getHomeInviteCode(homeId: Long) {
        request({
            HttpRequestManger.apiService.getHomeInviteCode(homeId)
        }, mGetHomeInviteCode,true)
    }

    /**
     * joinHome and inviteMember need a HashMap with non-null values. joinHomeByCode and
     * updateHomeInfoByHomeId take a Map whose values may be null.
     */
    fun joinHome(mBody: HashMap<String, Any>) {
        request({
            HttpRequestManger.apiService.joinHome(
                RequestBody.create(
                    MediaType.parse("application/json;charset=UTF-8"),
                    mBody.toJson()
                )
            )
        }, mJoinHome,true)
    }
    fun joinHomeByCode(mBody: Map<String, Any?>) {
        request({
            HttpRequestManger.apiService.joinHomeByCode(
                RequestBody.create(
                    MediaType.parse("application/json;charset=UTF-8"),
                    mBody.toJson()
                )
            )
        }, mJoinHomeByCode,true)
    }

    fun inviteMember(mBody: HashMap<String, Any>) {
        request({
            HttpRequestManger.apiService.inviteMember(
                RequestBody.create(
                    MediaType.parse("application/json;charset=UTF-8"),
                    mBody.toJson()
                )
            )
        }, mInviteMember,true)
    }
    fun updateHomeInfoByHomeId(mBody: Map<String, Any?>){
        request({
            HttpRequestManger.apiService.updateHomeInfoByHomeId(
                RequestBody.create(
                    MediaType.parse("application/json;charset=UTF-8"),
                    mBody.toJson()
                )
            )
        }, mUpdateFamily,true)
    }
    /**
     * 查询地址
     */
    fun selectUserAddress(parentId: Long?) {
        // parentId is nullable and is passed to the API as it is. The result goes to
        // mLocationLinkageEntity.
        request({
            HttpRequestManger.apiService.selectUserAddress(parentId)
        }, mLocationLinkageEntity)
    }

    /**
     * 查询地址ID
     */
    fun selectDistrictId(address: String) {
        // This has the same result type as selectUserAddress but writes to its own field, so
        // observers of one lookup never receive the other's result.
        request({
            HttpRequestManger.apiService.selectDistrictId(address)
        }, mSelectDistrictIdEntity)
    }
}
