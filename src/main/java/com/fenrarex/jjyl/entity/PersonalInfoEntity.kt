/*
 * User profile. headImage, urgentPhone and cardId are nullable; intensityId and activeContent
 * default to null.
 */
package com.fenrarex.jjyl.entity

data class PersonalInfoEntity(
    val userId: String,
    val userName: String,
    val phone: String,
    val headImage: String?,
    val urgentPhone: String?,
    val cardId: String?,
    val intensityId: String? = null,
    val activeContent: String? = null
)
