/*
 * Top-level helpers that read device details from android.os.Build and the default Locale, plus
 * Context extensions that look up this app's own PackageInfo through PackageManager. Both version
 * lookups return an empty string when the package cannot be found, so callers always get a
 * non-null String.
 */
package com.torsavik.comment.ext.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import java.util.Locale

/**
 * 获取当前系统语言
 */
fun getSystemLanguage() = Locale.getDefault().language

/**
 * 获取当前手机系统版本号
 *
 * @return  系统版本号
 */
fun getSystemVersion(): String {
    return Build.VERSION.RELEASE
}

/**
 * 获取手机型号
 *
 * @return  手机型号
 */
fun getSystemModel(): String {
    return Build.MODEL
}

/**
 * 获取手机厂商
 *
 * @return  手机厂商
 */
fun getDeviceBrand(): String {
    return Build.BRAND
}


/**
 * 获取应用程序版本名称信息
 *
 * @return 当前应用的版本名称
 */
fun Context.getVersionName(): String {
    val packageManager = packageManager
    var versionName: String
    try {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        // versionName on PackageInfo may be null, and that case is also turned into an empty
        // string.
        versionName = packageInfo.versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        versionName = ""
    }

    return versionName
}

/**
 * 获取版本号
 */
fun Context.getVersionCode(): String {
    // Keeps its starting value if getPackageInfo throws, because the catch only prints the stack
    // trace.
    var versionCode: String = ""
    val packageManager = packageManager
    try {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        versionCode = packageInfo.versionCode.toString() + ""
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }

    return versionCode
}
