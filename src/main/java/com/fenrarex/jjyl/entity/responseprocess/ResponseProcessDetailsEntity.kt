package com.fenrarex.jjyl.entity.responseprocess

/**
 * appNoticeState 0 means app notifications are on.
 */
data class ResponseProcessDetailsEntity(
    val userDtoList: List<ResponseHandlerEntity>,
    val appNoticeState: Int
)
