/*
 * Hosts two tabs in a ViewPager: system notifications and risk events. BaseTool.initMagicIndicator
 * sets up the tab indicator with the two titles and three colours.
 */
package com.fenrarex.jjyl.ui.mine

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.BaseTool
import com.fenrarex.jjyl.viewmodel.MsgViewModel
import kotlinx.android.synthetic.main.activity_msg.*

/**
 * 消息中心: 系统通知和风险事件两页
 */
class MsgActivity : BaseActivity<MsgViewModel>() {

    override fun layoutId(): Int = R.layout.activity_msg

    override fun initView(savedInstanceState: Bundle?) {
        BaseTool.initMagicIndicator(vp, mi, this, arrayOf("系统通知", "风险事件"), "#05BE00", "#999999", "#404449", true)
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches RESUMED.
        // Position 0 is the notification list; any other position is the emergency list.
        vp.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment =
                if (position == 0) SystemNotificationFragment.newInstance() else EmergencyListFragment.newInstance()

            override fun getCount(): Int = 2
        }
    }

    override fun onViewClick() {
        setOnclickNoRepeat(back) {
            if (it.id == R.id.back) KtxActivityManger.finishCurrentActivity()
        }
    }
}
