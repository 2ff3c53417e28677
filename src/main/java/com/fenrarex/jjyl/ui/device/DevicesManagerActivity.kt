/*
 * Shows a swipeable page per person whose devices are listed: a fixed "全部" entry, the signed-in
 * user, then each relative the view model returns. initData asks RelativesViewModel for relatives
 * using the user id held in shared preferences, and createObserver reacts to the result. On
 * success or failure it builds the entity list and the matching tab titles, wires the
 * MagicIndicator to the ViewPager, installs VpAdapter with one MyDevicesFragment per entity and
 * picks the starting page. Tab titles and pager entities are kept in the same order, so tab index
 * i always shows entity i.
 */
package com.fenrarex.jjyl.ui.device

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.view.clickNoRepeat
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.relatives.RelativesInfoEntity
import com.fenrarex.jjyl.viewmodel.RelativesViewModel
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView

class DevicesManagerActivity:BaseActivity<RelativesViewModel>() {

    override fun layoutId()=R.layout.activity_devices_manager

    /**
     * Starts with the two fixed titles that match the two fixed entities built in createObserver;
     * the success branch appends one nickname per relative.
     */
    val mTabTitleList = mutableListOf("全部","我")

    /**
     * Optional intent extra naming the person whose page should open first; null or blank opens
     * the first page.
     */
    private val userId by lazy { intent.getStringExtra("userId") }

    /**
     * Maps pager position i to a MyDevicesFragment for relatives[i]; with
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page's fragment reaches the resumed
     * state.
     */
    class VpAdapter(fm: FragmentManager, private val relatives: List<RelativesInfoEntity>):
        FragmentPagerAdapter(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(i: Int): Fragment {
            return MyDevicesFragment.newInstance(relatives[i])
        }

        override fun getCount(): Int {
            return relatives.size
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ViewPager>(R.id.vp).apply {
            // Keeps up to three pages on each side of the current one alive, so swiping between
            // nearby tabs does not rebuild their fragments.
            offscreenPageLimit = 3
        }
    }

    override fun initData() {
        // The result arrives through mMyRelatives and is handled in createObserver.
        mViewModel.getMyRelatives(getSpValue("NotSaveSpKey","userId",""))
    }

    override fun onViewClick() {
        findViewById<ImageView>(R.id.back).clickNoRepeat {
            KtxActivityManger.finishCurrentActivity()
        }
    }

    override fun createObserver() {
        mViewModel.mMyRelatives.observe(this){
            parseState(it,{
                // Example: relatives A and B give entities [全部, 我, A, B] and titles [全部, 我, A, B],
                // four tabs where index 3 shows B.
                val their = mutableListOf<RelativesInfoEntity>()
                // The "-1" id marks the page covering everyone rather than a single person.
                their.add(RelativesInfoEntity(nickName = "全部",userId = "-1"))
                their.add(RelativesInfoEntity(nickName = "我",userId = getSpValue("NotSaveSpKey","userId","")))
                it.forEach {
                    mTabTitleList.add(it.nickName)
                    // Each relative is stored as a copy, so the pager's list holds its own
                    // entities.
                    their.add(it.copy())
                }

                val vp_remind = findViewById<ViewPager>(R.id.vp)
                val mi_remind_tab = findViewById<MagicIndicator>(R.id.mi)
                initMagicIndicator(vp_remind, mi_remind_tab,this, mTabTitleList)
                vp_remind.adapter = VpAdapter(supportFragmentManager,their)
                // If the requested id matches an entity, its index becomes the current page; an id
                // of "-1" selects the "全部" page, and an id with no match leaves the page the
                // adapter starts on.
                if(!userId.isNullOrBlank()){
                    val userInfoEntity = their.find {
                        it.userId == userId
                    }
                    userInfoEntity?.let {
                        vp_remind.currentItem = their.indexOf(userInfoEntity)
                    }
                }else{
                    vp_remind.currentItem = 0
                }
            },{

                // Failure branch: only the two fixed entities are shown, and mTabTitleList is not
                // extended, so its two starting titles line up with them.
                val their = mutableListOf<RelativesInfoEntity>()
                their.add(RelativesInfoEntity(nickName = "全部",userId = "-1"))
                their.add(RelativesInfoEntity(nickName = "我",userId = getSpValue("NotSaveSpKey","userId","")))

                val vp_remind = findViewById<ViewPager>(R.id.vp)
                val mi_remind_tab = findViewById<MagicIndicator>(R.id.mi)
                initMagicIndicator(vp_remind, mi_remind_tab,this, mTabTitleList)
                vp_remind.adapter = VpAdapter(supportFragmentManager,their)
                if(!userId.isNullOrBlank()){
                    val userInfoEntity = their.find {
                        it.userId == userId
                    }
                    userInfoEntity?.let {
                        vp_remind.currentItem = their.indexOf(userInfoEntity)
                    }
                }else{
                    vp_remind.currentItem = 0
                }
            })
        }
    }

    /**
     * 设置viewpager与magic_indicator关联
     */
    fun initMagicIndicator(
        viewPager: ViewPager,
        magicIndicator: MagicIndicator,
        context: Context,
        tab_title: List<String>
    ) {
        val commonNavigator = CommonNavigator(context)
        // Disables the navigator's skim-over behaviour while the selection moves between tabs.
        commonNavigator.isSkimOver = false
        val commonNavigatorAdapter: CommonNavigatorAdapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tab_title.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                // The colour-changing title is wrapped in a badge container, which is what the
                // navigator receives as the tab view.
                val badgePagerTitleView = BadgePagerTitleView(context)
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.normalColor = Color.parseColor("#999999") //rgb(153, 153, 153)
                simplePagerTitleView.selectedColor = Color.parseColor("#05BE00")
                simplePagerTitleView.text = tab_title[index]
                simplePagerTitleView.textSize = 18f
                // Tapping a tab jumps the pager to that index; the reverse direction comes from
                // the bind call at the end.
                simplePagerTitleView.setOnClickListener {
                    viewPager.setCurrentItem(index)
                }
                badgePagerTitleView.setInnerPagerTitleView(simplePagerTitleView)
                badgePagerTitleView.setPadding(20, 0, 20, 0)
                return badgePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = 1
                indicator.roundRadius = 8f
                indicator.setColors(Color.parseColor("#05BE00"))
                return indicator
            }
        }
        commonNavigator.adapter = commonNavigatorAdapter
        magicIndicator.navigator = commonNavigator
        // Forwards the pager's scroll and selection events to the indicator, so the title colours
        // and the underline follow swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager)
    }

}
