// Stand-in for AndroidAutoSize (me.jessyan.autosize): keeps the private font scale and applies
// it to the text density (scaledDensity); the screen density is left as the system set it.
package me.jessyan.autosize

import android.app.Activity
import android.util.SparseArray

class AutoSizeConfig private constructor() {
    var privateFontScale = 0f

    companion object {
        private val instance = AutoSizeConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}

object AutoSize {
    private val mCache = SparseArray<Float>()

    @JvmStatic
    fun autoConvertDensityOfGlobal(activity: Activity) {
        val fontScale = AutoSizeConfig.getInstance().privateFontScale
        val metrics = activity.resources.displayMetrics
        val key = fontScale.toBits()
        val scaled = mCache.get(key) ?: (metrics.density * if (fontScale > 0) fontScale else activity.resources.configuration.fontScale)
        mCache.put(key, scaled)
        metrics.scaledDensity = scaled
        activity.application.resources.displayMetrics.scaledDensity = scaled
    }
}
