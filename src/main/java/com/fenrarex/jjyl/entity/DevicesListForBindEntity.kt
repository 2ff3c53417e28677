package com.fenrarex.jjyl.entity

data class DevicesListForBindEntity(
    val name: String,
    val children: List<Children>
) {
    /**
     * dockingMethod "0" to "3" is the binding path; mdId 0 cannot be bound.
     */
    data class Children(
        val mdId: Int,
        val name: String,
        val deviceMake: String,
        val deviceModel: String,
        val image: String?,
        val dockingMethod: String
    )
}
