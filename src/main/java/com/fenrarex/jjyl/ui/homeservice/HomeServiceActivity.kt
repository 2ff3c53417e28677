/*
 * Shows home-service categories two ways: as a paged grid of icons and as a tabbed list with one
 * page per service. Both are built only after the selected relative's location is known. initData
 * asks the view model for the relative's info. The kin-info observer then uses the stored home
 * coordinates if both are numeric, and otherwise makes a one-shot AMap location request. Either
 * way it fills currentSelectedLocation, shows the address, requests the service list once and
 * posts "home_service_list_refresh". The service-list observer builds both pagers and their
 * indicators. Bus events link grid clicks to list tabs, package clicks to a detail screen, and
 * relative changes to a reload.
 */
package com.fenrarex.jjyl.ui.homeservice

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.maps.model.LatLng
import com.bumptech.glide.Glide
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.isNumber
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.visible
import com.torsavik.comment.util.Bus
import com.bellatix.activitymessenger.ActivityMessenger
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.homeservice.HomeServiceEntity
import com.fenrarex.jjyl.entity.homeservice.HomeServicePackageListEntity
import com.fenrarex.jjyl.ui.relatives.RelativeSelectActivity
import com.fenrarex.jjyl.ui.relatives.RelativesManger
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.HomeServiceViewModel

import kotlinx.android.synthetic.main.activity_home_service.*

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView

class HomeServiceActivity : BaseActivity<HomeServiceViewModel>() {

    /**
     * gridColumn * gridRow gives 8 services per grid page; gridRow is also handed to each grid
     * fragment.
     */
    val gridColumn = 2
    val gridRow = 4

    //记录当前选择的坐标位置
    private var currentSelectedLocation: LatLng? = null

    //记录最后一次点击标题的时间
    private var lastTitleClick: Long = 0

    //服务列表缓存
    var cacheServiceList: MutableList<HomeServiceEntity.HomeServiceInfo>? = null

    //tab是否已经初始化
    var tabInited: Boolean = false


    override fun layoutId() = R.layout.activity_home_service

    /**
     * The scroll listener keeps the floating copy of the list tabs (mi_for_title) in step with
     * where the in-content tabs (mi_for_list) sit.
     */
    override fun initView(savedInstanceState: Bundle?) {

        //监听ScrollView滚动事件,实现套餐分类列表切换时，顶部悬浮效果
        findViewById<NestedScrollView>(R.id.sv_layout).setOnScrollChangeListener { _: NestedScrollView?, _: Int, _: Int, _: Int, _: Int ->
            var ms = IntArray(2)
            // getLocationInWindow writes the window x and y into ms, so ms[1] is the top edge of
            // mi_for_list.
            mi_for_list.getLocationInWindow(ms)

            //计算当前“套餐列表”标题处于顶部的距离
            val gap = ms[1] - resources.getDimension(R.dimen.dp50)
            // Example: top at 180px and dp50 at 150px give a gap of 30; with a tab height of 120
            // the floating tabs show. GONE is used so the hidden bar takes no space.
            if (gap <= mi_for_list.height) {
                mi_for_title.visibility = View.VISIBLE
            } else {
                mi_for_title.visibility = View.GONE
            }
        }

        //初始化当前选择的亲友信息
        showCurrentRelativeInfoUI()
    }

    override fun initData() {
        // The result comes back through the mKinUserInfo observer, which goes on to resolve the
        // location and load services.
        mViewModel.getKinUserInfo(RelativesManger.getInstance().currentRelative.userId)
    }

