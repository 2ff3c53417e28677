/*
 * Lets the user pick a house location on an AMap map and returns it to the calling screen as an
 * activity result. On start it either fills everything from a HomeInfoEntity passed as "home_info"
 * or runs one high-accuracy location fix. Either way showMarker centres the map on mLatLng, draws
 * a 500 m circle and a draggable marker, and keeps the drop point in mDragLat only if it is within
 * that circle. Typing in the detail-address box runs a POI search, and picking a result
 * reverse-geocodes it into names that the view model turns into province, city and district codes.
 * The codes can also be chosen level by level in a bottom dialog, and the sure button packs
 * coordinates, codes, names and address into the result Intent.
 */
package com.fenrarex.jjyl.ui.family

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.os.PersistableBundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.torsavik.comment.dialog.AlertDialog
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.logd
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.util.toJson
import com.torsavik.comment.ext.util.toast
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.invisible
import com.torsavik.comment.ext.view.visible
import com.noober.background.view.BLLinearLayout
import com.noober.background.view.BLTextView
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.LocationLinkageAdapter
import com.fenrarex.jjyl.adapter.MapCityLocationAdapter
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.LocationLinkageEntity
import com.fenrarex.jjyl.entity.family.HomeInfoEntity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.FamilyViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 房屋地标
 */
class LocationMapActivity : BaseActivity<FamilyViewModel>(),AMap.OnMapClickListener,CoroutineScope by MainScope() {

    /**
     * Rebuilt by every showMarker call and added to the map there, so it is only read after
     * showMarker has run.
     */
    private lateinit var co: CircleOptions
    /**
     * The draggable marker from the latest showMarker call; its position is updated when a drag
     * ends.
     */
    private var mPointMarker: Marker? =null
    /**
     * Set only on the path with no home_info, so onDestroy can release the location client.
     */
    private var mLocationClient: AMapLocationClient? = null
    /**
     * Page number for POI queries; it starts at 1 and no shown code changes it, so every search
     * asks for the first page.
     */
    private var mPageNum =1
    private var mCity=""
    private val mMapCityLocationAdapter by lazy { MapCityLocationAdapter() }
    val mLocationLinkageAdapter by lazy { LocationLinkageAdapter() }
    /**
     * Each name/code pair is shown in the dialog and sent back in the result; a code of 0 means
     * that level is not chosen, and sure_info rejects that.
     */
    private var pName=""
    var provinceCode=0L
    private var rName=""
    var regionCode=0L
    private var dName=""
    var districtCode=0L

    /**
     * Assigned in initData. Code that sets the search box text removes this watcher first and adds
     * it back afterwards, so those changes do not start a POI search.
     */
    lateinit var textWatcher:TextWatcher //搜索区域变化

    /**
     * 设置地图参数
     */
    private fun setMapAttribute() {
        // Zoom 18, no my-location layer and no zoom buttons; map taps go to onMapClick.
        findViewById<MapView>(R.id.map3d).map.run {
            setOnMapClickListener(this@LocationMapActivity)
            animateCamera(CameraUpdateFactory.zoomTo(18f))//缩放等级
            isMyLocationEnabled=false
            uiSettings.isZoomControlsEnabled = false
            setOnMapClickListener(this@LocationMapActivity)
        }

    }

