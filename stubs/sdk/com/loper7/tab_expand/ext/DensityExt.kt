// Stand-in for loper7 TabExpand's density extension (com.loper7.tab_expand.ext): dp to px.
package com.loper7.tab_expand.ext

import android.content.Context

fun Context.dip2px(dpValue: Float): Int = (dpValue * resources.displayMetrics.density + 0.5f).toInt()

@JvmName("dip2pxOf")
fun dip2px(context: Context, dpValue: Float): Int = context.dip2px(dpValue)
