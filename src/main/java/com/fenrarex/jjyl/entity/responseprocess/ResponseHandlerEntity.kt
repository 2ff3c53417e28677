package com.fenrarex.jjyl.entity.responseprocess

/**
 * type 1 to 3 are the fixed handlers; type 1 cannot be removed.
 */
data class ResponseHandlerEntity(
    val name: String,
    val phone: String,
    val type: Int,
    val userId: String = "",
    val typeStr: String = ""
)
