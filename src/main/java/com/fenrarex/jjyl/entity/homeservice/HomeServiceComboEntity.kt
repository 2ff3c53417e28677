package com.fenrarex.jjyl.entity.homeservice

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 服务项目信息
 */
@Parcelize
data class HomeServiceComboEntity(
    val comboContent: String = "",
    val comboImg: String = "",
    val comboName: String = "",
    val comboStatus: Int = -1,
    val comboType: Int = -1,//1快(套餐),2精(套餐)
    val standardCosts: Int = -1,//市场价
    val cost: String = "",//套餐价
    val originalPrice: String? = "",//原价
    val unit: String = "",//单位
    val condition: String = "",//适用人群
    var id: Int = -1,
    val serviceId: Int = -1,
    val serviceName: String? = "",
    val standard: String = "",//规格
    val scope: String? = "",//服务范围
    val serviceScope: String? = "",//服务范围
    val orderSum: Int = -1,//下单量
    val servicePackageType: Int = 1,//1 套餐卡 2 服务卡
    val validityPeriod: Int = 0,//服务卡有效期
    val validityPeriodUnit: String = "月",//服务卡有效期单位
    val serviceIncludeList: MutableList<HomeServiceComboIncludeEntity>? = null
) : Parcelable
