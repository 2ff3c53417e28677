/*
 * Builds the normal-mode home tab. initView wires a four-column tile grid, a ViewPager of four
 * health-information pages tied to a MagicIndicator, and the banner. lazyLoadData fetches the
 * banners, and every onResume refreshes the unread-message badge. Tile taps open screens by
 * position, except the response-process tile, which asks the server first and opens settings only
 * on success. A "health_info_tab" bus event switches the pager page.
 */
package com.fenrarex.jjyl.ui.medical

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.torsavik.comment.util.Bus
import com.gyf.immersionbar.ImmersionBar
import com.bellatix.activitymessenger.putExtras
import com.bellatix.activitymessenger.startActivity
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener
import net.lucode.hackware.magicindicator.MagicIndicator
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.ElderModeFunctionAdapter
import com.fenrarex.jjyl.adapter.MedicalVpAdapter
import com.fenrarex.jjyl.base.BaseFragment
import com.fenrarex.jjyl.entity.ElderModeFunctionItem
import com.fenrarex.jjyl.entity.HomeActivityBannerEntity.HomeActivityBannerEntityItem
import com.fenrarex.jjyl.ui.device.DevicesManagerActivity
import com.fenrarex.jjyl.ui.dialog.ConfirmDialog
import com.fenrarex.jjyl.ui.homeservice.HomeServiceActivity
import com.fenrarex.jjyl.ui.homeservice.HomeServiceMapActivity
import com.fenrarex.jjyl.ui.mine.MsgActivity
import com.fenrarex.jjyl.ui.mine.SettingResponseProcessActivity
import com.fenrarex.jjyl.util.BaseTool
import com.fenrarex.jjyl.util.CustomEventHelper
import com.fenrarex.jjyl.util.JavaHelper
import com.fenrarex.jjyl.viewmodel.MedicalCareViewModel

/**
 * Normal-mode home tab: activity banner, message count, service tiles (the elder home's tiles plus
 * the medical services) and the four health-information lists.
 */
class MedicalFragment : BaseFragment<MedicalCareViewModel>() {
    /**
     * The elder-mode tile adapter is reused for this grid.
     */
    private val adapter by lazy { ElderModeFunctionAdapter() }
    /**
     * Looked up on first use, which must come after the fragment's view exists.
     */
    private val banner by lazy { requireView().findViewById<Banner<HomeActivityBannerEntityItem, *>>(R.id.banner) }

