package com.fenrarex.jjyl.entity.homeservice

/**
 * addressLatitude and addressLongitude are numeric strings; merchantPhotoAlbum is a comma list of
 * image URLs.
 */
data class HomeServiceOrganEntity(
    val sysId: Int?,
    val serviceName: String,
    val serviceContactInformation: String,
    val locationAddress: String,
    val addressLatitude: String?,
    val addressLongitude: String?,
    val rateMark: String?,
    val number: String,
    val mechanismStatus: Int,
    val workNumber: String,
    val merchantPhotoAlbum: String?
)
