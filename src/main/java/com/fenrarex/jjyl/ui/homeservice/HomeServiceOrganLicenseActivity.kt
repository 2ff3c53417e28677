/*
 * Shows up to two licence images whose URLs arrive in the launching intent as the
 * "businessLicense" and "foodBusinessLicense" string extras. Each one is loaded with Glide into
 * its own image view. A card whose extra is absent gets gone() called on it, so the page can end
 * up with zero, one or two cards. The back button closes the page through KtxActivityManger, and
 * the view model is not used here.
 */
package com.fenrarex.jjyl.ui.homeservice

import android.os.Bundle
import android.widget.ImageView
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.gone
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.viewmodel.HomeServiceViewModel

/**
 * 描述　: 到家服务机构营业执照页面
 */

class HomeServiceOrganLicenseActivity : BaseActivity<HomeServiceViewModel>() {
    override fun layoutId(): Int = R.layout.activity_home_service_organ_license

    override fun initView(savedInstanceState: Bundle?) {
        val businessLicense = intent.getStringExtra("businessLicense")
        // isNullOrBlank treats a missing extra (null), an empty string and whitespace such as " "
        // the same way, so the card is hidden instead of Glide being handed a blank source.
        if (businessLicense.isNullOrBlank()) {
            findViewById<CardView>(R.id.business_license_layout).gone()
        } else {
            Glide.with(this).load(businessLicense).into(findViewById<ImageView>(R.id.business_license_iv))
        }

        val foodBusinessLicense = intent.getStringExtra("foodBusinessLicense")
        if (foodBusinessLicense.isNullOrBlank()) {
            findViewById<CardView>(R.id.food_license_layout).gone()
        } else {
            Glide.with(this).load(foodBusinessLicense).into(findViewById<ImageView>(R.id.food_license_iv))
        }
    }

    override fun onViewClick() {
        setOnclickNoRepeat(findViewById<ImageView>(R.id.back)) {
            when (it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }
            }
        }
    }

    override fun createObserver() {

    }

    override fun initData() {

    }

}
