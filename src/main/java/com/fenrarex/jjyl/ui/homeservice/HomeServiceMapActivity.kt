/*
 * Shows home-service organisations as markers on a map, centres the camera on a one-shot device
 * fix, and opens a detail panel for the tapped marker with call, navigate and details actions.
 * initView starts a Glide load of the current relative's avatar into currentUserAvatar and hands
 * the saved state to the map view. initData sets up the location dot after a 500 ms delay and asks
 * the view model for the organisation list. createObserver turns each entry with numeric
 * coordinates into a marker that carries the entity as its object. The click listeners from
 * onViewClick keep currentMarker as the single highlighted marker, swapping icons built by
 * getMarkerIcon, while the lifecycle overrides forward to the map view.
 */
package com.fenrarex.jjyl.ui.homeservice

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.PersistableBundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.isNumber
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.clickNoRepeat
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.loper7.tab_expand.ext.dip2px
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.homeservice.HomeServiceOrganEntity
import com.fenrarex.jjyl.ui.dialog.NoLeakDialogFragment
import com.fenrarex.jjyl.ui.relatives.RelativesManger
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastyWarning
import com.fenrarex.jjyl.viewmodel.HomeServiceViewModel
import de.hdodenhof.circleimageview.CircleImageView
import extension.getAppName
import kotlinx.android.synthetic.main.activity_home_service_map.*

class HomeServiceMapActivity : BaseActivity<HomeServiceViewModel>() {

    // Rounded avatar drawable, filled in later by whichever Glide target in initView succeeds; it
    // stays null until then, and getMarkerIcon draws it only for type 2.
    private var currentUserAvatar: Drawable? = null

    // Marker that currently shows the selected icon and whose details are in the panel, or null
    // when nothing is selected. It is switched back to the plain icon before another marker takes
    // its place or when the empty map is tapped.
    private var currentMarker: Marker? = null

    override fun layoutId(): Int {
        return R.layout.activity_home_service_map
    }

