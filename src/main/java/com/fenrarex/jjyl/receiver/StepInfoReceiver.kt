/*
 * Every broadcast first runs StepService.newDay. Boot and shutdown set StepSPHelper.shutdown so
 * that the next sensor event works out the step offset again. A saved screen-off time lets the
 * next screen-on or unlock record a night sleep span. Any other action runs only newDay.
 */
package com.fenrarex.jjyl.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.putSpValue
import com.torsavik.comment.ext.util.removeSpValue
import com.fenrarex.jjyl.service.StepService
import com.fenrarex.jjyl.util.DateUtils
import com.fenrarex.jjyl.util.StepSPHelper

/**
 * @Description: 开机、关机、屏幕点亮与熄灭、解锁以及零点分隔的广播：记录计步状态与睡眠时间
 */
class StepInfoReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Runs before the action check, so a date change zeroes today's steps even on a plain
        // screen event.
        StepService.newDay()
        when (intent.action) {
            //重启后传感器累计步数从0开始
            Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_SHUTDOWN -> StepSPHelper.shutdown = true
            Intent.ACTION_SCREEN_OFF -> putSpValue("NotSaveSpKey", "screen_off", System.currentTimeMillis())
            Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT -> {
                // Example: screen off at 23:00 and on at 07:00 gives 8 h, which lies inside 3 to
                // 16 h, and the off hour 23 is at least 18, so "off|now" is stored.
                val off = getSpValue("NotSaveSpKey", "screen_off", 0L)
                val now = System.currentTimeMillis()
                //晚上6点到早上6点之间熄屏，且熄屏3到16小时，记为一次睡眠 "开始|结束"
                if (off > 0 && now - off in 3 * 3600_000L..16 * 3600_000L
                    && DateUtils.dateFormat(off, "HH").toInt().let { it >= 18 || it < 6 }
                ) {
                    putSpValue("NotSaveSpKey", "sleep", "$off|$now")
                }
                // Cleared so that the second of SCREEN_ON and USER_PRESENT reads 0 and records
                // nothing again.
                removeSpValue("NotSaveSpKey", "screen_off")
            }
        }
    }
}
