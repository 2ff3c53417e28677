/*
 * Context extensions build and show a Toast, and the Any extensions forward to them with an
 * explicit Context so any object can call them. Resource-id overloads resolve the text with
 * getString and then reuse the String overload.
 */
package com.torsavik.comment.ext.util

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/** Context **/
fun Context.toast(content: String, duration: Int = Toast.LENGTH_SHORT) =
    Toast.makeText(this, content, duration).show()

fun Context.toast(@StringRes id: Int, duration: Int = Toast.LENGTH_SHORT) =
    toast(getString(id), duration)

/**
 * Only fixes the duration to LENGTH_LONG.
 */
fun Context.longToast(content: String) = toast(content, Toast.LENGTH_LONG)

fun Context.longToast(@StringRes id: Int) = toast(id, Toast.LENGTH_LONG)

/** Any 扩展 **/
fun Any.toast(context: Context, content: String, duration: Int = Toast.LENGTH_SHORT) =
    context.toast(content, duration)

fun Any.toast(context: Context, @StringRes id: Int, duration: Int = Toast.LENGTH_SHORT) =
    context.toast(id, duration)

fun Any.longToast(context: Context, content: String) = context.longToast(content)

fun Any.longToast(context: Context, @StringRes id: Int) = context.longToast(id)
