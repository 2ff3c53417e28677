/*
 * Keeps step-counting state in one preferences file, with each property reading or writing its own
 * key through getSpValue/putSpValue on every access and nothing cached in memory. Each getter
 * passes a default: zero for counts and time, an empty string for stepToday, true for cleanStep,
 * false for shutdown and supportStep. Code outside the module can only read currentStep and
 * supportStep, because their setters are internal.
 */
package com.fenrarex.jjyl.util

import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.putSpValue

/**
 * @Description: 手机计步辅助
 */
internal object StepSPHelper
{
    // Every property below is stored in this same file.
    private const val FILE_NAME = "NotSaveSpKey"

    // sensor上一次步数值
    internal var lastSensorStep: Int
        get() = getSpValue(FILE_NAME, LAST_SENSOR_TIME, 0)
        set(value) {
            putSpValue(FILE_NAME, LAST_SENSOR_TIME, value)
        }

    // 步数偏移量
    internal var stepOffset: Int
        get() = getSpValue(FILE_NAME, STEP_OFFSET, 0)
        set(value) {
            putSpValue(FILE_NAME, STEP_OFFSET, value)
        }

    // 今天
    internal var stepToday: String
        get() = getSpValue(FILE_NAME, STEP_TODAY, "")
        set(value) {
            putSpValue(FILE_NAME, STEP_TODAY, value)
        }

    // 清理步数
    internal var cleanStep: Boolean
        get() = getSpValue(FILE_NAME, CLEAN_STEP, true)
        set(value) {
            putSpValue(FILE_NAME, CLEAN_STEP, value)
        }

    // Without the getter's JvmName below, the property getter would also compile to
    // getCurrentStep() and clash with this function.
    fun getCurrentStep() = currentStep
    // 当前步数
    @get:JvmName("currentStep") var currentStep: Int
        get() = getSpValue(FILE_NAME, CURR_STEP, 0)
        internal set(value) {
            putSpValue(FILE_NAME, CURR_STEP, value)
        }

    // 是否关机后重启
    internal var shutdown: Boolean
        get() = getSpValue(FILE_NAME, SHUTDOWN, false)
        set(value) {
            putSpValue(FILE_NAME, SHUTDOWN, value)
        }

    // 手机开机时间(毫秒)
    internal var elapsedRealTime: Long
        get() = getSpValue(FILE_NAME, ELAPSED_REAL_TIME, 0L)
        set(value) {
            putSpValue(FILE_NAME, ELAPSED_REAL_TIME, value)
        }

    // 是否支持计步功能
    var supportStep: Boolean
        get() = getSpValue(FILE_NAME, IS_SUPPORT_STEP, false)
        internal set(value) {
            putSpValue(FILE_NAME, IS_SUPPORT_STEP, value)
        }

    // These strings are the stored keys, so renaming one makes values already saved under the old
    // key unreachable.
    private const val LAST_SENSOR_TIME = "last_sensor_time"
    private const val STEP_OFFSET = "step_offset"
    private const val STEP_TODAY = "step_today"
    private const val CLEAN_STEP = "clean_step"
    private const val CURR_STEP = "curr_step"
    private const val SHUTDOWN = "shutdown"
    private const val ELAPSED_REAL_TIME = "elapsed_real_time"
    private const val IS_SUPPORT_STEP = "is_support_step"
}
