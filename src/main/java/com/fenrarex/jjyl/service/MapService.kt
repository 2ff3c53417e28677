/*
 * A foreground service that starts an AMap location client when it is created. The client asks for
 * a high-accuracy fix with an address every 5 minutes. Each fix with errorCode 0 is posted on Bus
 * under "Location", and failed fixes are dropped. START_STICKY and the ongoing notification keep
 * it running until it is stopped.
 */
package com.fenrarex.jjyl.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.torsavik.comment.util.Bus

/**
 * @Description: 定位服务，定位结果通过 Location 事件交给首页上传
 */
class MapService : Service(), AMapLocationListener {

    /**
     * Lazy, so applicationContext is read only in onCreate, once the service is attached.
     */
    private val mLocationClient by lazy { AMapLocationClient(applicationContext) }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        mLocationClient.run {
            setLocationListener(this@MapService)
            setLocationOption(AMapLocationClientOption().apply {
                locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                //每5分钟定位一次
                interval = 5 * 60 * 1000L
                isNeedAddress = true
            })
            startLocation()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Notification id 2 differs from StepService's 1, so both foreground notifications can be
        // shown at once.
        startForeground(2, foregroundNotification("定位服务", "正在记录您的位置"))
        return START_STICKY
    }

    override fun onLocationChanged(location: AMapLocation?) {
        // A null location or a nonzero errorCode is dropped without being posted.
        if (location != null && location.errorCode == 0) {
            Bus.post("Location", location)
        }
    }

    override fun onDestroy() {
        // Location is stopped before the client is destroyed, so no callback reaches a dead
        // service.
        mLocationClient.stopLocation()
        mLocationClient.onDestroy()
        super.onDestroy()
    }
}
