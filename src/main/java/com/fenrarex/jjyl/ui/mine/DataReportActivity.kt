/*
 * Shows a web report page inside an AgentWeb view and passes the signed-in user's id in the URL
 * fragment. When the page posts a metric name on the "DataReportName" bus channel, a detail page
 * opens. AgentWeb is created in initView, follows the activity through onPause, onResume and
 * onDestroy, and gets first say on key presses.
 */
package com.fenrarex.jjyl.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.util.Bus
import com.just.agentweb.AgentWeb
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.network.ApiService
import com.fenrarex.jjyl.ui.health.HealthMangerWebActivity
import com.fenrarex.jjyl.util.AndroidInterface
import kotlinx.android.synthetic.main.activity_health_manger_web.*

/**
 * 数据报告: the report page; its toDataDetail(name) opens that metric's page "#/name?userId=".
 */
class DataReportActivity : BaseActivity<BaseViewModel>() {
    private var mAgentWeb: AgentWeb? = null
    override fun layoutId() = R.layout.activity_health_manger_web
    override fun initView(savedInstanceState: Bundle?) {
        bar_title.text = "数据报告"
        // The web view fills the layout's fl container (-1 is MATCH_PARENT for both sides). The
        // user id comes from the "NotSaveSpKey" preference store and defaults to an empty string
        // when none is saved.
        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(fl, ViewGroup.LayoutParams(-1, -1))
            .useDefaultIndicator()
            .createAgentWeb()
            .ready()
            .go(ApiService.base_URL + "mobile/index.html#/dataReport?userId=" + getSpValue("NotSaveSpKey", "userId", ""))
        // Page scripts reach AndroidInterface through the name "android".
        mAgentWeb?.jsInterfaceHolder?.addJavaObject("android", AndroidInterface(this))
    }

    override fun onViewClick() {
        setOnclickNoRepeat(back) { KtxActivityManger.finishCurrentActivity() }
    }

    override fun initData() {
        // Each name posted on the bus opens HealthMangerWebActivity with the hash route
        // "#/<name>?userId=" and the title 数据详情. This activity is passed as the observer's owner.
        Bus.observe<String>("DataReportName", this) {
            startActivity(
                Intent(this, HealthMangerWebActivity::class.java)
                    .putExtra("url", ApiService.base_URL + "mobile/index.html#/$it?userId=")
                    .putExtra("title", "数据详情")
            )
        }
    }

    override fun onPause() {
        mAgentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        mAgentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun onDestroy() {
        mAgentWeb?.webLifeCycle?.onDestroy()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // AgentWeb handles the key first, for example Back stepping through the web history. The
        // default handling runs only when AgentWeb returns false.
        return mAgentWeb!!.handleKeyEvent(keyCode, event) || super.onKeyDown(keyCode, event)
    }
}
