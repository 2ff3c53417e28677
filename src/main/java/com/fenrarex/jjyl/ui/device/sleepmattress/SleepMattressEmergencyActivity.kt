/*
 * Shows the emergency list for one device by hosting DevicesEmergencyListFragment and passing on
 * the intent's "deviceSN" extra. A missing or blank serial shows an error toast and adds no
 * fragment. The back image calls KtxActivityManger.finishCurrentActivity.
 */
package com.fenrarex.jjyl.ui.device.sleepmattress

import android.os.Bundle
import android.widget.ImageView
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.ui.device.DevicesEmergencyListFragment
import com.fenrarex.jjyl.util.toastyError

class SleepMattressEmergencyActivity : BaseActivity<BaseViewModel>() {
    override fun initView(savedInstanceState: Bundle?) {
        // The safe call yields null for a missing extra, and null != false, so both a missing and
        // a blank serial take this branch.
        if(intent.getStringExtra("deviceSN")?.isBlank() != false){
            toastyError("数据异常")
            return
        }
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the one already added and adding it again would stack a second copy.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().apply {
            add(
                R.id.container,
                DevicesEmergencyListFragment.newInstance().apply {
                    arguments = Bundle().apply {
                        putString("deviceSN",intent.getStringExtra("deviceSN"))
                    }
                }
            )
        }.commit()

    }

    override fun initData() {
    }

    override fun onViewClick() {
        setOnclickNoRepeat(
                findViewById<ImageView>(R.id.back)
            ) {//返回
            when (it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_sleep_mattress_emergency
    }
}
