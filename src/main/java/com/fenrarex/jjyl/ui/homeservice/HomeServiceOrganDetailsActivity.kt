/*
 * Shows the details of one home-service organization. The id from the launching intent drives a
 * single ViewModel request, and the observed result fills the header and builds a three-tab pager.
 * On success, the name, status and monthly count text are filled in, a tab strip from
 * createNavigator is bound to the ViewPager, and HomeServiceOrganDetailsVpAdapter is installed. On
 * failure, the error message is toasted. The back and order history buttons share one click
 * handler registered through setOnclickNoRepeat.
 */
package com.fenrarex.jjyl.ui.homeservice

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import androidx.lifecycle.Observer
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.DisplayUtil
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.HomeServiceViewModel
import com.fenrarex.jjyl.weight.MedicalPagerTitleView
import kotlinx.android.synthetic.main.activity_home_service_organ_details.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView

class HomeServiceOrganDetailsActivity : BaseActivity<HomeServiceViewModel>() {

    /**
     * A missing extra yields -1, which initData treats as invalid; 0 and any positive id are
     * accepted.
     */
    private val sysId by lazy { intent.getIntExtra("sysId", -1) }
    /**
     * Not checked here; a missing extra passes -1 straight through to the adapter and on to the
     * first page.
     */
    val serviceId by lazy { intent.getIntExtra("serviceId", -1) }

    override fun layoutId(): Int = R.layout.activity_home_service_organ_details

    override fun initView(savedInstanceState: Bundle?) {


    }

    override fun initData() {
        if (sysId > -1) {
            mViewModel.getHomeServiceOrganDetail(sysId)
        } else {
            // No request is made in this case, so the observer never receives a result and the
            // header and tabs stay empty.
            toastyError("数据异常")
        }
    }

    override fun onViewClick() {

        // Both views share one lambda and are told apart by view id.
        setOnclickNoRepeat(back, order_history_btn) {
            when (it.id) {
                R.id.back -> KtxActivityManger.finishCurrentActivity()
                R.id.order_history_btn -> startActivity(
                    Intent(this, HomeServiceHistoryActivity::class.java).putExtras()
                )
            }
        }

    }

    override fun createObserver() {
        // The observer is tied to this activity's lifecycle as owner.
        mViewModel.mHomeServiceOrganDetail.observe(this, Observer { resultState ->
            parseState(resultState, {
                title_tv.text = it.serviceName

                organ_name_tv.text = it.serviceName

                // Status codes 1 and 3 have their own labels; any other value gets the third
                // label.
                when (it.mechanismStatus) {
                    1 -> status_tv.text = "营业中"
                    3 -> status_tv.text = "装修中"
                    else -> status_tv.text = "歇业中"
                }

                number_tv.text = "月服务 ${it.workNumber}"


                // The navigator, binding and adapter are rebuilt on every successful result, so a
                // second delivery replaces the tabs instead of adding to them.
                mi.navigator = createNavigator()
                ViewPagerHelper.bind(mi, vp)

                // Pages get the organization id from the response rather than this activity's
                // sysId field, plus the intent's serviceId.
                vp.adapter = HomeServiceOrganDetailsVpAdapter(
                    supportFragmentManager,
                    it.sysId!!, it.serviceName, serviceId
                )

                vp.currentItem = 0
                // With three pages, a limit of 3 keeps every created page alive, so swiping never
                // recreates one.
                vp.offscreenPageLimit = 3

            }, {
               toastyError(it.errorMsg)
            })
        })
    }


    /**
     * The title count must equal the adapter's getCount of 3, and title order follows adapter
     * positions 0, 1 and 2.
     */
    fun createNavigator(): CommonNavigator {

        val mTitleDataList = arrayOf(
            "服务包",
            "机构详情",
            "评价"
        )


        return CommonNavigator(this).apply {
            isSkimOver = true
            isAdjustMode = true
            adapter = object : CommonNavigatorAdapter() {
                override fun getCount(): Int {
                    return mTitleDataList.size
                }

                override fun getTitleView(
                    context: Context,
                    index: Int
                ): IPagerTitleView {
                    return BadgePagerTitleView(context).apply {
                        // The badge wrapper hosts the actual title view; unselected text is grey
                        // and the selected title uses the primary color.
                        innerPagerTitleView =
                            MedicalPagerTitleView(context).apply {
                                normalColor = Color.parseColor("#999999")
                                selectedColor = this@HomeServiceOrganDetailsActivity.resources.getColor(R.color.colorPrimary)
                                text = mTitleDataList[index]
                                typeface = Typeface.defaultFromStyle(Typeface.BOLD)

                                // Tapping a title only moves the ViewPager; the indicator follows
                                // through the ViewPagerHelper binding.
                                setOnClickListener {
                                    vp.currentItem = index
                                }
                            }
                    }
                }

                override fun getIndicator(context: Context): IPagerIndicator {
                    return LinePagerIndicator(context).apply {
                        // MODE_EXACTLY draws the underline at lineWidth, which is 20dp converted
                        // to pixels, rather than at the title's width.
                        mode = LinePagerIndicator.MODE_EXACTLY
                        roundRadius = 8f
                        lineWidth = DisplayUtil.dip2px(this@HomeServiceOrganDetailsActivity, 20f).toFloat()
                        setColors(this@HomeServiceOrganDetailsActivity.resources.getColor(R.color.colorPrimary))
                    }
                }
            }
        }
    }


}
