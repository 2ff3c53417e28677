/*
 * Shows a service name and an introduction passed in as the intent extras "serviceName" and
 * "introduce", with a back button that finishes the screen. Nothing is requested from the
 * ViewModel, so initData and createObserver stay empty.
 */
package com.fenrarex.jjyl.ui.homeservice

import android.os.Bundle
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.viewmodel.HomeServiceViewModel
import kotlinx.android.synthetic.main.activity_home_service_organ_intro.*

class HomeServiceOrganIntroActivity : BaseActivity<HomeServiceViewModel>() {

    override fun layoutId(): Int = R.layout.activity_home_service_organ_intro

    override fun initView(savedInstanceState: Bundle?) {

        // getStringExtra returns null when the extra is absent, which leaves the text view blank.
        service_name_tv.text  = intent.getStringExtra("serviceName")

        introduce_tv.text = intent.getStringExtra("introduce")

    }

    override fun onViewClick() {
        setOnclickNoRepeat(back) {
            when (it.id) {
                R.id.back -> KtxActivityManger.finishCurrentActivity()
            }
        }
    }

    override fun initData() {

    }

    override fun createObserver() {

    }

}
