/*
 * Holds a list of map path points, each with coordinates, a locate time and an address.
 */
package com.fenrarex.jjyl.entity

class MapPathEntity : ArrayList<MapPathEntity.MapPathEntityItem>() {

    data class MapPathEntityItem(
        val addDetail: String,
        val city: String,
        val lat: Double,
        val locateTime: Long,
        val location: List<Double>,
        val locationDate: String,
        val lon: Double
    )

}
