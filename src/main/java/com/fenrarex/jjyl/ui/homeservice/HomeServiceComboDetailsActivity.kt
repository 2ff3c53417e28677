/*
 * Shows one home-service combo: it asks the view model for the combo's details and its first page
 * of comments, then fills the screen when the details LiveData emits. The combo is identified
 * either by an int extra "combo_id" or by a parcelable "data" entity, and `data` is the shared
 * state that the display and the click handlers read. The next screens (order editing, full
 * comment list) open only once `data` is non-null.
 */
package com.fenrarex.jjyl.ui.homeservice

import android.graphics.Paint
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.gyf.immersionbar.ImmersionBar
import com.noober.background.view.BLTextView
import com.bellatix.activitymessenger.startActivity
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.homeservice.HomeServiceComboEntity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.HomeServiceViewModel

class HomeServiceComboDetailsActivity : BaseActivity<HomeServiceViewModel>() {
    /**
     * Read from the intent in initData; -1 means the extra was absent.
     */
    private var comboId: Int? = null

    /**
     * Holds the combo shown on screen: first the intent's entity, if any, then each fetched
     * detail.
     */
    internal var data: HomeServiceComboEntity? = null

    override fun layoutId(): Int = R.layout.activity_home_service_combo_details

    override fun initView(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).statusBarDarkFont(false).init()

    }

    override fun initData() {
        // getIntExtra returns -1 when "combo_id" is missing, which selects the parcelable "data"
        // fallback below.
        comboId = intent.getIntExtra("combo_id", -1)
        if (comboId == null || comboId == -1) {
            data = intent.getParcelableExtra("data")
            if (data != null) {
                // Both branches request page 1 with 3 comments and state 1 for the same combo id.
                val map = hashMapOf<String, Any>()
                map["pageNum"] = 1
                map["pageSize"] = 3
                map["id"] = data!!.id
                map["state"] = 1

                mViewModel.getHomeServiceComboCommentList(map)
                mViewModel.getHomeServiceComboDetails(data!!.id)
            }
        } else {
            val map = hashMapOf<String, Any>()
            map["pageNum"] = 1
            map["pageSize"] = 3
            map["id"] = comboId!!
            map["state"] = 1
            mViewModel.getHomeServiceComboDetails(comboId!!)
            mViewModel.getHomeServiceComboCommentList(map)
        }

    }

    override fun createObserver() {
        super.createObserver()
        mViewModel.mHomeServiceComboDetails.observe(
            this, {
                parseState(it, {
                    // A combo with comboStatus 1 shows only the empty layout and leaves `data`
                    // unchanged, so in the combo_id path the buttons still find null and do
                    // nothing.
                    if (it.comboStatus == 1) {
                        findViewById<ConstraintLayout>(R.id.empty_layout).visible()
                        return@parseState
                    }
                    // Copies the intent entity's id onto the fetched details before replacing
                    // `data`, so later clicks use the id the screen was opened with.
                    if (data != null) it.id = data!!.id
                    data = it

                    // The "show_sure" extra defaults to false, which keeps the confirm bar hidden.
                    showDetails(intent.getBooleanExtra("show_sure",false))

                }, onError = {
                    toastyError(this@HomeServiceComboDetailsActivity, it.errorMsg)
                })

            }

        )
        // Comment results go to a CommentListObserver built on this activity; CommentListHandler
        // reads its views through that activity.
        mViewModel.mOrderCommentList.observe(this, CommentListObserver(this))

    }

    override fun onViewClick() {
        // One click lambda serves all three views and branches on the view id.
        setOnclickNoRepeat(
            findViewById<ImageView>(R.id.back),
            findViewById<BLTextView>(R.id.sure_btn),
            findViewById<LinearLayout>(R.id.comment_title_layout)
        ) { v ->
            when (v.id) {
                R.id.back -> finish()
                R.id.sure_btn -> {
                    // Before details arrive, `data` can still be null, and the click is then
                    // ignored.
                    if (data == null) return@setOnclickNoRepeat
                    startActivity<HomeServiceEditOrderActivity>("data" to data!!)

                }
                R.id.comment_title_layout -> {
                    if (data == null) return@setOnclickNoRepeat
                    startActivity<HomeServiceComboCommentListActivity>("comboId" to data!!.id)
                }
            }
        }
    }

    /**
     * Needs `data` set; otherwise it only shows an error toast. It writes every field from `data`,
     * and extra-based values such as the service name override the entity's.
     */
    fun showDetails(showSureView: Boolean = false) {
        if (data == null) {
            toastyError(this, "数据异常")
            return
        }
        findViewById<NestedScrollView>(R.id.combo_details_layout).visible()
        val item = data!!
        // servicePackageType 2 is a package: it shows the validity period and a horizontal list of
        // included services, and any other value hides both.
        if (item.servicePackageType == 2) {
            findViewById<TextView>(R.id.service_type_tv).text = "服务套餐"
            findViewById<LinearLayout>(R.id.validityPeriod_layout).visible()
            findViewById<LinearLayout>(R.id.service_include_layout).visible()
            val includeRv = findViewById<RecyclerView>(R.id.service_include_rv)
            includeRv.layoutManager = LinearLayoutManager(this).also {
                it.orientation = LinearLayoutManager.HORIZONTAL
            }
            includeRv.addItemDecoration(ServiceIncludeDecoration(includeRv))
            val includeAdapter = HomeServiceComboIncludeAdapter()
            includeRv.adapter = includeAdapter

            includeAdapter.setList(item.serviceIncludeList)
            includeAdapter.setOnItemClickListener(
                ServiceIncludeClickListener(
                    includeAdapter,
                    this
                )
            )
            // "月" gets the counter "个" before it, so period 3 with unit "月" shows "3个月", while
            // unit "年" with period 1 shows "1年".
            findViewById<TextView>(R.id.validityPeriod_tv).text =
                "${item.validityPeriod}${if (item.validityPeriodUnit == "月") "个" else ""}${item.validityPeriodUnit}"

        } else {
            findViewById<TextView>(R.id.service_type_tv).text = "服务项目"
            findViewById<LinearLayout>(R.id.validityPeriod_layout).gone()
            findViewById<LinearLayout>(R.id.service_include_layout).gone()
        }
        // The confirm bar is only made visible here, never hidden.
        if (showSureView)
            findViewById<LinearLayout>(R.id.sure_layout).visible()
        Glide.with(this).load(item.comboImg).into(findViewById<ImageView>(R.id.iv))


        findViewById<TextView>(R.id.content_tv).text = item.comboContent
        findViewById<TextView>(R.id.standard_tv).text = item.standard
        findViewById<BLTextView>(R.id.combo_name_tv).text = item.comboName
        findViewById<TextView>(R.id.scope_tv).text = item.serviceScope
        findViewById<TextView>(R.id.condition_tv).text = item.condition

        // A non-empty "service_name" extra replaces the entity's serviceName.
        val serviceNameIntent = intent.getStringExtra("service_name")
        if(serviceNameIntent.isNullOrEmpty()){
            findViewById<TextView>(R.id.service_name_tv).text = item.serviceName
        }
        if(!serviceNameIntent.isNullOrEmpty())
            findViewById<TextView>(R.id.service_name_tv).text = intent.getStringExtra("service_name")

        // Any nonzero standardCosts shows the "面议" text in both price fields in the secondary
        // color, and the original price is not shown.
        if (item.standardCosts != 0) {
            findViewById<TextView>(R.id.total_price_tv).text = "面议"
            findViewById<TextView>(R.id.current_cost_tv).text = "面议"
            findViewById<TextView>(R.id.current_cost_tv).setTextColor(resources.getColor(R.color.text_color_second))
        } else {
            findViewById<TextView>(R.id.total_price_tv).text = "¥${item.cost}"
            // With an originalPrice, cost 80 and originalPrice "100" show "¥100" struck through
            // and "折后 ¥80"; with none, only "¥80" is shown.
            if (item.originalPrice.isNullOrBlank()) {
                findViewById<TextView>(R.id.current_cost_tv).text = "¥${item.cost}"
            } else {
                findViewById<TextView>(R.id.original_cost_tv).visible()
                //添加删除线
                findViewById<TextView>(R.id.original_cost_tv).apply {
                    // OR-ing keeps the view's existing paint flags and adds the strike-through.
                    paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                }
                findViewById<TextView>(R.id.original_cost_tv).text = "¥${item.originalPrice}"
                findViewById<TextView>(R.id.current_cost_tv).text = "折后 ¥${item.cost}"
            }
        }
        // A nonzero comboType enables the label with the voucher text; 0 disables it with the
        // self-pay text.
        if (item.comboType != 0) {
            findViewById<BLTextView>(R.id.combo_type_tv).text = "可用服务券"
            findViewById<BLTextView>(R.id.combo_type_tv).isEnabled = true
        } else {
            findViewById<BLTextView>(R.id.combo_type_tv).text = "仅限自费"
            findViewById<BLTextView>(R.id.combo_type_tv).isEnabled = false
        }
    }

}
