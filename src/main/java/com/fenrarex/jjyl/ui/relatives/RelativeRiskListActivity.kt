/*
 * Shows an EmergencyListFragment for the currently selected relative inside R.id.container, and
 * closes the screen from a debounced back button.
 */
package com.fenrarex.jjyl.ui.relatives

import android.os.Bundle
import android.widget.ImageView
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.view.clickNoRepeat
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.ui.mine.EmergencyListFragment

class RelativeRiskListActivity : BaseActivity<BaseViewModel>() {
    override fun layoutId(): Int {
        return R.layout.activity_relative_risk_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing one and a second add would duplicate it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.container, EmergencyListFragment.newInstance(RelativesManger.instance.getCurrentRelative())).commit()
        }
    }

    override fun initData() {

    }

    override fun onViewClick() {
        findViewById<ImageView>(R.id.back).clickNoRepeat {
            KtxActivityManger.finishCurrentActivity()
        }
    }
}
