/*
 * Shared constants: tab title arrays for the pagers, two string key names, and the WeChat app id
 * and secret.
 */
package com.fenrarex.jjyl.util

object Constant {
    val mTabTitleList = arrayOf("降糖药", "降压药", "降脂药", "其他")

    val mTabRecommendedDietTitleList = arrayOf("早餐","午餐","晚餐")

    val mTabReportTitleList = arrayOf("日","周","月")

    const val SAVE_SP_KEY = "SaveSpKey"
    const val NOT_SAVE_SP_KEY = "NotSaveSpKey"

    const val WE_CHART_APP_ID = "YOUR_WECHAT_APP_ID"
    const val WE_CHART_APP_SECRET = "YOUR_WECHAT_APP_SECRET"

}
