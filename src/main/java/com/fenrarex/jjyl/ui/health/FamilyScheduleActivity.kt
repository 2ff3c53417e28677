/*
 * Shows the family schedule screen. It asks the view model for the stored user's binding status,
 * then shows either a three-page tabbed pager or an empty-state image, depending on the result.
 * initView prepares the empty image, initData sends the request and observes mBind, and the back
 * button closes the screen.
 */
package com.fenrarex.jjyl.ui.health

import android.os.Bundle
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.FamilyScheduleVPAdapter
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.BaseTool
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.HealthManagementViewModel
import kotlinx.android.synthetic.main.activity_family_schedule.*

/**
 * 家庭日程
 */
class FamilyScheduleActivity : BaseActivity<HealthManagementViewModel>() {
    override fun layoutId() = R.layout.activity_family_schedule

    override fun initView(savedInstanceState: Bundle?) {
        Glide.with(this).load(R.mipmap.empty_data_for_family_schedule)
            .into(data_empty_layout.findViewById<ImageView>(R.id.empty_view_icon))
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
        // The user id is read from the NotSaveSpKey preferences and is an empty string when none
        // is stored; the answer arrives through mBind below.
        mViewModel.bindingStatus(getSpValue<String>("NotSaveSpKey", "userId", ""))
        mViewModel.mBind.observe(this, Observer {
            parseState(it, {
                // Only a value of 1 shows the pager; any other successful value falls through to
                // the empty state.
                if (it == 1) {
                    mi.visible()
                    vp.visible()
                    data_empty_layout.gone()
                    BaseTool.initMagicIndicator(
                        vp,
                        mi,
                        this,
                        arrayOf("日", "周", "月"),
                        "#FFFFFF",
                        "#FFFFFF",
                        "#FFFFFF",
                        true
                    )
                    vp.adapter = FamilyScheduleVPAdapter(
                        supportFragmentManager,
                        3
                    )
                    // With three pages and a limit of 3, every page stays within the limit, so all
                    // three fragments stay alive while switching tabs.
                    vp.offscreenPageLimit = 3
                } else {
                    mi.gone()
                    vp.gone()
                    data_empty_layout.visible()
                }
            }, {
                // A failed request only shows its error message and leaves the current visibility
                // of the pager and empty layout unchanged.
                toastyError(it.errorMsg)
            })
        })


    }
}
