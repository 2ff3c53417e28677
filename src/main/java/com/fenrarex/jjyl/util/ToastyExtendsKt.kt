/*
 * Wraps Toasty so every helper shows the same custom toast: white text on a toast_bg_color
 * background, no icon, and a long duration by default. The error, success, info, warning and
 * normal variants all forward to toasty unchanged, so they look identical. The four top-level
 * overloads that take a Context get an "Of" JvmName, because each would otherwise share a JVM
 * signature with the extension function of the same name.
 */
@file:JvmName("ToastyExtendsKt")

package com.fenrarex.jjyl.util

import android.content.Context
import android.widget.Toast
import com.fenrarex.jjyl.R
import es.dmoral.toasty.Toasty

//Toasty的扩展方法
fun Context.toastyError(content: String, duration: Int = Toast.LENGTH_LONG) =
    toasty(content, duration)

fun Context.toastySuccess(content: String, duration: Int = Toast.LENGTH_LONG) =
    toasty(content, duration)

fun Context.toastyInfo(content: String, duration: Int = Toast.LENGTH_LONG) =
    toasty(content, duration)

fun Context.toastyWarning(content: String, duration: Int = Toast.LENGTH_LONG) =
    toasty(content, duration)

fun Context.toastyNormal(content: String, duration: Int = Toast.LENGTH_LONG) =
    toasty(content, duration)

@JvmName("toastyErrorOf") fun toastyError(context: Context, content: String, duration: Int = Toast.LENGTH_LONG) = context.toasty(content, duration)

@JvmName("toastySuccessOf") fun toastySuccess(context: Context, content: String, duration: Int = Toast.LENGTH_LONG) = context.toasty(content, duration)

@JvmName("toastyInfoOf") fun toastyInfo(context: Context, content: String, duration: Int = Toast.LENGTH_LONG) = context.toasty(content, duration)

@JvmName("toastyWarningOf") fun toastyWarning(context: Context, content: String, duration: Int = Toast.LENGTH_LONG) = context.toasty(content, duration)

/**
 * Toasty.custom receives no icon drawable with withIcon false, and shouldTint true so the
 * background takes toast_bg_color.
 */
fun Context.toasty(
    content: String,
    duration: Int = Toast.LENGTH_LONG
) =
    Toasty.custom(
        this,
        content,
        null,
        resources.getColor(R.color.toast_bg_color),
        resources.getColor(R.color.white),
        duration,
        false,
        true
    ).show()
