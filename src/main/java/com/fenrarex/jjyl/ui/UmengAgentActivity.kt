/*
 * Receives a notification click through the push SDK base class, shows its own layout and forwards
 * to the splash screen, which then chooses between the main and login screens.
 */
package com.fenrarex.jjyl.ui

import android.content.Intent
import android.os.Bundle
import com.umeng.message.UmengNotifyClickActivity
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.R

/**
 * 友盟代理Activity
 */
class UmengAgentActivity : UmengNotifyClickActivity(){
    private val TAG : String = "UmengAgent"
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_umeng_agent)
    }

    override fun onMessage(intent: Intent) {
        super.onMessage(intent)
        startActivity(Intent(this@UmengAgentActivity, SplashActivity::class.java).putExtras())
    }
}
