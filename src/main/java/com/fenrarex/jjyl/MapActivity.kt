/*
 * Shows one user's location track for a single day on an AMap map view, with a collapsible list of
 * the same points. Each query, for today at start or for a day chosen in the picker, sends a JSON
 * body with the day's start and end times and the user id to the view model. Its mMapPath LiveData
 * answer refills the list, clears the map and draws start and end markers and a polyline, or, when
 * empty, centres on the device position from a one-shot location fix. The map view's lifecycle
 * calls are forwarded from the activity's own.
 */
package com.fenrarex.jjyl

import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.os.PersistableBundle
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.dp2px
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.util.toJson
import com.torsavik.comment.ext.util.toast
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.loper7.date_time_picker.StringUtils
import com.loper7.date_time_picker.dialog.CardDatePickerDialog
import com.fenrarex.jjyl.adapter.MapCityLocationDetailAdapter
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.DateUtils
import com.fenrarex.jjyl.viewmodel.MapViewMode
import kotlinx.android.synthetic.main.activity_map.*
import okhttp3.MediaType
import okhttp3.RequestBody

class MapActivity : BaseActivity<MapViewMode>() {

    /**
     * Filled by the one-shot location callback; both stay 0.0 until the first fix arrives, so an
     * empty answer before then centres the map at 0,0.
     */
    var mLat = 0.0
    var mLon = 0.0
    /**
     * Rebuilt on each answer and handed to the polyline, so it must be cleared before being
     * refilled.
     */
    val mlLatLngList = arrayListOf<LatLng>()
    /**
     * Request parameters, cleared per query so the body carries only the three keys set below.
     */
    private val mMapPath = HashMap<String, Any>()
    private var mLocationClient: AMapLocationClient? = null

    val mMapCityLocationDetailAdapter: MapCityLocationDetailAdapter by lazy { MapCityLocationDetailAdapter() }

    override fun layoutId() = R.layout.activity_map

