/*
 * Holds a list of province, city and district rows, each row carrying its own id, parentId and
 * level.
 */
package com.fenrarex.jjyl.entity

//区域划界 省市区 实体
class LocationLinkageEntity : ArrayList<LocationLinkageEntity.LocationLinkageEntityItem>() {
    data class LocationLinkageEntityItem(
        val createTime: String,
        val districtId: Long,
        val districtName: String,
        val id: Int,
        val level: Int,
        val parentId: Long,
        val sort: String
    )
}
