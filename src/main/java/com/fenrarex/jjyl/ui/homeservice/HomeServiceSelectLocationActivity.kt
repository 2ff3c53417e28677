/*
 * Lets the user pick a service address from three sources and returns it to the caller through
 * finish(Intent) with "address", "latitude" and "longitude" extras. initData asks the view model
 * for the current relative's info, and the mKinUserInfo result fills the last-location row. It
 * also starts a one-shot AMap fix that fills the current-location row. Tapping either row finishes
 * with that address, while the search button opens LocationMapActivity and forwards its result.
 * The single locationClient field is replaced on each relocation and destroyed in onDestroy.
 */
package com.fenrarex.jjyl.ui.homeservice

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.clickNoRepeat
import com.noober.background.view.BLTextView
import com.bellatix.activitymessenger.ActivityMessenger
import com.bellatix.activitymessenger.finish
import com.bellatix.activitymessenger.get
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.ui.family.LocationMapActivity
import com.fenrarex.jjyl.ui.relatives.RelativesManger
import com.fenrarex.jjyl.viewmodel.HomeServiceViewModel

/**
 * 描述　: 到家服务选择地址页面
 */

class HomeServiceSelectLocationActivity : BaseActivity<HomeServiceViewModel>() {
    override fun layoutId(): Int = R.layout.activity_home_service_select_location

    /**
     * Holds only the newest client; getCurrentLocation destroys the previous one before replacing
     * it.
     */
    private var locationClient: AMapLocationClient? = null

    override fun onDestroy() {
        locationClient?.onDestroy()
        // Nulling after destroy means a later getCurrentLocation call will not call onDestroy on
        // this client a second time.
        locationClient = null
        super.onDestroy()
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initData() {
        // The address, coordinates and click action of the last-location row come from the answer
        // to this request, which createObserver handles.
        mViewModel.getKinUserInfo(RelativesManger.getInstance().currentRelative.userId)

        getCurrentLocation()
    }

    override fun onViewClick() {
        setOnclickNoRepeat(
            findViewById<ImageView>(R.id.back),
            findViewById<TextView>(R.id.relocation_btn),
            findViewById<BLTextView>(R.id.search_location_btn),
        ) {
            when (it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }

                R.id.relocation_btn -> {
                    getCurrentLocation()
                }

                R.id.search_location_btn -> {
                    ActivityMessenger.startActivityForResult(
                        this,
                        LocationMapActivity::class.java,
                        Pair("type", 1)
                    ) { result ->
                        if (result != null) {
                            finish(Intent().apply {
                                putExtra("address", result.get<String>("location").toString())
                                // getDoubleExtra falls back to 0.0, so a result without "lat" or
                                // "lon" is returned as the string "0.0".
                                putExtra("latitude", result.getDoubleExtra("lat", 0.0).toString())
                                putExtra("longitude", result.getDoubleExtra("lon", 0.0).toString())
                            })
                        }
                    }
                }
            }
        }
    }

    override fun createObserver() {
        // 根据亲人id获取亲人详情
        mViewModel.mKinUserInfo.observe(this) { result ->
            parseState(result, { entity ->
                findViewById<TextView>(R.id.last_location_tv).text = entity.detaAddress
                // The click is bound inside the observer, so the row can only be chosen once data
                // has arrived, and each new emission rebinds it to the latest entity.
                findViewById<TextView>(R.id.last_location_tv).clickNoRepeat {
                    finish(Intent().apply {
                        putExtra("address", entity.detaAddress)
                        // homeLat and homeLon are passed as the entity holds them, without the
                        // toString() conversion used on the other two paths.
                        putExtra("latitude", entity.homeLat)
                        putExtra("longitude", entity.homeLon)
                    })
                }
            })
        }
    }

    fun getCurrentLocation() {
        // Clears the row's click listener, so while a new fix is pending, or after it fails,
        // tapping cannot return an older location.
        findViewById<TextView>(R.id.current_location_tv).setOnClickListener(null)
        // Destroying the old client first keeps repeated relocation taps from leaving several
        // clients running.
        locationClient?.onDestroy()
        val mLocationClient = AMapLocationClient(this)
        locationClient = mLocationClient
        mLocationClient.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(location: AMapLocation?) {
                // A null location or any non-success errorCode shows the failure text and leaves
                // the row without a click listener.
                if (location != null && location.errorCode == AMapLocation.LOCATION_SUCCESS) {
                    findViewById<TextView>(R.id.current_location_tv).text = location.address
                    findViewById<TextView>(R.id.current_location_tv).clickNoRepeat {
                        finish(Intent().apply {
                            putExtra("address", location.address)
                            putExtra("latitude", location.latitude.toString())
                            putExtra("longitude", location.longitude.toString())
                        })
                    }
                } else {
                    findViewById<TextView>(R.id.current_location_tv).text = "定位失败"
                }
            }

        })
        //初始化定位参数
        val mLocationOption = AMapLocationClientOption()
        //设置定位模式为Hight_Accuracy高精度模式,Battery_Saving低功耗模式,Device_Sensors仅设备模式
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //只定位一次
        mLocationOption.isOnceLocation = true
        //设置返回地址信息
        mLocationOption.isNeedAddress = true
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption)
        //启动定位
        mLocationClient.startLocation()

    }

}
