/*
 * Shows a tabbed list of service packages, one page per service tab. The package row, the tab list
 * and an optional service name arrive as launch intent extras, and initData checks them before
 * building anything. The ViewPager's adapter creates one HomeServiceComboListFragment per tab, and
 * a MagicIndicator tab strip is bound to the same pager. Tapping a title changes the pager's page,
 * and ViewPagerHelper sends the pager's scroll events back to the strip, so the two stay in step.
 */
package com.fenrarex.jjyl.ui.homeservice

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.gone
import com.bellatix.activitymessenger.startActivity
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.homeservice.HomeServiceEntity
import com.fenrarex.jjyl.entity.homeservice.HomeServicePackageListEntity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.HomeServiceViewModel

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView

class HomeServiceComboListActivity : BaseActivity<HomeServiceViewModel>() {


    /**
     * Each extra is read from the intent once, on first access, and then cached for the life of
     * the activity.
     */
    private val info by lazy {
        intent.getParcelableExtra<HomeServicePackageListEntity.Row>("info")
    }

    private val tabList by lazy {
        intent.getParcelableArrayListExtra<HomeServiceEntity.HomeServiceInfo>("tabList")
    }

    private val serviceName by lazy { intent.getStringExtra("serviceName") }

    override fun layoutId(): Int = R.layout.activity_home_service_combo_list

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.title_tv).text = "选择服务包"
        // The default is true, so the history button is hidden only when the launcher explicitly
        // passes false.
        val showOrderHistory = intent.getBooleanExtra("show_order_history", true)
        if (!showOrderHistory) {
            findViewById<TextView>(R.id.order_history_btn).gone()
        }
    }

    override fun initData() {

        // Both the row and at least one tab are needed. Otherwise an error toast is shown and the
        // pager and indicator are never set up, but the activity stays open with only its title
        // showing.
        if (info == null || tabList.isNullOrEmpty()) {
            toastyError("数据异常")
            return
        }

        findViewById<ViewPager>(R.id.vp).adapter =
            VpTabAdapter(supportFragmentManager, tabList!!, info!!, serviceName)

        // Up to four pages on each side of the current one are kept alive. With five or fewer
        // tabs, no page is torn down from any position.
        findViewById<ViewPager>(R.id.vp).offscreenPageLimit = 4

        initListMagicIndicator(findViewById(R.id.vp), findViewById(R.id.mi), this, tabList!!)

    }

    override fun onViewClick() {
        // A single handler serves both views and branches on the clicked view's id.
        setOnclickNoRepeat(findViewById<ImageView>(R.id.back), findViewById<TextView>(R.id.order_history_btn)) {
            when (it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }
                R.id.order_history_btn -> {
                    startActivity<HomeServiceHistoryActivity>()
                }
            }
        }
    }



    private fun initListMagicIndicator(
        vp: ViewPager,
        mi: MagicIndicator,
        context: Context,
        tab: List<HomeServiceEntity.HomeServiceInfo>
    ) {
        // 设置指示器
        val commonNavigator = CommonNavigator(context)
        commonNavigator.isSkimOver = false
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            // For an empty list this returns 0, the same value as size.
            override fun getCount(): Int = if (tab.isEmpty()) 0 else tab.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = BadgePagerTitleView(context)
                val colorTitleView = ColorTransitionPagerTitleView(context)
                colorTitleView.normalColor = Color.parseColor("#999999")
                colorTitleView.selectedColor = Color.parseColor("#05BE00")
                colorTitleView.text = tab[index].serviceName
                // The click only moves the pager, and the indicator follows through the binding
                // made below.
                colorTitleView.setOnClickListener { vp.currentItem = index }
                titleView.innerPagerTitleView = colorTitleView
                // These padding values are raw pixels, not dp.
                titleView.setPadding(10, 0, 10, 0)
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                return LinePagerIndicator(context).apply {
                    // The underline is sized to the title's content rather than spanning the whole
                    // tab.
                    this.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                    this.roundRadius = 8f
                    this.setColors(Color.parseColor("#05BE00"))
                }
            }
        }
        mi.navigator = commonNavigator
        // This forwards the pager's scroll and selection events to the indicator, so swiping also
        // moves the highlighted title.
        ViewPagerHelper.bind(mi, vp)
    }

    /**
     * Every page gets the same package sysId and serviceName, and only the HomeServiceInfo changes
     * with position. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible fragment reaches
     * RESUMED, and offscreen pages that are kept alive stop at STARTED.
     */
    class VpTabAdapter(fm: FragmentManager, private val serviceList: List<HomeServiceEntity.HomeServiceInfo>, private val info: HomeServicePackageListEntity.Row, private val serviceName: String?) :
        FragmentPagerAdapter(
            fm,
            BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
        /**
         * FragmentPagerAdapter calls this only when no fragment exists yet for the position;
         * otherwise it reuses the one in the FragmentManager. A page's arguments are therefore
         * fixed when it is first created.
         */
        override fun getItem(position: Int): Fragment {
            return HomeServiceComboListFragment.newInstance(serviceList[position], info.sysId,serviceName)
        }

        override fun getCount(): Int {
            return serviceList.size
        }
    }


}
