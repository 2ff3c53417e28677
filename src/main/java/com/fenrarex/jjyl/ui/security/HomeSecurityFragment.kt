/*
 * Shows a relative's location track, risk alerts and device status on an AMap map view, and lets
 * the user change the relative, the day and the location source. Loading runs as a chain.
 * resetDefaultConfigs sets today and the phone source and asks for the relative's devices. The
 * device result calls getPathData, the path result redraws the map and calls
 * getRiskAndDeviceRecord, and the risk result adds pulsing alarm markers and fills the summary
 * cards. The device and path steps continue on failure too, but a blank current userId stops the
 * chain with a toast. The shared fields startTime, endTime and sourceType are changed by the date
 * picker, the source dialog and the device result before each re-query.
 */
package com.fenrarex.jjyl.ui.security

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.maps.model.animation.AlphaAnimation
import com.amap.api.maps.model.animation.AnimationSet
import com.amap.api.maps.model.animation.ScaleAnimation
import com.bumptech.glide.Glide
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.dp2px
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.util.toJson
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.invisible
import com.torsavik.comment.ext.view.visible
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.loper7.date_time_picker.StringUtils
import com.loper7.date_time_picker.dialog.CardDatePickerDialog
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.MapCityLocationDetailAdapter
import com.fenrarex.jjyl.base.BaseFragment
import com.fenrarex.jjyl.entity.MapPathEntity
import com.fenrarex.jjyl.entity.RiskAndDeviceRecordEntity
import com.fenrarex.jjyl.ui.device.DevicesManagerActivity
import com.fenrarex.jjyl.ui.dialog.NoLeakDialogFragment
import com.fenrarex.jjyl.ui.dialog.SelectLocationSourceDialog
import com.fenrarex.jjyl.ui.relatives.RelativeRiskListActivity
import com.fenrarex.jjyl.ui.relatives.RelativeSelectActivity
import com.fenrarex.jjyl.ui.relatives.RelativesManger
import com.fenrarex.jjyl.util.DateUtils
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.HomeSecurityViewModel
import kotlinx.android.synthetic.main.fragment_home_security.*
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Every query reads the current relative from RelativesManger at call time, so switching relatives
 * needs no local state beyond the query fields.
 */
class HomeSecurityFragment : BaseFragment<HomeSecurityViewModel>() {

    /**
     * Created on first access, which happens in initView when the list is attached; the path
     * observer fills it with points in the reverse of the response order.
     */
    private val mMapCityLocationDetailAdapter: MapCityLocationDetailAdapter by lazy {
        MapCityLocationDetailAdapter()
    }

    /**
     * Replaced when a response reports unhandled events; emptied when the risk query fails.
     */
    private var riskEvents: List<RiskAndDeviceRecordEntity.RiskEvent> = emptyList()

    /**
     * Start of the queried day as "yyyy-MM-dd 00:00:00", sent as createTimeBegin; set to today by
     * resetDefaultConfigs and to the picked day by the date picker.
     */
    private var startTime: String = ""
    /**
     * End of the same day as "yyyy-MM-dd 23:59:59", sent as createTimeEnd; it always moves
     * together with startTime.
     */
    private var endTime: String = ""
    /**
     * Sent as "source" in the track query; reset to 0, and set to 1 by the device result or by any
     * value the source dialog returns.
     */
    private var sourceType: Int = 0 //0:手机,1:手环
    /**
     * Millisecond value last chosen in the date picker, given back to it as the default time;
     * reset to 0 with the other query fields.
     */
    private var selectTime: Long = 0 //0:今天

    override fun layoutId() = R.layout.fragment_home_security

