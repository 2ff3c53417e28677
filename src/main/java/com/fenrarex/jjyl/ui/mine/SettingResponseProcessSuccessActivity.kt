/*
 * Shows a success screen whose only actions close it. The layout's back icon and the button of a
 * generated empty-state view both call finishCurrentActivity. initData and createObserver are left
 * empty.
 */
package com.fenrarex.jjyl.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.createEmptyView
import com.fenrarex.jjyl.viewmodel.MineViewModel

/**
 * @Description 设置成功
 */
class SettingResponseProcessSuccessActivity :
    BaseActivity<MineViewModel>() {
    override fun onViewClick() {
        // One shared lambda handles every view passed in and branches on the clicked view's id, so
        // adding another button means passing it here and adding a matching case.
        setOnclickNoRepeat(
            findViewById<ImageView>(R.id.back),
        ) {
            when (it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // total_layout is passed to createEmptyView as the parent and also receives the returned
        // view. Its button runs the lambda below and closes this screen.
        findViewById<LinearLayout>(R.id.total_layout).addView(
            createEmptyView(
                this,
                findViewById<LinearLayout>(R.id.total_layout),
                "设置成功",
                R.drawable.setting_response_process_success_ic,
                "返回",
                {
                    KtxActivityManger.finishCurrentActivity()
                },
            )
        )
    }

    override fun initData() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_setting_response_process_success
    }

    override fun createObserver() {
    }
}
