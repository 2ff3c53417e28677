/*
 * Screen size in pixels, and dp-to-pixel conversion from the context's display metrics.
 */
package com.fenrarex.jjyl.util

import android.content.Context

/**
 * @Description: 屏幕尺寸与单位换算
 */
object DisplayUtil {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 is 27.5,
     * which becomes 28.
     */
    fun dip2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
