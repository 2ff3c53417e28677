/*
 * Four boolean states: medication, news, test and housekeeping.
 */
package com.fenrarex.jjyl.entity

data class NoticeRemindStatusEntity(
    val medState: Boolean,
    val newsState: Boolean,
    val testState: Boolean,
    val houseKeepingState: Boolean
)