    /**
     * 生命周期管理
     */
    override fun onPause() {
        // MapView needs the activity lifecycle forwarded to it; onCreate is forwarded in initView.
        super.onPause()
        findViewById<MapView>(R.id.map3d).onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The location client is released before the map view; it is null when home_info was
        // supplied.
        mLocationClient?.onDestroy()
        findViewById<MapView>(R.id.map3d).onDestroy()
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.map3d).onResume()
    }

    /**
     * Both overloads forward to the MapView, so map state is saved whichever one the system calls.
     */
    override fun onSaveInstanceState(p0: Bundle, p1: PersistableBundle) {
        super.onSaveInstanceState(p0, p1)
        findViewById<MapView>(R.id.map3d).onSaveInstanceState(p0)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(R.id.map3d).onSaveInstanceState(outState)
    }

    /**
     * Only re-centres the camera at zoom 18 on the tapped point; the marker, mLatLng and mDragLat
     * stay as they were.
     */
    override fun onMapClick(latLng: LatLng) {
        findViewById<MapView>(R.id.map3d).map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latLng.latitude,latLng.longitude),18f))//缩放等级
    }


    override fun onViewClick() {
        // One click handler for the six views passed in.
        setOnclickNoRepeat(
            findViewById(R.id.back),
            findViewById(R.id.cancel_btn),
            findViewById(R.id.linkage_layout),
            findViewById(R.id.sure_info),
            findViewById(R.id.rv_close_btn),
            findViewById(R.id.clear_btn)
        ) {
            when (it.id) {
                // Finishes without setting a result.
                R.id.back,R.id.cancel_btn -> KtxActivityManger.finishCurrentActivity()
                R.id.rv_close_btn -> {
                    findViewById<BLLinearLayout>(R.id.rv_layout).gone()
                }
                // The watcher is detached while the text is cleared, so the clear button is hidden
                // here directly.
                R.id.clear_btn -> {
                    findViewById<BLLinearLayout>(R.id.rv_layout).gone()
                    findViewById<EditText>(R.id.search_detail_location).removeTextChangedListener(textWatcher)
                    findViewById<EditText>(R.id.search_detail_location).setText("")
                    findViewById<ImageView>(R.id.clear_btn).gone()
                    findViewById<EditText>(R.id.search_detail_location).addTextChangedListener(textWatcher)
                }
                R.id.linkage_layout -> {
                    // A new dialog is built on every tap. Of the two handlers bound by numeric id,
                    // the first dismisses the dialog and the second restarts from the province
                    // level.
                    mLocationLinkageDialog=AlertDialog.Builder(this)
                        .setContentView(R.layout.dialog_location_linkage_layout)
                        .setOnClickListener(2131362027, View.OnClickListener {
                            mLocationLinkageDialog?.dismiss()
                        })
                        .setOnClickListener(2131363023, View.OnClickListener {
                            // Clears all three labels, reloads the top-level list (null parent)
                            // and moves the indicator to step 0; the stored codes and names stay
                            // until new items are picked.
                            mLocationLinkageDialog!!.findViewById<TextView>(R.id.province).text=null
                            mLocationLinkageDialog!!.findViewById<TextView>(R.id.region).text=null
                            mLocationLinkageDialog!!.findViewById<TextView>(R.id.district_or_county).text=null
                            mViewModel.selectUserAddress(null)
                            setProcedureStep(0)
                        })
                        .setOnClickListener(R.id.region, View.OnClickListener {
                            // A city can be re-chosen only after a province; the province's
                            // children are reloaded and the indicator moves to step 1.
                            if (mLocationLinkageDialog!!.findViewById<TextView>(R.id.region).text.isNullOrBlank()){
                                toastyError("请先选择省")
                                return@OnClickListener
                            }
                            mLocationLinkageDialog!!.findViewById<TextView>(R.id.region).text=null
                            mLocationLinkageDialog!!.findViewById<TextView>(R.id.district_or_county).text=null
                            mViewModel.selectUserAddress(provinceCode)
                            setProcedureStep(1)
                        })
                        .setOnClickListener(R.id.district_or_county, View.OnClickListener {
                            // Re-choosing the district needs both province and city; the city's
                            // children are loaded for step 2.
                            if (mLocationLinkageDialog!!.findViewById<TextView>(R.id.region).text.isNullOrBlank() ||
                                mLocationLinkageDialog!!.findViewById<TextView>(R.id.province).text.isNullOrBlank()) {
                                toastyError("请先选择省市")
                                return@OnClickListener
                            }
                            mLocationLinkageDialog!!.findViewById<TextView>(R.id.district_or_county).text=null
                            mViewModel.selectUserAddress(regionCode)
                            setProcedureStep(2)
                        })
                        .fullWidth()
                        .formBottom(true)
                        .show()
                    // If all three names are already known, from home_info or reverse geocoding,
                    // the labels are filled, the list shows the districts under regionCode, and
                    // step 3 hides every indicator; otherwise the list starts at the top level.
                    mLocationLinkageDialog!!.apply {
                        if (pName.isNotEmpty() && rName.isNotEmpty() && dName.isNotEmpty()){
                            mViewModel.selectUserAddress(regionCode)
                            findViewById<TextView>(R.id.province).text=pName
                            findViewById<TextView>(R.id.region).text=rName
                            findViewById<TextView>(R.id.district_or_county).text=dName
                            setProcedureStep(3)
                        }else{
                            mViewModel.selectUserAddress(null)
                        }
                        findViewById<RecyclerView>(R.id.location_rv).apply {
                            layoutManager=LinearLayoutManager(this@LocationMapActivity)
                            adapter=mLocationLinkageAdapter
                            // Shows the sort header of a visible row only when its text differs
                            // from the row above. Example: sort texts A, A, B give visible,
                            // invisible, visible. The first visible row is made visible only when
                            // it is adapter position 0.
                            addItemDecoration(object:RecyclerView.ItemDecoration(){
                                override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                                    super.onDraw(c, parent, state)
                                    for (i in 0 until parent.childCount) {
                                        val textView: TextView = parent.getChildAt(i)
                                            .findViewById<View>(R.id.sort) as TextView
                                        if (i == 0) {
                                            val pos: Int =
                                                parent.getChildLayoutPosition(parent.getChildAt(i))
                                            if (pos == 0) {
                                                textView.visible()
                                            }
                                        } else {
                                            val preTextView: TextView = parent.getChildAt(i - 1)
                                                .findViewById<View>(R.id.sort) as TextView
                                            if (textView.text.toString() ==
                                                preTextView.text.toString()
                                            ) {
                                                if (textView.visibility != View.INVISIBLE) {
                                                    textView.invisible()
                                                }
                                            } else {
                                                if (textView.visibility != View.VISIBLE) {
                                                    textView.visible()
                                                }
                                            }
                                        }
                                    }
                                }
                            })
                        }
                    }
                }

                R.id.sure_info->{
                    // The result needs all three codes to be non-zero and a non-blank detail
                    // address.
                    if (provinceCode==0L || regionCode==0L || districtCode==0L){
                        toastyError("数据异常,请选择相关的省市区信息")
                        return@setOnclickNoRepeat
                    }
                    if (findViewById<EditText>(R.id.search_detail_location).text.isNullOrBlank()){
                        toastyError("请完善详细地址")
                        return@setOnclickNoRepeat
                    }
                    val intent= Intent()
                    // The returned coordinates come from mDragLat, meaning the marker's last
                    // accepted position, not the POI or the map centre.
                    intent.putExtra("lat",mDragLat?.latitude)
                    intent.putExtra("lon",mDragLat?.longitude)
                    intent.putExtra("pc",provinceCode)
                    intent.putExtra("rc",regionCode)
                    intent.putExtra("dc",districtCode)
                    intent.putExtra("pn",pName)
                    intent.putExtra("rn",rName)
                    intent.putExtra("dn",dName)
                    intent.putExtra("location",findViewById<EditText>(R.id.search_detail_location).text)
                    intent.putExtra("roomNo",findViewById<EditText>(R.id.room_no_et).text.toString())
                    setResult(RESULT_OK,intent)
                    KtxActivityManger.finishCurrentActivity()
                }
            }
        }

         // Picking a POI makes it the new centre: the list is hidden and showMarker resets the
         // circle, the marker and mDragLat to the POI.
         mMapCityLocationAdapter.setOnItemClickListener { adapter, _, position ->
             (adapter.getItem(position) as PoiItem).apply {
                 mLatLng=LatLng(latLonPoint.latitude,latLonPoint.longitude)
                 findViewById<BLLinearLayout>(R.id.rv_layout).gone()
                 showMarker()
                 // 逆地理编码
                 GeocodeSearch(this@LocationMapActivity).run {
                     setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener{
                         override fun onRegeocodeSearched(
                             regeocodeResult: RegeocodeResult?,
                             resultCode: Int
                         ) {
                             // Only result code 1000 is handled. A missing part becomes the text
                             // "null" through toString. The joined "province,city,district, "
                             // string goes to selectDistrictId, whose observer fills the three
                             // codes.
                             if (resultCode==1000){
                                 findViewById<TextView>(R.id.location_region).text="${regeocodeResult?.regeocodeAddress?.province}${regeocodeResult?.regeocodeAddress?.city}${regeocodeResult?.regeocodeAddress?.district}"
                                 pName=regeocodeResult?.regeocodeAddress?.province.toString()
                                 rName=regeocodeResult?.regeocodeAddress?.city.toString()
                                 dName=regeocodeResult?.regeocodeAddress?.district.toString()
                                 mViewModel.selectDistrictId("$pName,$rName,$dName, ")
                             }
                         }

                         override fun onGeocodeSearched(geocodeResult: GeocodeResult?, resultCode: Int) {
                         }
                     })
                     // Reverse geocodes within a 100 m radius, with coordinates of type
                     // "autonavi".
                     getFromLocationAsyn(RegeocodeQuery(LatLonPoint(latLonPoint.latitude,latLonPoint.longitude),100f,"autonavi"))
                 }

                 // The POI's toString is written into the box with the watcher detached, so the
                 // chosen item does not start another search.
                 findViewById<EditText>(R.id.search_detail_location).removeTextChangedListener(textWatcher)
                 findViewById<EditText>(R.id.search_detail_location).setText(toString())
                 findViewById<EditText>(R.id.search_detail_location).addTextChangedListener(textWatcher)
             }
         }

        // Each pick loads that item's children into the same list. Levels 1 to 3 store the label,
        // code and name for that level and move the indicator. Example: picking a level-1 province
        // loads its cities and moves the indicator to step 1.
        mLocationLinkageAdapter.setOnItemClickListener { adapter, _, position ->
            (adapter.getItem(position) as LocationLinkageEntity.LocationLinkageEntityItem).apply {
                mViewModel.selectUserAddress(districtId)
                when(level){
                    1->{
                        mLocationLinkageDialog!!.findViewById<TextView>(R.id.province).text=districtName
                        provinceCode=districtId
                        pName=districtName
                        setProcedureStep(1)
                    }
                    2->{
                        mLocationLinkageDialog!!.findViewById<TextView>(R.id.region).text=districtName
                        regionCode=districtId
                        rName=districtName
                        setProcedureStep(2)
                    }
                    3->{
                        mLocationLinkageDialog!!.findViewById<TextView>(R.id.district_or_county).text=districtName
                        districtCode=districtId
                        dName=districtName
                        setProcedureStep(3)
                    }
                }
                // After a district is picked, the three dialog labels are joined into the page's
                // region text and the dialog closes.
                if (level>=3){
                    findViewById<TextView>(R.id.location_region).text="${mLocationLinkageDialog!!.findViewById<TextView>(R.id.province).text}${mLocationLinkageDialog!!.findViewById<TextView>(R.id.region).text}${mLocationLinkageDialog!!.findViewById<TextView>(R.id.district_or_county).text}"
                    mLocationLinkageDialog?.dismiss()
                }
            }
        }

    }

    /**
     * Null until the first linkage tap; the dialog's handlers and the linkage list use !! on it,
     * so they assume it exists.
     */
    var mLocationLinkageDialog: AlertDialog?=null
    override fun createObserver() {
        //获取联动地址
        mViewModel.mLocationLinkageEntity.observe(this, Observer {
            parseState(it, { resultState ->
                mLocationLinkageAdapter.setList(resultState)
            }, {
                toastyError(it.errorMsg)
            })
        })
        // The result is read by index as province, city and district, so it must hold at least
        // three entries in that order.
        mViewModel.mSelectDistrictIdEntity.observe(this, Observer {
            parseState(it, { resultState ->
                 provinceCode=resultState[0].districtId
                 regionCode=resultState[1].districtId
                 districtCode=resultState[2].districtId
            }, {
                toastyError(it.errorMsg)
            })
        })

    }

    /**
     * The watcher is created and attached last, so setText(detaAddress) below does not start a
     * search.
     */
    override fun initData() {
        setMapAttribute()
        // Blank coordinates and ids become 0 through the safety helpers. setProcedureStep(3) does
        // nothing here because the dialog does not exist yet.
        homeInfo?.apply {
            mLatLng=LatLng(safetyToDouble(lat),safetyToDouble(lon))
            showMarker()
            findViewById<TextView>(R.id.location_region).text="${this.province}" +
                    "${this.city}" +
                    "${this.area}"
            findViewById<EditText>(R.id.search_detail_location).setText(this.detaAddress)
            if (this.detaAddress.isNotEmpty()){
                findViewById<ImageView>(R.id.clear_btn).visible()
            }
            pName=this.province
            provinceCode= safetyToLong(this.provinceId)
            rName=this.city
            regionCode= safetyToLong(this.cityId)
            dName=this.area
            districtCode= safetyToLong(this.areaId)
            findViewById<EditText>(R.id.room_no_et).setText(this.roomNo)
            setProcedureStep(3)
        }?:AMapLocationClient(this).apply {
            mLocationClient = this
            setLocationListener(AMapLocationListener { aMapLocation ->
                if (aMapLocation?.errorCode != 0) return@AMapLocationListener
                aMapLocation.apply {
                    mCity=aMapLocation.city
                    mLatLng= LatLng(aMapLocation.latitude,aMapLocation.longitude)
                    showMarker()
                }
            })
            setLocationOption(AMapLocationClientOption().apply {
                locationMode=AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                isOnceLocation=true
                isNeedAddress=true
            })
            startLocation()
        }


        textWatcher=object :TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Empty text hides the clear button. Any other text shows it and starts a POI search
            // on the main scope, once for each change.
            override fun afterTextChanged(p0: Editable?) {
                if (p0.toString().isEmpty()){
                    findViewById<ImageView>(R.id.clear_btn).gone()
                }else{
                    if (findViewById<ImageView>(R.id.clear_btn).visibility==View.GONE){
                        findViewById<ImageView>(R.id.clear_btn).visible()
                    }
                    launch {
                        searchLocation(p0.toString())
                    }
                }
            }

        }
        findViewById<EditText>(R.id.search_detail_location).addTextChangedListener(textWatcher)
    }

    /**
     * Null or blank input gives 0, and text that is not a number throws NumberFormatException.
     * Example: "12" gives 12.
     */
    private fun safetyToLong(string: String?):Long{
        return if (string.isNullOrBlank()) 0L else string.toLong()
    }

    /**
     * Same rule as safetyToLong, for coordinates: null or blank gives 0.0.
     */
    private fun safetyToDouble(string: String?):Double{
        return if (string.isNullOrBlank()) 0.0 else string.toDouble()
    }

    /**
     * 搜索地点
     */
    fun searchLocation(p0: String){
          // The query uses the typed keyword, no POI type and a fixed city string, with page
          // mPageNum and 20 items per page.
          PoiSearch(this@LocationMapActivity, PoiSearch.Query(p0, "", "重庆").apply {
            pageNum = mPageNum
            pageSize = 20
        }).run {
            setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
                override fun onPoiSearched(poiResult: PoiResult?, i: Int) {
                    // Only result code 1000 with a non-null result is handled. An empty page hides
                    // the list and shows a toast; otherwise the list is shown and replaced with
                    // the results.
                    if (i != 1000 || poiResult == null) return
                    if (poiResult.pois.isNotEmpty()) {
                        poiResult.pois[0].toJson().logd()
                    }
                    if (poiResult.pois.isEmpty()) {
                        findViewById<BLLinearLayout>(R.id.rv_layout).gone()
                        toast("暂无数据")
                    } else {
                        findViewById<BLLinearLayout>(R.id.rv_layout).visible()
                        mMapCityLocationAdapter.setList(poiResult.pois)
                    }
                }

                override fun onPoiItemSearched(poiItem: PoiItem, i: Int) {
                }
            })
            searchPOIAsyn()
        }
    }

    /**
     * MapView.onCreate gets the saved state before any other map call in initData.
     */
    override fun initView(savedInstanceState: Bundle?) {
        //在activity执行onCreate时执行mapView.onCreate(savedInstanceState)，实现地图生命周期管理
        findViewById<MapView>(R.id.map3d).onCreate(savedInstanceState)
        findViewById<RecyclerView>(R.id.rv).apply {
            layoutManager=LinearLayoutManager(this@LocationMapActivity)
            adapter=mMapCityLocationAdapter
        }
         // Type 1 hides the room-number row and relabels the confirm button; roomNo is still put
         // in the result, read from the hidden field.
         if (intent.getIntExtra("type",0)==1){
             findViewById<BLLinearLayout>(R.id.room_no_layout).gone()
             findViewById<BLTextView>(R.id.sure_info).text="确定"
         }

    }

    /**
     * mLatLng is the centre for the circle and the 500 m drag limit; mDragLat is the position
     * returned on confirm.
     */
    private var mLatLng: LatLng?=null
    private var mDragLat: LatLng?=null
    /**
     * Clears every overlay, moves the camera to mLatLng at the given zoom, draws the circle and
     * marker, sets the drag listener again and resets mDragLat to mLatLng. mLatLng must be set
     * before this is called.
     */
    private fun showMarker(zoom:Float =18f){
        findViewById<MapView>(R.id.map3d).map.run {
            clear()
            setOnMarkerDragListener(null)
            moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng,zoom))//缩放等级
            co=CircleOptions()
                .center(mLatLng)
                .fillColor(Color.parseColor("#5561FF71"))
                .radius(500.0)
                .strokeWidth(3f)
                .strokeColor(Color.parseColor("#04A728"))
            mPointMarker=addMarker(MarkerOptions().position(mLatLng)
                .icon(BitmapDescriptorFactory
                    .fromBitmap(BitmapFactory.decodeResource(resources,R.mipmap.location_mark)))
                .draggable(true))//可拖动
        }
        findViewById<MapView>(R.id.map3d).map.setOnMarkerDragListener(object :AMap.OnMarkerDragListener{
            override fun onMarkerDrag(marker: Marker?) {
            }

            override fun onMarkerDragStart(marker: Marker?) {
            }

            // Drops farther than 500 m from mLatLng show a toast and redraw everything at mLatLng
            // at the current zoom, so the marker snaps back. Example: a 620 m drop snaps back,
            // while a 300 m drop becomes mDragLat.
            override fun onMarkerDragEnd(p0: Marker?) {
                if (p0!=null){
                    mPointMarker?.position=p0.position
                    if (AMapUtils.calculateLineDistance(mLatLng,p0.position)>500){
                        toast("位置调整仅限制在500米范围内")
                        findViewById<MapView>(R.id.map3d).map.run {
                            showMarker(cameraPosition.zoom)
                        }
                    }else{
                        mDragLat=p0.position
                    }
                }
            }

        })
        findViewById<MapView>(R.id.map3d).map.addCircle(co)
        mDragLat=mLatLng
    }
    /**
     * Steps 0 to 2 show one underline, for province, city or district; step 3 hides all three.
     * Other values, or no dialog yet, change nothing.
     */
    internal fun setProcedureStep(step:Int){
        mLocationLinkageDialog?.run {
            when(step){
                0->{
                    findViewById<ImageView>(R.id.province_line).visible()
                    findViewById<ImageView>(R.id.region_line).gone()
                    findViewById<ImageView>(R.id.district_or_county_line).gone()
                }
                1->{
                    findViewById<ImageView>(R.id.province_line).gone()
                    findViewById<ImageView>(R.id.region_line).visible()
                    findViewById<ImageView>(R.id.district_or_county_line).gone()
                }
                2->{
                    findViewById<ImageView>(R.id.province_line).gone()
                    findViewById<ImageView>(R.id.region_line).gone()
                    findViewById<ImageView>(R.id.district_or_county_line).visible()
                }
                3->{
                    findViewById<ImageView>(R.id.province_line).gone()
                    findViewById<ImageView>(R.id.region_line).gone()
                    findViewById<ImageView>(R.id.district_or_county_line).gone()
                }
            }
        }
    }
    override fun layoutId()= R.layout.activity_location_map

    /**
     * Read once from the "home_info" extra; when it is null, initData falls back to the location
     * fix.
     */
    private val homeInfo:HomeInfoEntity? by lazy {
        intent.getParcelableExtra<HomeInfoEntity>("home_info")
    }

}
