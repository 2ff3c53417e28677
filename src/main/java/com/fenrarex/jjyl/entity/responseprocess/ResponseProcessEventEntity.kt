/*
 * An event with its name, image and url strings.
 */
package com.fenrarex.jjyl.entity.responseprocess

data class ResponseProcessEventEntity(
    val eventName: String,
    val image: String,
    val url: String
)