    override fun onViewClick() {
        setOnclickNoRepeat(
            back,
            order_history_btn,//跳转订单历史记录
            title_layout,//点击触发组件回滚至初始状态
            switch_relative_layout,//点击切换亲友详情信息
            home_service_map_layout,//跳转地图页面
            location_info_layout//点击切换选择坐标位置
        ) {
            // title_layout has no branch here; its double-tap handling is set up after this call.
            when (it.id) {
                R.id.back -> KtxActivityManger.finishCurrentActivity()
                R.id.order_history_btn -> startActivity(
                    Intent(this@HomeServiceActivity, HomeServiceHistoryActivity::class.java)
                )
                R.id.home_service_map_layout -> startActivity(
                    Intent(this@HomeServiceActivity, HomeServiceMapActivity::class.java)
                )
                R.id.switch_relative_layout -> startActivity(
                    Intent(this@HomeServiceActivity, RelativeSelectActivity::class.java)
                )
                // Coordinates change only when both returned extras pass isNumber. The address
                // text is replaced whenever any result data comes back.
                R.id.location_info_layout -> {
                    ActivityMessenger.startActivityForResult<HomeServiceSelectLocationActivity>(
                        this@HomeServiceActivity
                    ) { data ->
                        if (data != null) {
                            //坐标保留
                            if (
                                data.getStringExtra("latitude").isNumber()
                                && data.getStringExtra("longitude").isNumber()
                            ) {
                                currentSelectedLocation = LatLng(
                                    data.getStringExtra("latitude")!!.toDouble(),
                                    data.getStringExtra("longitude")!!.toDouble()
                                )
                            }
                            location_info_tv.text = data.getStringExtra("address")
                            // Posting the refresh event lets listeners reload for the new
                            // coordinates.
                            Bus.post("home_service_list_refresh", true)
                        }
                    }
                }
            }
        }
        // Two taps within 500ms scroll back to the top. Resetting to 0 makes a third tap start a
        // new pair. Example: a tap at 1000 is stored; a tap at 1300 differs by 300, so the view
        // scrolls and resets; a tap at 1400 then differs by 1400, so 1400 is stored.
        title_layout.setOnClickListener {
            if (System.currentTimeMillis() - lastTitleClick < 500) {
                sv_layout.smoothScrollTo(0, 0)
                lastTitleClick = 0
            } else {
                lastTitleClick = System.currentTimeMillis()
            }
        }

    }

