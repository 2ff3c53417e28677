/*
 * Shows a step ranking as two swipeable pages, titled 日 and 周, with a tab indicator linked to the
 * pager. The only click handled is the back button, which closes this screen. initData does no
 * loading of its own.
 */
package com.fenrarex.jjyl.ui.health

import android.os.Bundle
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.StepRankVPAdapter
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.BaseTool
import kotlinx.android.synthetic.main.activity_step_rank.*

class StepRankActivity :BaseActivity<BaseViewModel>() {

    override fun layoutId()= R.layout.activity_step_rank

    override fun initData() {

    }

    override fun onViewClick() {
        setOnclickNoRepeat(back){
            when(it.id){
                R.id.back->{
                    KtxActivityManger.finishCurrentActivity()
                }
            }
        }
    }


    override fun initView(savedInstanceState: Bundle?) {
        // Links the indicator mi to the pager vp with the two titles; the three colour arguments
        // are all white.
        BaseTool.initMagicIndicator(
            vp,
            mi,
            this,
            arrayOf("日", "周"),
            "#FFFFFF",
            "#FFFFFF",
            "#FFFFFF",
            true
        )
        // The page count of 2 must match the two titles given to the indicator above.
        vp.adapter = StepRankVPAdapter(supportFragmentManager,2)
    }

}