    override fun onViewClick() {
        setOnclickNoRepeat(back, action, date) {
            when (it.id) {
                R.id.back -> KtxActivityManger.finishCurrentActivity()
                R.id.action -> {
                    // The arrow rotates to 180 degrees over 100 ms when the list opens and back to
                    // 0 when it closes, so its angle follows the list's visibility.
                    if (rv.visibility == View.GONE) {
                        ViewCompat.animate(action).setDuration(100).setInterpolator(DecelerateInterpolator())
                            .rotation(180f).start()
                        rv.visible()
                    } else {
                        ViewCompat.animate(action).setDuration(100).setInterpolator(DecelerateInterpolator())
                            .rotation(0f).start()
                        rv.gone()
                    }
                }
                R.id.date -> {
                    // The maximum time is now, so future days cannot be picked. The chosen
                    // millisecond value is formatted as yyyy-MM-dd, so a pick on day D queries
                    // from "D 00:00:00" to "D 23:59:59".
                    CardDatePickerDialog.builder(this)
                        .showBackNow(false)
                        .setDisplayType(mutableListOf(0, 1, 2))
                        .setBackGroundModel(2)
                        .setMaxTime(System.currentTimeMillis())
                        .setWrapSelectorWheel(false)
                        .setOnChoose("确定") { it ->
                            queryLocationList(
                                "${StringUtils.conversionTime(
                                    it,
                                    "yyyy-MM-dd"
                                )} 00:00:00", "${StringUtils.conversionTime(
                                    it,
                                    "yyyy-MM-dd"
                                )} 23:59:59"
                            )
                        }
                        .build()
                        .show()
                }
            }
        }
    }

    /**
     * 获取地图轨迹列表
     */
    fun queryLocationList(startTime: String, endTime: String) {
        mMapPath.clear()
        mMapPath["createTimeBegin"] = startTime
        mMapPath["createTimeEnd"] = endTime
        // The user id comes from the stored values under the NotSaveSpKey file.
        mMapPath["userId"] = getSpValue("NotSaveSpKey", "userId", "")
        // The map is serialised to JSON and sent as a UTF-8 JSON request body; the answer arrives
        // through the observer in createObserver.
        mViewModel.queryLocationList(
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), mMapPath.toJson())
        )
    }

    override fun initData() {
        // The first query covers the current day, so the track is shown without picking a date.
        queryLocationList(
            "${DateUtils.getCurrentDate("yyyy-MM-dd")} 00:00:00",
            "${DateUtils.getCurrentDate("yyyy-MM-dd")} 23:59:59"
        )
        // A null location is ignored, leaving the previous coordinates and label in place.
        mLocationClient = AMapLocationClient(this).also { aMapLocationClient ->
            aMapLocationClient.setLocationListener {
                it?.let {
                    mLat = it.latitude
                    mLon = it.longitude
                    location.text = "当前位置：${it.address}"
                }
            }
            // Once-location mode delivers a single fix, so the label and coordinates are set once
            // per activity start.
            aMapLocationClient.setLocationOption(AMapLocationClientOption().also {
                it.isOnceLocation = true
            })
            aMapLocationClient.startLocation()
        }
    }

    override fun createObserver() {
        // parseState splits each answer into the success branch, which gets the point list, and
        // the failure branch, which only toasts the error message.
        mViewModel.mMapPath.observe(this) {
            parseState(it, { it ->
                // Each answer replaces the list, the points and the drawn track (markers and line).
                mMapCityLocationDetailAdapter.setList(it)
                mlLatLngList.clear()
                map3d.map.clear()
                // With one point only the start marker is placed; with five, markers go at it[0]
                // and it[4]. The camera moves to the first point at zoom 15, not to the track's
                // bounds.
                if (it.isNotEmpty()) {
                    /* 标记起点和终点 */
                    masrk(
                        it[0].lat,
                        it[0].lon,
                        it[it.size - 1].lat,
                        it[it.size - 1].lon,
                        it.size == 1
                    )
                    /* 移动地图 */
                    map3d.map.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            LatLng(it[0].lat, it[0].lon),
                            15F
                        )
                    )
                    // The day's points are drawn as one polyline.
                    it.forEach { m ->
                        mlLatLngList.add(LatLng(m.lat, m.lon))
                    }
                    /* 画线 */
                    map3d.map.addPolyline(
                        PolylineOptions()
                            .visible(true)
                            .addAll(mlLatLngList)
                            .width(dp2px(5).toFloat())
                            .color(Color.parseColor("#1FD013"))
                    )
                } else {
                    // An empty day still moves the camera, to the last device fix at a closer zoom
                    // of 16.
                    map3d.map.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            LatLng(mLat, mLon),
                            16F
                        )
                    )

                }
            }, {
                toast(it.errorMsg)
            })
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The map view must receive onCreate with the saved state before use, and the later
        // onResume, onPause, onSaveInstanceState and onDestroy forwards depend on it.
        map3d.onCreate(savedInstanceState)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = mMapCityLocationDetailAdapter
    }

    override fun onPause() {
        super.onPause()
        map3d.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The location client is destroyed and dropped before the map view, so a late callback
        // cannot reach it.
        mLocationClient?.onDestroy()
        mLocationClient = null
        map3d.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        map3d.onResume()
    }

    /**
     * Only calls super; the map's state is saved by the one-argument overload below.
     */
    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Map state goes into outState, which comes back through initView to map3d.onCreate.
        map3d.onSaveInstanceState(outState)
    }

    /**
     * 起点和终点（如果轨迹只有一个点，只标记起点）
     */
    fun masrk(
        startLot: Double,
        startLnt: Double,
        endLot: Double,
        endLnt: Double,
        isOne: Boolean
    ) {
        // The start marker is always placed; its icon bitmap is decoded from resources on every
        // call.
        map3d.map.addMarker(
            MarkerOptions().position(
                LatLng(
                    startLot,
                    startLnt
                )
            ).icon(
                BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(
                        resources,
                        R.mipmap.path_start
                    )
                )
            )
        )
        // A single-point track stops here, since its start and end would share one position.
        if (isOne) return
        map3d.map.addMarker(
            MarkerOptions().position(
                LatLng(
                    endLot,
                    endLnt
                )
            ).icon(
                BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(
                        resources,
                        R.mipmap.path_end
                    )
                )
            )
        )
    }


}
