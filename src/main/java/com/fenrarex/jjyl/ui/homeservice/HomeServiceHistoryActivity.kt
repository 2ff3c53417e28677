/*
 * Shows a three-tab pager of home-service orders. The tab strip built by createNavigator is bound
 * to a ViewPager whose pages come from HomeServiceHistoryVpAdapter. The intent extra "type" sets
 * the screen title, the third tab label and which fragment class fills each page. The "orderId"
 * extra is passed only to work-order pages. Tab clicks and swipes stay in sync through
 * ViewPagerHelper.bind and each title's click listener.
 */
package com.fenrarex.jjyl.ui.homeservice

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.DisplayUtil
import com.fenrarex.jjyl.viewmodel.HomeServiceViewModel
import com.fenrarex.jjyl.weight.MedicalPagerTitleView

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView

/**
 *  居家医疗历史Activity
 */
class HomeServiceHistoryActivity : BaseActivity<HomeServiceViewModel>() {

    //1为我的工单，其余为服务历史
    private val type by lazy { intent.getIntExtra("type", 0) }
    /**
     * Read lazily on first use and null when the extra is absent; it is handed unchanged to the
     * pager adapter.
     */
    private val orderId by lazy { intent.getStringExtra("orderId") }

    override fun initView(savedInstanceState: Bundle?) {
        // Only type 1 replaces the layout's title; any other value keeps the layout's default
        // text.
        if (type == 1) {
            findViewById<TextView>(R.id.title_tv).run {
                text = "我的工单"
            }
        }
        findViewById<MagicIndicator>(R.id.mi).run {
            navigator = createNavigator()
        }
        // Binding forwards the pager's scroll and selection events to the indicator, so the tab
        // highlight follows swipes; the navigator is assigned just above, before binding.
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.mi),findViewById<ViewPager>(R.id.vp))
        findViewById<ViewPager>(R.id.vp).run {

            adapter = HomeServiceHistoryVpAdapter(supportFragmentManager, type, orderId)
        }
        findViewById<ViewPager>(R.id.vp).run {
            currentItem = 0
        }
        findViewById<ViewPager>(R.id.vp).run {
            // With only three pages, a limit of 3 keeps every page alive once created, so
            // switching tabs does not rebuild fragments. The adapter's behavior flag still resumes
            // only the visible page.
            offscreenPageLimit = 3
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_home_service_history
    }

    override fun initData() {

    }

    override fun onViewClick() {
        setOnclickNoRepeat(findViewById<ImageView>(R.id.back)) {
            if (it.id == R.id.back) {
                KtxActivityManger.finishCurrentActivity()
            }
        }
    }
    /**
     * Builds three titles, a count that matches the adapter's fixed count of 3. The last label
     * depends on type: type 1 gets the pending-review label, and any other value gets the
     * completed label.
     */
    private fun createNavigator(): CommonNavigator = CommonNavigator(this).apply {
        val titles = arrayOf(
            "全部订单",
            "待完成",
            if(type == 1) "待评价" else "已完成"
        )
        isSkimOver = true
        // Adjust mode spreads the three titles evenly across the strip's width instead of letting
        // them scroll.
        isAdjustMode = true
        adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                // The navigator receives the badge view, and the styled MedicalPagerTitleView is
                // placed inside it as its inner title.
                val colorTransitionPagerTitleView = BadgePagerTitleView(context)

                val colorTransitionPagerTitle = MedicalPagerTitleView(context)

                colorTransitionPagerTitle.normalColor = Color.parseColor("#999999")
                colorTransitionPagerTitle.selectedColor = this@HomeServiceHistoryActivity.resources.getColor(R.color.colorPrimary)
                colorTransitionPagerTitle.text = titles[index]
                colorTransitionPagerTitle.typeface = Typeface.defaultFromStyle(Typeface.BOLD)

                // Tapping a title moves the pager to the same index, and the binding then moves
                // the indicator.
                colorTransitionPagerTitle.setOnClickListener {
                    this@HomeServiceHistoryActivity.findViewById<ViewPager>(R.id.vp).currentItem = index
                }
                colorTransitionPagerTitleView.innerPagerTitleView = colorTransitionPagerTitle
                return colorTransitionPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {

                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the underline at the fixed lineWidth set below, 20 dp
                // converted to pixels, rather than at the title's width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.roundRadius = 8f
                indicator.lineWidth = DisplayUtil.dip2px(this@HomeServiceHistoryActivity, 20f).toFloat()
                indicator.setColors(this@HomeServiceHistoryActivity.resources.getColor(R.color.colorPrimary))
                return indicator
            }

        }
    }
    class HomeServiceHistoryVpAdapter(
        fm: FragmentManager,
        val type: Int,
        val orderId: String?
    ) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(p0: Int): Fragment {
            // Type 0 yields history fragments; every other type yields work-order fragments that
            // also receive orderId. p0 is the page index, 0 to 2, in the same order as the titles.
            return if (type== 0) HomeServiceHistoryFragment.newInstance(p0) else {
                HomeServiceHistoryForWorkOrderFragment.newInstance(p0, orderId)
            }
        }
        /**
         * This fixed count must stay equal to the navigator's title count, or tabs and pages will
         * no longer line up.
         */
        override fun getCount(): Int {
            return 3
        }

    }

}
