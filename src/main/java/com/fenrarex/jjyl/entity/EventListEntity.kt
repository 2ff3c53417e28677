/*
 * An ArrayList of events, each with a string id, name and remind time.
 */
package com.fenrarex.jjyl.entity

class EventListEntity : ArrayList<EventListEntity.EventListEntityItem>() {
    data class EventListEntityItem(
        val id: String,
        val eventName: String,
        val remindTime: String
    )
}