    override fun createObserver() {
        // This observer runs after initData and again after every relative switch.
        mViewModel.mKinUserInfo.observe(this, Observer { resultState ->
            parseState(resultState, {

                //经纬度保留
                if (it.homeLat.isNumber() && it.homeLon.isNumber()) {
                    // Stored home coordinates take priority, so no device location request is
                    // made.
                    currentSelectedLocation = LatLng(
                        it.homeLat.toDouble(),
                        it.homeLon.toDouble()
                    )

                    location_info_tv.text = it.detaAddress
                    location_info_layout.visible()

                    // tabInited is set only when the list loads successfully. Later runs therefore
                    // skip the fetch, while a failed load is retried on the next run.
                    if (!tabInited) mViewModel.getHomeServiceList()
                    Bus.post("home_service_list_refresh", true)

                    // Leaving the success lambda here skips the device-location fallback below.
                    return@parseState
                }

                // Fallback when the relative has no numeric home coordinates: a single device fix.
                val acl = AMapLocationClient(this@HomeServiceActivity)
                // On failure a fixed message is shown and currentSelectedLocation keeps its
                // earlier value, which may still be null. The list is requested and the refresh
                // posted either way.
                acl.setLocationListener { location: AMapLocation? ->
                    if (location != null && location.errorCode == AMapLocation.LOCATION_SUCCESS) {
                        currentSelectedLocation = LatLng(
                            location.latitude,
                            location.longitude
                        )
                        location_info_tv.text = location.address
                    } else location_info_tv.text = "定位失败"
                    location_info_layout.visible()
                    if (!tabInited) mViewModel.getHomeServiceList()
                    Bus.post("home_service_list_refresh", true)
                    // The client is destroyed inside its own callback, because only one fix is
                    // needed.
                    acl.onDestroy()
                }
                // isNeedAddress makes location.address available. isOnceLocation stops the client
                // after the first result.
                val option = AMapLocationClientOption()
                option.locationMode =
                    AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                option.isOnceLocation = true
                option.isNeedAddress = true
                acl.setLocationOption(option)
                acl.startLocation()


            }, {

                // If the kin-info request fails, the same device-location path runs, so the screen
                // still gets a location and a service list.
                val acl = AMapLocationClient(this@HomeServiceActivity)
                acl.setLocationListener { location: AMapLocation? ->
                    if (location != null && location.errorCode == AMapLocation.LOCATION_SUCCESS) {
                        currentSelectedLocation = LatLng(
                            location.latitude,
                            location.longitude
                        )
                        location_info_tv.text = location.address
                    } else location_info_tv.text = "定位失败"

                    location_info_layout.visible()
                    if (!tabInited) mViewModel.getHomeServiceList()
                    Bus.post("home_service_list_refresh", true)
                    acl.onDestroy()
                }
                val option = AMapLocationClientOption()
                option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                option.isOnceLocation = true
                option.isNeedAddress = true
                acl.setLocationOption(option)
                acl.startLocation()
            })
        })
        // Builds both pagers from one service list; rows are cached for the grid-click lookup and
        // the list indicators.
        mViewModel.mHomeService.observe(this, Observer { resultState ->
            parseState(resultState, {
                tabInited = true
                cacheServiceList = it.rows
                var tempItem: ArrayList<HomeServiceEntity.HomeServiceInfo> = arrayListOf()
                var result: MutableList<ArrayList<HomeServiceEntity.HomeServiceInfo>> =
                    mutableListOf()
                // Splits rows into pages of 8. Example: 19 rows give pages of 8, 8 and 3.
                it.rows.forEachIndexed { _, homeServiceInfo ->
                    tempItem.add(homeServiceInfo)
                    if (tempItem.size == (gridColumn * gridRow)) {
                        result.add(tempItem)
                        // A new list is created instead of clearing, because result still holds
                        // the filled page.
                        tempItem = arrayListOf()
                    }
                }
                //剩余不足一页的服务项单独成页
                if (tempItem.isNotEmpty()) {
                    result.add(tempItem)
                }
                vp_for_grid.adapter =
                    VpGridAdapter(supportFragmentManager, result, gridRow)
                // Setting the limit to the page count keeps every grid page's fragment alive.
                vp_for_grid.offscreenPageLimit = result.size

                // One list page per service, in the same order as cacheServiceList, so a row index
                // is also a page index.
                vp_for_list.adapter =
                    VpListAdapter(
                        supportFragmentManager,
                        cacheServiceList!!
                    )

                vp_for_list.offscreenPageLimit = 4

                // The grid indicator gets one tab per page, not per service.
                initGridMagicIndicator(vp_for_grid, mi_for_grid, this, result)
                initListMagicIndicator(
                    vp_for_list,
                    mi_for_list,
                    this@HomeServiceActivity,
                    cacheServiceList!!
                )
                // Both indicators are bound to vp_for_list, so the floating and in-content tabs
                // follow the same page.
                initListMagicIndicator(
                    vp_for_list,
                    mi_for_title,
                    this@HomeServiceActivity,
                    cacheServiceList!!
                )
            }, {
                toastyError(it.errorMsg)
            })
        })

        // Finds the clicked grid service by id and opens its list page. With duplicate ids the
        // last match wins; nothing happens before the list has loaded.
        Bus.observe<HomeServiceEntity.HomeServiceInfo>(
            "home_service_grid_item_click",
            this
        ) {
            cacheServiceList?.forEachIndexed { index, homeServiceInfo ->
                //根据服务项目ID对比查找当前点击的服务项
                if (it.id == homeServiceInfo.id)
                    vp_for_list.currentItem = index
            }
        }

        // Opens the detail screen for a clicked package row, passing its sysId and serviceId.
        Bus.observe<HomeServicePackageListEntity.Row>(
            "home_service_combo_list_click",
            this
        ) {
            startActivity(
                Intent(this, HomeServiceOrganDetailsActivity::class.java)
                    .putExtras("sysId" to it.sysId, "serviceId" to it.serviceId)
            )
        }

        // Reloading kin info resolves the new relative's location again and posts a refresh. The
        // service list itself is not fetched again once tabInited is true.
        Bus.observe<Boolean>("relative_selected", this) {
            showCurrentRelativeInfoUI()
            //刷新家庭住址坐标
            mViewModel.getKinUserInfo(RelativesManger.getInstance().currentRelative.userId)
        }

    }

    /**
     * Returns the latest resolved or picked coordinates, or null if none has been set yet.
     */
    fun getCurrentSelectedLocation() = currentSelectedLocation