    override fun initView(savedInstanceState: Bundle?) {
        // The MapView must receive onCreate with the saved state before its map is used; the later
        // lifecycle calls are forwarded in onResume, onPause, onSaveInstanceState and the destroy
        // callbacks.
        map3d.onCreate(savedInstanceState)
        map3d.map.uiSettings.isZoomControlsEnabled = false
        rv.run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mMapCityLocationDetailAdapter
        }
        // The header shows whichever relative RelativesManger currently holds; it is refreshed
        // again when relative_selected is posted.
        showCurrentRelativeInfoUI()
    }

    override fun lazyLoadData() {
        // Starts the whole load chain; the refresh button reuses this same entry point.
        resetDefaultConfigs()
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColorInt(resources.getColor(R.color.colorPrimary))
            .init()
    }

    override fun createObserver() {
        //查询亲友使用的设备
        mViewModel.mLocationDevice.observe(this) {
            // Both branches end in getPathData, so the track loads whether or not the device query
            // succeeds; on failure the source stays as resetDefaultConfigs left it.
            parseState(it, { data ->
                if (!data.existWristBand) {
                    // Without a wristband the source selector is disabled and its arrow hidden, so
                    // queries stay on source 0 as reset.
                    select_location_source_layout.isClickable = false
                    source_type_iv.invisible()
                }
                if (data.existWristBand) {
                    select_location_source_layout.isClickable = true
                    source_type_iv.visible()
                    // Only a default device equal to this exact string switches the query to
                    // source 1; any other value keeps source 0 while still letting the user pick.
                    if (data.defaultDevice == "手环") {
                        sourceType = 1
                        source_type_tv.text = "手环"
                    }
                }
                getPathData()
            }, {
                getPathData()
            })
        }
        mViewModel.mMapPath.observe(this) {
            // Each path result clears the map, which also removes earlier risk markers; the risk
            // query started at the end of this handler redraws them, so the clear must come first.
            parseState(it, { data ->
                if (data.isEmpty()) {
                    map3d.map.clear()
                    // With no points the camera falls back to a one-shot fix of this phone's own
                    // position, not the relative's.
                    moveCameraToCurrentLocation()
                    //清空明细列表
                    mMapCityLocationDetailAdapter.setList(null)
                    location_tv.text = "暂无数据"
                } else {
                    map3d.map.clear()
                    //添加轨迹的起始点
                    val startOptions = MarkerOptions()
                    startOptions.position(LatLng(data[0].lat, data[0].lon))
                    // The "start" and "end" titles are what the marker click listener uses to tell
                    // track markers from untitled risk markers.
                    startOptions.title("start")
                    startOptions.icon(
                        BitmapDescriptorFactory
                            .fromBitmap(
                                BitmapFactory.decodeResource(resources, R.mipmap.path_start)
                            )
                    )
                    map3d.map.addMarker(startOptions)
                    // A single point gets only the start marker; with two or more points the last
                    // one also gets the end marker.
                    if (data.size > 1) {
                        //添加轨迹的终点
                        val endOptions = MarkerOptions()
                        endOptions.position(
                            LatLng(
                                data[data.size - 1].lat,
                                data[data.size - 1].lon
                            )
                        )
                        endOptions.title("end")
                        endOptions.icon(
                            BitmapDescriptorFactory
                                .fromBitmap(
                                    BitmapFactory.decodeResource(resources, R.mipmap.path_end)
                                )
                        )
                        map3d.map.addMarker(endOptions)
                    }

                    //调整地图视野到起始点
                    map3d.map.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            LatLng(
                                data[0].lat,
                                data[0].lon
                            ), 15f
                        )

                    )
                    // The polyline joins every point in response order, drawn 5 dp wide.
                    val latLngList = mutableListOf<LatLng>()
                    data.forEach {
                        latLngList.add(LatLng(it.lat, it.lon))
                    }
                    map3d.map.addPolyline(
                        PolylineOptions()
                            .visible(true)
                            .addAll(latLngList)
                            .width(requireContext().dp2px(5).toFloat())
                            .color(Color.parseColor("#1FD013"))
                    )
                    // The list is reversed, so its first row and the summary text come from the
                    // response's last point; points A, B, C give start A, end C, rows C, B, A and
                    // text from C. data is non-empty here, so first() has an element.
                    mMapCityLocationDetailAdapter.setList(data.reversed())
                    location_tv.text =
                        mMapCityLocationDetailAdapter.data.first().addDetail
                }
                //获取风险信息和设备信息
                getRiskAndDeviceRecord()
            }, {
                map3d.map.clear()
                moveCameraToCurrentLocation()
                location_tv.text = "暂无数据"
                getRiskAndDeviceRecord()
            })
        }
        mViewModel.mRiskAndDeviceRecord.observe(this) {
            parseState(it, { data ->
                if (data.unhandledEventCount != 0) {
                    riskEvents = data.riskEventList
                    showRiskMark()
                }
                offline_devices_count_tv.text = "离线:${data.deviceOffLineCount}"
                unhandled_risk_count_tv.text = "未处理:${data.unhandledEventCount}"

                // The device card shows when any device is offline or a bind time is present;
                // otherwise the empty-state text takes its place.
                if (data.deviceOffLineCount != 0 || !data.deviceBindTime.isNullOrBlank()) {
                    no_device_info_tv.gone()
                    device_pic.visible()
                    val isNull = data.deviceImg.isNullOrEmpty()
                    // A null or empty image URL falls back to the bundled device icon.
                    if (isNull) {
                        Glide.with(this@HomeSecurityFragment).load(R.mipmap.tu_ya_device_icon)
                            .into(device_pic)
                    }
                    if (!isNull) {
                        Glide.with(this@HomeSecurityFragment).load(data.deviceImg)
                            .into(device_pic)
                    }
                    device_des_tv.visible()
                    device_des_tv.text = "设备绑定:\n${data.deviceBindTime}"
                } else {
                    no_device_info_tv.visible()
                    device_pic.gone()
                    device_des_tv.gone()
                }
                // A null or empty event list shows the empty text; otherwise the alert time of the
                // list's last element is shown.
                if (data.riskEventList.isNullOrEmpty()) {
                    no_risk_info_tv.visible()
                    risk_des_tv.gone()
                } else {
                    no_risk_info_tv.gone()
                    risk_des_tv.visible()
                    risk_des_tv.text = "紧急风险报警:\n${data.riskEventList.last().alertTime}"
                }
            }, {
                requireContext().toastyError(it.errorMsg)
                // Drops whatever riskEvents holds from an earlier response, because the path
                // handler has already cleared the map and those events may no longer apply.
                riskEvents = emptyList()
            })
        }
        //监听亲友切换
        LiveEventBus.get("relative_selected", Boolean::class.java).observe(this, Observer {
            // A relative switch re-runs the whole chain for the new relative and refreshes the
            // header; if the new userId is blank, resetDefaultConfigs toasts and stops.
            resetDefaultConfigs()
            showCurrentRelativeInfoUI()
        })
    }

    override fun initData() {

    }

    override fun onViewClick() {
        setOnclickNoRepeat(
            refresh_iv,
            switch_relative_layout,
            location_info_layout,
            select_location_source_layout,
            select_date_layout,
            my_risk_layout,
            my_devices_layout
        ) {
            // Every branch except the list toggle and the empty else hides the track list first.
            when (it.id) {
                R.id.location_info_layout -> {
                    //切换轨迹列表的显示隐藏
                    val show = rv.visibility == View.VISIBLE
                    if (show) {
                        showOrHidePathsRV(false)
                    }
                    if (!show) {
                        showOrHidePathsRV(true)
                    }
                }
                R.id.switch_relative_layout -> {
                    showOrHidePathsRV(false)
                    // activity?.let skips the navigation when the fragment has no host activity.
                    activity?.let { host ->
                        host.startActivity(
                            Intent(host, RelativeSelectActivity::class.java).putExtras()
                        )
                    }
                }
                R.id.select_date_layout -> {
                    showOrHidePathsRV(false)
                    CardDatePickerDialog
                        .builder(requireContext())
                        .showBackNow(false)
                        .setDisplayType(mutableListOf(0, 1, 2))
                        .setBackGroundModel(2)
                        .setMaxTime(System.currentTimeMillis())
                        .setDefaultTime(selectTime)
                        .setWrapSelectorWheel(false)
                        .setOnChoose("确定") { millisecond ->
                            selectTime = millisecond
                            // Both bounds come from the picked millis formatted as a day, so the
                            // query covers that whole calendar day whatever time was chosen;
                            // picking day D gives "D 00:00:00" to "D 23:59:59".
                            startTime =
                                StringUtils.conversionTime(millisecond, "yyyy-MM-dd") + " 00:00:00"
                            endTime =
                                StringUtils.conversionTime(millisecond, "yyyy-MM-dd") + " 23:59:59"
                            // The label reads as today only when the picked day string equals
                            // today's; any other day shows the date itself.
                            date_type_tv.text =
                                if (StringUtils.conversionTime(
                                        millisecond,
                                        "yyyy-MM-dd"
                                    ) == DateUtils.getCurrentDate("yyyy-MM-dd")
                                ) "今天" else StringUtils.conversionTime(
                                    millisecond,
                                    "yyyy-MM-dd"
                                )
                            // Only the track query reruns, not the device query, so sourceType
                            // keeps its current value.
                            getPathData()
                        }
                        .build()
                        .show()
                }
                R.id.select_location_source_layout -> {
                    showOrHidePathsRV(false)
                    SelectLocationSourceDialog.newInstance()
                        .setCustomCallback(object : NoLeakDialogFragment.CustomCallback {
                            override fun callback(position: Int, bean: Any?) {
                                // The dialog's bean is cast to Int and used directly as
                                // sourceType; 0 is labelled as the phone and any other value as
                                // the wristband.
                                sourceType = bean as Int
                                source_type_tv.text =
                                    if (bean == 0) "手机" else "4G智能手环"
                                getPathData()
                            }
                        }).show(parentFragmentManager, "SelectLocationSourceDialog")
                }
                R.id.my_risk_layout -> {
                    showOrHidePathsRV(false)
                    activity?.let { host ->
                        host.startActivity(
                            Intent(host, RelativeRiskListActivity::class.java).putExtras()
                        )
                    }
                }
                R.id.my_devices_layout -> {
                    showOrHidePathsRV(false)
                    activity?.let { host ->
                        host.startActivity(
                            Intent(host, DevicesManagerActivity::class.java).putExtras(
                                Pair("userId", RelativesManger.getInstance().currentRelative.userId)
                            )
                        )
                    }
                }
                R.id.refresh_iv -> {
                    showOrHidePathsRV(false)
                    lazyLoadData()
                }
                else -> {

                }
            }
        }
        map3d.map.addOnMarkerClickListener {
            // Track markers carry the titles "start" and "end", while risk markers have none.
            // Titled markers are consumed by returning true and open nothing. Untitled ones open
            // the event dialog and return false, which leaves the map's default marker-click
            // handling to run.
            val isNameMark = it.title.isNullOrBlank()
            if (!isNameMark) {
                return@addOnMarkerClickListener true
            }
            //展示对应的风险列表
            showEventDialog(it)

            return@addOnMarkerClickListener false
        }
    }

    /**
     * Sends the day bounds, source and relative id as a JSON body. A blank userId toasts and
     * returns, which also ends the chain, so no risk query follows.
     */
    private fun getPathData() {
        if (RelativesManger.getInstance().currentRelative.userId.isBlank()) {
            requireContext().toastyError("数据异常")
            return
        }
        mViewModel.queryLocationList(
            RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"), HashMap<String, Any>().apply {
                    put("createTimeBegin", startTime)
                    put("createTimeEnd", endTime)
                    put("source", sourceType)
                    put("userId", RelativesManger.getInstance().currentRelative.userId)
                }.toJson()
            )
        )
    }

    /**
     * Has the same guard as getPathData; this is called only from the path observer, after the map
     * has been cleared.
     */
    private fun getRiskAndDeviceRecord() {
        if (RelativesManger.getInstance().currentRelative.userId.isBlank()) {
            requireContext().toastyError("数据异常")
            return
        }
        mViewModel.getRiskAndDeviceRecord(RelativesManger.getInstance().currentRelative.userId)
    }

    /**
     * Loads the default avatar when the head image is null or blank, and the relative's own image
     * otherwise.
     */
    private fun showCurrentRelativeInfoUI() {
        switch_relative_name_iv.text = RelativesManger.getInstance().currentRelative.nickName
        if (RelativesManger.getInstance().currentRelative.headImage.isNullOrBlank()) {
            Glide.with(this).load(R.mipmap.default_head_img).into(switch_relative_head_iv)
        }
        if (!RelativesManger.getInstance().currentRelative.headImage.isNullOrBlank()) {
            Glide.with(this).load(RelativesManger.getInstance().currentRelative.headImage)
                .into(switch_relative_head_iv)
        }
    }

    private fun resetDefaultConfigs() {
        // Returns before touching any field when userId is blank, so the previous day and source
        // stay in place.
        if (RelativesManger.getInstance().currentRelative.userId.isBlank()) {
            requireContext().toastyError("数据异常")
            return
        }
        startTime = DateUtils.getCurrentDate("yyyy-MM-dd") + " 00:00:00"
        endTime = DateUtils.getCurrentDate("yyyy-MM-dd") + " 23:59:59"
        sourceType = 0
        selectTime = 0
        date_type_tv.text = "今天"
        source_type_tv.text = "手机"
        // This is the only place the device query starts; its observer continues the chain with
        // the track.
        mViewModel.queryLocationDevice(RelativesManger.getInstance().currentRelative.userId)
    }

    private fun moveCameraToCurrentLocation() {
        // Each call creates its own location client for a single fix.
        val locationClient = AMapLocationClient(requireContext())
        locationClient.setLocationListener {
            // The client is stopped and destroyed on its first callback, so no client outlives one
            // result.
            locationClient.stopLocation()
            locationClient.onDestroy()
            // view is checked because the fix can arrive after the fragment's view is gone.
            if (it != null && view != null) {
                map3d.map.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(
                            it.latitude,
                            it.longitude
                        ), 15f
                    )

                )
            }
        }
        val clientOption = AMapLocationClientOption()
        // Asks for one position only instead of continuous updates.
        clientOption.isOnceLocation = true
        locationClient.setLocationOption(clientOption)
        locationClient.startLocation()
    }

    private fun showRiskMark() {
        // The icon is decoded once and shared by every marker added in the loop.
        val markOptions = BitmapDescriptorFactory
            .fromBitmap(
                BitmapFactory.decodeResource(
                    resources,
                    R.mipmap.home_security_alram_icon
                )
            )
        riskEvents.forEach {
            val markerOptions = MarkerOptions().apply {
                position(LatLng(it.lat.toDouble(), it.lon.toDouble()))
                icon(markOptions)
            }
            val marker: Marker = map3d.map.addMarker(markerOptions)
            //1.定义动画集
            val animationSet = AnimationSet(true)
            //2.1定义缩放动画（2:往返播放）
            val scaleAnimation = ScaleAnimation(0.5f, 1f, 0.5f, 1f).apply {
                // Each pass takes 500 ms and repeats Int.MAX_VALUE times, so the scale and fade
                // pulse keep running while the marker exists.
                setDuration(500)
                setRepeatMode(2)
                setRepeatCount(Int.MAX_VALUE)
            }
            animationSet.addAnimation(scaleAnimation)
            //定义透明度动画
            val alphaAnimation = AlphaAnimation(0.5f, 1f).apply {
                setDuration(500)
                setRepeatMode(2)
                setRepeatCount(Int.MAX_VALUE)
            }
            animationSet.addAnimation(alphaAnimation)
            marker.apply {
                // A centered anchor keeps the icon scaling around the event position rather than
                // its edge.
                setAnchor(0.5f, 0.5f)
                setAnimation(animationSet)
                startAnimation()
            }
        }
    }

    private fun showEventDialog(mark: Marker) {
        showOrHidePathsRV(false)
        // Collects every stored risk event within 200 m straight-line distance of the clicked
        // marker, so nearby markers open one combined list.
        val riskEventList = ArrayList<RiskEvent>()
        riskEvents.forEach {
            val mDistance = AMapUtils.calculateLineDistance(
                mark.position,
                LatLng(it.lat.toDouble(), it.lon.toDouble())
            )
            if (mDistance <= 200) {
                riskEventList.add(RiskEvent(riskId = it.id.toString(), it.eventSource))
            }
        }
        RiskEventDialog
            .newInstance(riskEventList, RelativesManger.getInstance().currentRelative)
            .setCustomCallback(object : NoLeakDialogFragment.CustomCallback {
                override fun callback(position: Int, bean: Any?) {
                    // Once the dialog reports back, the track reloads, and after it the risk and
                    // device summary.
                    getPathData()
                }
            }).show(parentFragmentManager, "RiskEventDialog")
    }

    private fun showOrHidePathsRV(show: Boolean) {
        if (show) {
            rv.visible()
            // The arrow points up at 180 degrees while the list is shown and returns to 0 when it
            // is hidden.
            location_arrow_iv.rotation = 180f
        }
        if (!show) {
            rv.gone()
            location_arrow_iv.rotation = 0f
        }
    }

    override fun onPause() {
        super.onPause()
        // MapView does not follow the fragment lifecycle on its own, so pause is forwarded here.
        map3d?.onPause()
    }

    override fun onDestroyView() {
        // The map view is destroyed together with the fragment's view hierarchy.
        map3d?.onDestroy()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        //fragment销毁时 mapview也要销毁
        map3d?.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        //onResume时 mapview也要resume
        map3d?.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        //fragment销毁前要保存地图状态
        map3d?.onSaveInstanceState(outState)
    }
}