    override fun layoutId() = R.layout.fragment_medical

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.rv).let {
            // Four columns, so the seven tiles fill one row of four and a second row of three.
            it.layoutManager = GridLayoutManager(requireContext(), 4)
            it.adapter = adapter
        }
        val vp = requireView().findViewById<ViewPager>(R.id.vp)
        vp.adapter = MedicalVpAdapter(childFragmentManager)
        // A limit of 4 on each side keeps all four pages alive, so switching tabs does not
        // recreate them.
        vp.offscreenPageLimit = 4
        // The titles are listed in page order, so the indicator's tab index matches the pager's
        // page index.
        BaseTool.initMagicIndicator(
            vp, requireView().findViewById<MagicIndicator>(R.id.mi), requireContext(),
            arrayOf("健康头条", "老年大学", "健康讲座", "操作讲解"), "#05BE00", "#999999", "#404449", true
        )
        // The banner follows this fragment's lifecycle and shows circle indicators.
        banner.addBannerLifecycleObserver(this).setIndicator(CircleIndicator(requireContext()))
    }

    override fun initData() {
        // onViewClick dispatches by position 0 to 6, so reordering or inserting tiles here needs
        // the when below changed in step.
        adapter.setList(
            listOf(
                ElderModeFunctionItem("健康签约", R.mipmap.elder_mode_function_medical_service),
                ElderModeFunctionItem("健康咨询", R.mipmap.elder_mode_function_mine_hot_line),
                ElderModeFunctionItem("健康预约", R.mipmap.elder_mode_health_manager_data),
                ElderModeFunctionItem("设备管理", R.mipmap.elder_mode_function_home_devices),
                ElderModeFunctionItem("响应机制", R.mipmap.elder_mode_function_home_setting_response_process),
                ElderModeFunctionItem("养老地图", R.mipmap.elder_mode_function_home_services_map),
                ElderModeFunctionItem("养老服务", R.mipmap.home_service)
            )
        )
    }

    override fun lazyLoadData() {
        mViewModel.getHomeActivityBannerList(false)
    }

    override fun onViewClick() {
        // Coming back from the message screen triggers onResume, which refreshes the badge.
        requireView().findViewById<View>(R.id.msg_layout).setOnClickListener { startActivity<MsgActivity>() }
        // Positions follow the tile order set in initData.
        adapter.setOnItemClickListener { _, _, position ->
            when (position) {
                0 -> startActivity<DoctorServiceActivity>()
                1 -> startActivity<DoctorConsultActivity>()
                2 -> startActivity<HealthCheckServiceActivity>()
                3 -> startActivity<DevicesManagerActivity>()
                // This tile opens nothing directly; the server's answer arrives on
                // mCheckResponseProcess.
                4 -> mViewModel.checkResponseProcess(getSpValue("NotSaveSpKey", "userId", ""))
                5 -> startActivity<HomeServiceMapActivity>()
                6 -> {
                    startActivity<HomeServiceActivity>()
                    // The HOME_SERVICE custom event is reported after the activity is started.
                    CustomEventHelper.customEvent(CustomEventHelper.defaultMap(requireContext()), CustomEventHelper.EventType.HOME_SERVICE.type)
                }
            }
        }
    }

    override fun createObserver() {
        mViewModel.mHomeActivityBanner.observe(this) {
            // Used both for an empty list and for a failed request, so the banner always has at
            // least one item.
            val placeholder = listOf(HomeActivityBannerEntityItem("", "", "", "", -1, ""))
            // JavaHelper.HomeActivitySetBannerAdapter receives the banner together with the list
            // to show.
            parseState(it, { list ->
                JavaHelper.HomeActivitySetBannerAdapter(banner, if (list.isEmpty()) placeholder else list)
            }, {
                JavaHelper.HomeActivitySetBannerAdapter(banner, placeholder)
            })
            // The banner hands its listener to the adapter set just above.
            banner.setOnBannerListener(OnBannerListener<HomeActivityBannerEntityItem> { data, _ ->
                // id -1 is the placeholder shown when there are no activities.
                if (data.id != -1) startActivity<ActivityBannerDetailInfoActivity>("data" to data)
            })
        }
        mViewModel.mUnreadMessageCount.observe(this) {
            parseState(it, { count ->
                val countView = requireView().findViewById<TextView>(R.id.unread_count_tv)
                if (count > 0) {
                    // E.g. 5 shows "5", 150 shows "99+"; zero or less hides the badge.
                    countView.text = if (count > 99) "99+" else count.toString()
                    countView.visible()
                } else countView.gone()
            })
        }
        mViewModel.mCheckResponseProcess.observe(this) {
            parseState(it, {
                // If the fragment is detached and activity is null, nothing opens; otherwise the
                // activity is the context for the intent.
                activity?.let { it.startActivity(Intent(it, SettingResponseProcessActivity::class.java).putExtras()) }
            }, { exp ->
                ConfirmDialog.newInstance("提示", exp.errorMsg, "", "确定", true).show(parentFragmentManager, "")
            })
        }
        Bus.observe<Int>("health_info_tab", this) {
            // The payload is the page index, 0 to 3 for the four pages above.
            requireView().findViewById<ViewPager>(R.id.vp).currentItem = it
        }
    }

    override fun initImmersionBar() {
        // The status bar takes the primary color, and the content is fitted to the system windows.
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColorInt(resources.getColor(R.color.colorPrimary))
            .init()
    }

    override fun onResume() {
        super.onResume()
        // Requested on every resume rather than once, so the badge follows messages read on other
        // screens.
        mViewModel.getUnreadMessageCount(getSpValue("NotSaveSpKey", "userId", ""), false)
    }
}