    private fun showCurrentRelativeInfoUI() {
        switch_relative_name_iv.text = RelativesManger.getInstance().currentRelative.nickName
        //初始化该亲友的头像
        if (RelativesManger.getInstance().currentRelative.headImage.isBlank()) {
            Glide
                .with(this@HomeServiceActivity)
                .load(R.mipmap.default_head_img)
                .into(switch_relative_head_iv)
        } else {
            Glide
                .with(this@HomeServiceActivity)
                .load(RelativesManger.getInstance().currentRelative.headImage)
                .into(switch_relative_head_iv)
        }
    }

    /**
     * Only the size of tab is used. Every page gets an identical black title and an edge-matched
     * green line, so the strip acts as a page position marker.
     */
    fun initGridMagicIndicator(
        vp: ViewPager,
        mi: MagicIndicator,
        context: Context,
        tab: List<Any>
    ) {

        val commonNavigator = CommonNavigator(context)
        commonNavigator.isSkimOver = false
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = tab.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val innerPagerTitleView = ColorTransitionPagerTitleView(context)
                innerPagerTitleView.setPadding(0, 0, 0, 0)
                innerPagerTitleView.text = "我"
                innerPagerTitleView.setTextColor(Color.parseColor("#000000"))
                return innerPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val linePagerIndicator = LinePagerIndicator(context).apply {
                    mode = LinePagerIndicator.MODE_MATCH_EDGE
                    // Radius and line height both use dp5, which gives a pill-shaped bar.
                    roundRadius = this@HomeServiceActivity.resources.getDimension(R.dimen.dp5)
                    lineHeight = this@HomeServiceActivity.resources.getDimension(R.dimen.dp5)
                    setColors(Color.parseColor("#05BE00"))
                }
                return linePagerIndicator
            }
        }
        mi.navigator = commonNavigator
        // bind forwards the pager's scroll and selection events to the indicator so it tracks
        // swipes.
        ViewPagerHelper.bind(mi, vp)
    }

    fun initListMagicIndicator(
        vp: ViewPager,
        mi: MagicIndicator,
        context: Context,
        tab: List<HomeServiceEntity.HomeServiceInfo>
    ) {
        val commonNavigator = CommonNavigator(context)
        commonNavigator.isSkimOver = false
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            // Returns 0 for an empty list, so no titles are requested.
            override fun getCount(): Int = if (tab.isNullOrEmpty()) 0 else tab.size


            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val badgePagerTitleView = BadgePagerTitleView(context)
                val simplePagerTitleView = ColorTransitionPagerTitleView(context).apply {
                    normalColor = Color.parseColor("#999999")
                    selectedColor = Color.parseColor("#05BE00")
                    text = tab[index].serviceName
                    // A tapped title switches the pager; the indicator then follows through the
                    // binding.
                    setOnClickListener {
                        vp.currentItem = index
                    }
                }

                badgePagerTitleView.innerPagerTitleView = simplePagerTitleView
                // Padding and the 8F radius below are raw pixels, not dimension resources.
                badgePagerTitleView.setPadding(10, 0, 10, 0)
                return badgePagerTitleView
            }


            override fun getIndicator(context: Context): IPagerIndicator {
                val linePagerIndicator = LinePagerIndicator(context)
                linePagerIndicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                linePagerIndicator.roundRadius = 8F
                linePagerIndicator.setColors(Color.parseColor("#05BE00"))

                return linePagerIndicator
            }
        }
        mi.navigator = commonNavigator
        ViewPagerHelper.bind(mi, vp)
    }


    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment reaches the
     * resumed state.
     */
    class VpGridAdapter(
        fm: FragmentManager,
        private val gridContent: List<ArrayList<HomeServiceEntity.HomeServiceInfo>>,
        var gridRow: Int = 4
    ) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(i: Int): Fragment {
            // Each grid fragment gets its page index, that page's services and the row count.
            return HomeServiceGridFragment.newInstance(i, gridContent[i], gridRow)
        }

        // 选项卡总数
        override fun getCount(): Int = gridContent.size

    }

    class VpListAdapter(

        fm: FragmentManager,
        private val serviceList: MutableList<HomeServiceEntity.HomeServiceInfo>
    ) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(i: Int): Fragment {
            // Each list fragment is keyed by the service id and titled with its name, taken from
            // the same position i.
            return HomeServiceListFragment.newInstance(
                serviceList[i].id,
                serviceList[i].serviceName
            )
        }

        // 选项卡总数
        override fun getCount(): Int = serviceList.size

    }


}