    override fun initView(savedInstanceState: Bundle?) {

        // A null or blank headImage falls back to the bundled default image, so both branches fill
        // currentUserAvatar with a drawable rounded by a 40 dp corner radius converted to pixels.
        RelativesManger.instance.getCurrentRelative().headImage.let {
            if (!it.isNullOrBlank()) {
                Glide.with(this)
                    .asDrawable()
                    .load(it)
                    .apply(
                        RequestOptions.bitmapTransform(
                            RoundedCorners(
                                dip2px(
                                    this,
                                    40f
                                )
                            )
                        )
                    )
                    .into(object : CustomTarget<Drawable>() {
                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable>?
                        ) {
                            currentUserAvatar = resource
                        }

                        // Left empty, so currentUserAvatar keeps the last delivered drawable even
                        // after Glide clears the request.
                        override fun onLoadCleared(placeholder: Drawable?) {

                        }
                    })
            } else {
                Glide.with(this)
                    .asDrawable()
                    .load(R.mipmap.default_head_img)
                    .apply(
                        RequestOptions.bitmapTransform(
                            RoundedCorners(
                                dip2px(
                                    this,
                                    40f
                                )
                            )
                        )
                    )
                    .into(object : CustomTarget<Drawable>() {
                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable>?
                        ) {
                            currentUserAvatar = resource
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {

                        }
                    })
            }
        }
        // Passes the saved state so the map view can restore itself; onPause, onResume,
        // onSaveInstanceState and onDestroy below pass on the rest of the lifecycle.
        map3d.onCreate(savedInstanceState)// 此方法必须重写

    }

    override fun initData() {
        // The setup runs 500 ms later on the view's message queue. getMarkerIcon(2, null) is
        // evaluated here and not rebuilt afterwards, so the location dot shows the avatar only if
        // the Glide load has finished by then.
        map3d.postDelayed(Runnable {
            map3d.map.isMyLocationEnabled = true //选择定位蓝点
            map3d.map.uiSettings.isZoomControlsEnabled = false //不显示缩放按钮
            map3d.map.uiSettings.isMyLocationButtonEnabled = true //显示定位按钮
            // FOLLOW_NO_CENTER keeps the dot on the device position without recentring the camera,
            // and the transparent fill and stroke hide the accuracy circle.
            val myLocationStyle: MyLocationStyle =
                MyLocationStyle()//初始化定位蓝点样式类
                    .myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW_NO_CENTER)
                    .myLocationIcon(getMarkerIcon(2, null))
                    .radiusFillColor(Color.TRANSPARENT)
                    .strokeColor(Color.TRANSPARENT)
                    .showMyLocation(true)
            map3d.map.setMyLocationStyle(myLocationStyle)
            // The camera is moved by this separate client, not by the map's own location layer.
            val mlocationClient = AMapLocationClient(this)
            //设置定位监听
            mlocationClient.setLocationListener { aMapLocation ->
                mlocationClient.onDestroy()
                // The client is destroyed in its first callback before the result is checked, so
                // it delivers at most one fix; a null or failed fix leaves the camera where it
                // was, and a good one centres it at zoom 16.
                if (aMapLocation != null && aMapLocation.errorCode == AMapLocation.LOCATION_SUCCESS) {
                    map3d.map.moveCamera(
                        CameraUpdateFactory
                            .newLatLngZoom(
                                LatLng(
                                    aMapLocation.latitude, aMapLocation.longitude
                                ), 16f
                            )
                    )
                }
            }
            //初始化定位参数
            val mLocationOption = AMapLocationClientOption()
            //设置为高精度定位模式
            mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            //设置是否只定位一次
            mLocationOption.isOnceLocation = true
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption)
            // With isOnceLocation set, this produces the single callback handled above.
            mlocationClient.startLocation()
        }, 500)

        // Sent at once rather than after the delay, so markers may appear before the camera moves;
        // the result arrives through mHomeServiceOrganList in createObserver.
        mViewModel.getHomeServiceOrganList()

    }

    override fun onViewClick() {
        setOnclickNoRepeat(back) {
            if(it.id == R.id.back){
                KtxActivityManger.finishCurrentActivity()
            }
        }

        // Returning true consumes the tap so the map skips its default marker handling. Markers
        // without an attached entity return false and keep that default behaviour.
        map3d.map.addOnMarkerClickListener { marker->
            if (marker.`object` == null) {
                return@addOnMarkerClickListener false
            }

            // Tapping the marker that is already selected only consumes the event.
            if (marker == currentMarker) {
                return@addOnMarkerClickListener true
            }
            showOrganDetails(marker.`object` as HomeServiceOrganEntity?)

            // showOrganDetails has just made the panel visible for the non-null entity, so this
            // branch runs whenever an earlier selection exists. Example: tap A, then B; A goes
            // back to the type 0 icon, B gets type 1, and currentMarker becomes B.
            if (organ_details_layout.visibility == View.VISIBLE && currentMarker != null && currentMarker!!.`object` != null) {
                currentMarker?.setIcon(getMarkerIcon(0, currentMarker!!.`object` as HomeServiceOrganEntity))
                currentMarker = null
            }
            marker.setIcon(getMarkerIcon(1, marker.`object` as HomeServiceOrganEntity))
            currentMarker = marker

            true
        }

        // Tapping empty map hides the panel and clears the selection; if the panel is already
        // hidden, nothing changes.
        map3d.map.addOnMapClickListener {
            if (organ_details_layout.visibility == View.VISIBLE) {
                organ_details_layout.gone()
                if (currentMarker != null && currentMarker!!.`object` != null) {
                    currentMarker?.setIcon(getMarkerIcon(0, currentMarker!!.`object` as HomeServiceOrganEntity))
                    currentMarker = null
                }
            }
        }
    }

    override fun createObserver() {
        // The first lambda receives the organisation list on success, and the second receives an
        // error whose errorMsg is shown as a toast.
        mViewModel.mHomeServiceOrganList.observe(this, Observer { result ->

            parseState(
                result,
                {
                    // Entries whose longitude or latitude fails isNumber are skipped without
                    // notice. The rest become plain type 0 markers, with latitude passed first to
                    // LatLng, and the entity is stored as the marker's object so the click
                    // listener can read it back. The code shown never removes markers, so each
                    // emission adds a full set.
                    it.forEach { item ->
                        if (isNumber(item.addressLongitude) && isNumber(item.addressLatitude)) {
                            map3d.map.addMarker(
                                MarkerOptions().position(
                                    LatLng(
                                        item.addressLatitude!!.toDouble(), item.addressLongitude!!.toDouble()
                                    )
                                ).icon(getMarkerIcon(0, item))
                            ).`object` = item
                        }
                    }

                }, {
                    toastyError(it.errorMsg)
                }
            )
        })

    }

    // Fills and shows the panel for one entity and binds the three click handlers again on every
    // call, so each closure captures the entity now on display. A null entity leaves the panel
    // untouched.
    private fun showOrganDetails(details: HomeServiceOrganEntity?) {
        if (details == null) return

        organ_details_layout.visible()

        organ_name_tv.text = details.serviceName
        organ_phone_tv.text = details.serviceContactInformation
        organ_address_tv.text = details.locationAddress

        // isNumber guards the toFloat below, and the score text shows the raw string. A
        // non-numeric or missing mark hides both the stars and the score.
        if (isNumber(details.rateMark)) {
            star_layout.visible()
            organ_comment_score_tv.visible()
            organ_comment_score_tv.text = details.rateMark
            // The rating is truncated, e.g. "4.7" gives 4 stars. Values below 1 show every star
            // grey; values above 5 match no branch, leaving the colors as they were.
            when (details.rateMark!!.toFloat().toInt()) {
                1 -> {
                    star_1.setTextColor(Color.parseColor("#F3A805"))
                    star_2.setTextColor(Color.parseColor("#999999"))
                    star_3.setTextColor(Color.parseColor("#999999"))
                    star_4.setTextColor(Color.parseColor("#999999"))
                    star_5.setTextColor(Color.parseColor("#999999"))
                }
                2 -> {
                    star_1.setTextColor(Color.parseColor("#F3A805"))
                    star_2.setTextColor(Color.parseColor("#F3A805"))
                    star_3.setTextColor(Color.parseColor("#999999"))
                    star_4.setTextColor(Color.parseColor("#999999"))
                    star_5.setTextColor(Color.parseColor("#999999"))
                }
                3 -> {
                    star_1.setTextColor(Color.parseColor("#F3A805"))
                    star_2.setTextColor(Color.parseColor("#F3A805"))
                    star_3.setTextColor(Color.parseColor("#F3A805"))
                    star_4.setTextColor(Color.parseColor("#999999"))
                    star_5.setTextColor(Color.parseColor("#999999"))
                }
                4 -> {
                    star_1.setTextColor(Color.parseColor("#F3A805"))
                    star_2.setTextColor(Color.parseColor("#F3A805"))
                    star_3.setTextColor(Color.parseColor("#F3A805"))
                    star_4.setTextColor(Color.parseColor("#F3A805"))
                    star_5.setTextColor(Color.parseColor("#999999"))
                }
                5 -> {
                    star_1.setTextColor(Color.parseColor("#F3A805"))
                    star_2.setTextColor(Color.parseColor("#F3A805"))
                    star_3.setTextColor(Color.parseColor("#F3A805"))
                    star_4.setTextColor(Color.parseColor("#F3A805"))
                    star_5.setTextColor(Color.parseColor("#F3A805"))
                }
                in Int.MIN_VALUE..0 -> {
                    star_1.setTextColor(Color.parseColor("#999999"))
                    star_2.setTextColor(Color.parseColor("#999999"))
                    star_3.setTextColor(Color.parseColor("#999999"))
                    star_4.setTextColor(Color.parseColor("#999999"))
                    star_5.setTextColor(Color.parseColor("#999999"))
                }
            }
        } else {
            star_layout.gone()
            organ_comment_score_tv.gone()
        }
        // Appends the suffix to the raw count text without formatting.
        organ_comment_number_tv.text = details.number + "评价"

        organ_phone_tv.clickNoRepeat {
            val phoneNumber = details.serviceContactInformation
            if (phoneNumber.isNullOrBlank()) {
                Toast.makeText(this@HomeServiceMapActivity, "数据异常", Toast.LENGTH_SHORT)
                    .show()
                return@clickNoRepeat
            }

            // ACTION_CALL needs the call permission. If it is missing, startActivity throws
            // SecurityException and the dialer opens with the same tel: URI instead, so the user
            // places the call.
            val intent = Intent(Intent.ACTION_CALL)
            val data: Uri = Uri.parse("tel:$phoneNumber")
            intent.data = data
            try {
                startActivity(intent)
            } catch (e: SecurityException) {
                startActivity(Intent(Intent.ACTION_DIAL, intent.data))
            }
        }

        // The dialog reports the chosen app through what: 0 and 1 each pick one navigation app,
        // and any other value does nothing. Each branch checks the app's package with
        // checkAppInstalled before launching its URI scheme and shows a warning toast otherwise.
        // The destination coordinates are the entity's raw strings, latitude first.
        organ_address_tv.clickNoRepeat {
            SelectMapDialog.newInstance().setCustomCallback(object :
                NoLeakDialogFragment.CustomCallback {
                override fun callback(what: Int, `object`: Any?) {
                    if (what == 0) {
                        if (checkAppInstalled(this@HomeServiceMapActivity, "com.autonavi.minimap")) {
                            val fx =
                                "amapuri://route/plan/?sourceApplication=" + getAppName(this@HomeServiceMapActivity) + "&dlat=" + details.addressLatitude + "&dlon=" + details.addressLongitude + "&dev=0&t=0"
                            val intent = Intent()
                            intent.action = Intent.ACTION_VIEW
                            intent.addCategory(Intent.CATEGORY_DEFAULT)
                            // 将功能Scheme以URI的方式传入data
                            intent.setData(Uri.parse(fx))
                            startActivity(intent)
                        } else {
                            toastyWarning("请先安装高德地图")
                        }
                    } else if (what == 1) {
                        if (checkAppInstalled(this@HomeServiceMapActivity, "com.tencent.map")) {
                            val fx =
                                "qqmap://map/routeplan?type=drive&fromcoord=CurrentLocation&tocoord=" + details.addressLatitude + "," + details.addressLongitude
                            val intent = Intent()
                            intent.action = Intent.ACTION_VIEW
                            intent.addCategory(Intent.CATEGORY_DEFAULT)
                            // 将功能Scheme以URI的方式传入data
                            intent.setData(Uri.parse(fx))
                            startActivity(intent)
                        } else {
                            toastyWarning("请先安装腾讯地图")
                        }
                    }
                }

            }).show(supportFragmentManager, "")
        }

        // Tapping anywhere else on the panel opens the detail screen, passing the entity's sysId.
        organ_details_layout.clickNoRepeat {
            this@HomeServiceMapActivity.startActivity(
                Intent(this@HomeServiceMapActivity, HomeServiceOrganDetailsActivity::class.java)
                    .putExtras("sysId" to details.sysId)
            )
        }
    }

    // type 1 gives the selected organisation pin, type 2 the user-location pin with avatar, and
    // any other value the plain pin. A fresh layout is inflated on each call, so every icon change
    // builds a new view and bitmap. A null organ sets the title text to null, which a TextView
    // shows as empty.
    fun getMarkerIcon(type: Int, organ: HomeServiceOrganEntity?): BitmapDescriptor {
        val view = layoutInflater.inflate(R.layout.map_mark_for_home_service, null)
        view.findViewById<TextView>(R.id.mark_title_tv).text = organ?.serviceName
        if (type == 1) {
            view.findViewById<ImageView>(R.id.mark_iv)
                .setImageResource(R.mipmap.home_service_organ_map_organ_ic_selected)
        } else if (type == 2) {
            view.findViewById<ImageView>(R.id.mark_iv)
                .setImageResource(R.mipmap.home_service_organ_map_my_location_ic)
        } else {
            view.findViewById<ImageView>(R.id.mark_iv)
                .setImageResource(R.mipmap.home_service_organ_map_organ_ic)
        }

        // The avatar is drawn only for the location pin and only once Glide has delivered it.
        if (type == 2 && currentUserAvatar != null) {
            view.findViewById<CircleImageView>(R.id.shop_iv)
                .setImageDrawable(currentUserAvatar!!)
        }
        // Renders the inflated view, which is never attached to a window, into the marker bitmap.
        return BitmapDescriptorFactory.fromView(view)
    }


    override fun onPause() {
        super.onPause()
        map3d.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()

        map3d.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        map3d.onResume()
    }

    // Only calls super; the map's state is saved in the one-argument overload below.
    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        map3d.onSaveInstanceState(outState)
    }


    // Scans every installed package for an exact name match. A null or blank name, or an empty
    // package list, returns false, and flag 0 asks for no extra package details.
    fun checkAppInstalled(context: Context, pkgName: String?): Boolean {
        if (pkgName == null || pkgName.isBlank()) {
            return false
        }
        val packageManager = context.packageManager
        val info = packageManager.getInstalledPackages(0)
        if (info.isEmpty()) return false
        for (i in info.indices) {
            if (pkgName == info[i].packageName) {
                return true
            }
        }
        return false
    }
}
