package com.fenrarex.jjyl.entity.family

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

data class HomeListEntity(
    val homeId: Long,//	number いえのID
    val homeName: String,//	string
    val tuyaHomeId: Long?=0L,//	integer 涂鸦homeID
    val status: Int,//	integer 身份
    val userRole: Int,//	number 用户权限
    val users: List<Member>?
) {

    @Parcelize
    data class Member(
        val headImage: String,//: string 头像
        val name: String,//	string 姓名
        val phone: String,//	string 电话
        val roleType: Int,//	integer 家庭角色 0:家庭所有者;其他:成员;
        val userId: String//	string 用户ID
    ): Parcelable {
        /**
         * Only roleType 0 gives the owner label; every other value, unknown ones included, gives
         * the member label.
         */
        val roleStr:String get() = if (roleType==0)"家庭所有者" else "成员"
    }

}
