/*
 * Counts today's steps from the step counter sensor, or from the step detector when there is no
 * counter. All step state lives in StepSPHelper and is shared with StepInfoReceiver and newDay.
 * Each sensor event first runs newDay. The event then rebases stepOffset after a new day or a
 * reboot, and sets currentStep to sensorStep minus stepOffset. Each time a 500-step boundary is
 * crossed it posts "UploadMovement". onCreate also sets a daily midnight broadcast alarm.
 */
package com.fenrarex.jjyl.service

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.IBinder
import android.os.SystemClock
import com.torsavik.comment.util.Bus
import com.torsavik.comment.util.NotificationCompatUtil
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.util.DateUtils
import com.fenrarex.jjyl.util.StepSPHelper
import java.util.Calendar

/**
 * @Description: 计步服务
 */
class StepService : Service(), SensorEventListener {

    private val mSensorManager by lazy { getSystemService(Context.SENSOR_SERVICE) as SensorManager }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // The cumulative counter is preferred; the detector is the fallback.
        val sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
            ?: mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR)
        // If neither sensor exists, supportStep is false, no listener is registered, and steps
        // stay unchanged.
        StepSPHelper.supportStep = sensor != null
        sensor?.let { mSensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL) }
        //每天零点发出零点分隔广播
        val zero = Calendar.getInstance().apply {
            // This is tomorrow at 00:00:00, so the first alarm fires at the next midnight and then
            // every INTERVAL_DAY. setPackage keeps the broadcast inside this app. Request code 0
            // with FLAG_UPDATE_CURRENT means each onCreate replaces the same PendingIntent.
            add(Calendar.DAY_OF_YEAR, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }
        (getSystemService(Context.ALARM_SERVICE) as AlarmManager).setRepeating(
            AlarmManager.RTC_WAKEUP, zero.timeInMillis, AlarmManager.INTERVAL_DAY,
            PendingIntent.getBroadcast(
                this, 0, Intent("alarm_zero_separate").setPackage(packageName),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        )
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Notification id 1, separate from MapService's 2.
        startForeground(1, foregroundNotification("计步服务", "正在记录今日步数"))
        return START_STICKY
    }

    override fun onSensorChanged(event: SensorEvent) {
        StepSPHelper.run {
            //计步传感器给出开机以来的累计步数，步数检测器每次给出一步
            val sensorStep = if (event.sensor.type == Sensor.TYPE_STEP_COUNTER) event.values[0].toInt()
            else lastSensorStep + 1
            // Runs before the rebase check, so a date change zeroes currentStep and sets cleanStep
            // before the offset is worked out.
            newDay()
            //新的一天或重启后累计步数归零：以今日已记步数重新计算偏移量
            if (cleanStep || shutdown || sensorStep < lastSensorStep
                || SystemClock.elapsedRealtime() < elapsedRealTime
            ) {
                // Keeps today's count across a reset. Example: 1200 steps stored, then a reboot,
                // and the counter reports 30. The offset becomes 30 - 1200 = -1170, so currentStep
                // stays 1200, and the next reading of 31 gives 1201.
                stepOffset = sensorStep - currentStep
                cleanStep = false
                shutdown = false
            }
            // Example: oldStep 1499 becomes 1500, and 1500/500 = 3 exceeds 1499/500 = 2, so
            // "UploadMovement" is posted once.
            val oldStep = currentStep
            currentStep = sensorStep - stepOffset
            lastSensorStep = sensorStep
            // elapsedRealtime restarts at boot, so a later value smaller than this one marks a
            // reboot on the next event.
            elapsedRealTime = SystemClock.elapsedRealtime()
            //每走满500步上传一次运动数据
            if (currentStep / 500 > oldStep / 500) Bus.post("UploadMovement", true)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    override fun onDestroy() {
        // Stops sensor callbacks so the service is not held after it is destroyed.
        mSensorManager.unregisterListener(this)
        super.onDestroy()
    }

    companion object {
        /** 日期变了就清零今日步数 */
        fun newDay() = StepSPHelper.run {
            val today = DateUtils.getCurrentDate("yyyy-MM-dd")
            // Only the first call on a new date resets; later calls that day see the same string
            // and do nothing.
            if (stepToday != today) {
                stepToday = today
                currentStep = 0
                cleanStep = true
            }
        }
    }
}

/**
 * Shared by both services: a low-importance channel and an ongoing notification that
 * startForeground requires.
 */
internal fun Service.foregroundNotification(title: String, text: String) =
    NotificationCompatUtil.createNotificationBuilder(
        this, NotificationCompatUtil.Channel("foreground_service_channel", "后台服务", NotificationManager.IMPORTANCE_LOW),
        title, text
    ).setSmallIcon(R.mipmap.app_icon_ic).setOngoing(true).build()
