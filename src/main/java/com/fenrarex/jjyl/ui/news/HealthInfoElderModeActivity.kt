/*
 * Hosts a HealthInformationFragment for the category given by the "type" extra and titles the bar
 * from that same value. initView sets the title, initData adds the fragment once, and onViewClick
 * wires the back icon to close the screen.
 */
package com.fenrarex.jjyl.ui.news

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity

class HealthInfoElderModeActivity : BaseActivity<BaseViewModel>() {
    /**
     * Read once on first use; an absent extra yields 0, which falls into the else title.
     */
    private val type by lazy {
        intent.getIntExtra("type", 0)
    }
    override fun initView(savedInstanceState: Bundle?) {
        // For example, type 2 gives "操作讲解", while 0 or any value outside 1..3 gives "健康头条".
        findViewById<TextView>(R.id.bar_title).text = when (type){
            1->"健康讲座"
            2->"操作讲解"
            3->"老年大学"
            else -> {
                "健康头条"
            }
        }
    }

    override fun initData() {
        // After recreation the fragment manager restores the existing fragment, so this check
        // keeps a second copy from being stacked in the container.
        if (supportFragmentManager.findFragmentById(R.id.container) == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.container, HealthInformationFragment.newInstance(type))
                .commit()
        }
    }

    override fun onViewClick() {
        setOnclickNoRepeat(findViewById<ImageView>(R.id.back)) {
            when (it.id) {
                com.king.zxing.R.id.back -> KtxActivityManger.finishCurrentActivity()
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_health_information_elder_mode
    }
}
