/*
 * Hosts a web page inside an AgentWeb view and hands off to a data-entry screen when the page
 * raises a ChangeHealthData event. initView builds the web view and registers a JavaScript bridge,
 * and initData listens for those events on LiveEventBus. The lifecycle and key overrides forward
 * to the AgentWeb instance created in initView.
 */
package com.fenrarex.jjyl.ui.health

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.jeremyliao.liveeventbus.LiveEventBus
import com.just.agentweb.AgentWeb
import com.bellatix.activitymessenger.get
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.Yl
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.AndroidInterface
import com.fenrarex.jjyl.util.ChangeHealthData
import kotlinx.android.synthetic.main.activity_health_manger_web.*

class HealthMangerWebActivity : BaseActivity<BaseViewModel>() {
    private var mAgentWeb: AgentWeb? = null
    override fun layoutId() = R.layout.activity_health_manger_web
    override fun initView(savedInstanceState: Bundle?) {
        bar_title.text = intent.get("title")
        // The loaded address is the url extra with the stored user id appended directly to its
        // end: for example, an extra of .../page?u= and a stored id of 42 load .../page?u=42.
        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(fl, ViewGroup.LayoutParams(-1, -1))
            .useDefaultIndicator()
            .createAgentWeb()
            .ready()
            .go(
                "${intent.getStringExtra("url")}${
                    getSpValue<String>(
                        "NotSaveSpKey",
                        "userId",
                        ""
                    )
                }"
            )
        // Pages can call the AndroidInterface methods through a global object named android.
        mAgentWeb?.jsInterfaceHolder?.addJavaObject("android", AndroidInterface(this))
    }

    override fun onViewClick() {
        setOnclickNoRepeat(back) {
            when (it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }
            }
        }
    }

    override fun initData() {
        LiveEventBus.get("ChangeHealthData", ChangeHealthData::class.java).observe(this, Observer {
            // The elder-mode flag is read from the SaveSpKey preferences on each event and
            // defaults to false. It picks which data-entry screen opens, passing the event's type
            // as index along with its date.
            if (Yl.app.getSharedPreferences("SaveSpKey", 0).getBoolean("is_elder_mode", false)) {
                startActivity(
                    Intent(this, DataEntryForElderModeActivity::class.java).putExtras(
                        "index" to it.type,
                        "date" to it.date
                    )
                )
            } else {
                startActivity(
                    Intent(this, DataEntryActivity::class.java).putExtras("index" to it.type, "date" to it.date)
                )
            }
            // This screen closes after launching the data-entry screen, so leaving that screen
            // skips this one.
            KtxActivityManger.finishCurrentActivity()
        })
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
        // AgentWeb gets the key first, for example back stepping through page history; only keys
        // it does not consume reach the default handling.
        return mAgentWeb!!.handleKeyEvent(keyCode, event) || super.onKeyDown(keyCode, event)
    }
}
