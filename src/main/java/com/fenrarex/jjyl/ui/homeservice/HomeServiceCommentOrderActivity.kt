/*
 * Lets the user rate a home-service work order with one to five stars and a text message, then
 * submits the rating through HomeServiceViewModel. The order id comes from the launching intent's
 * "workOrderId" extra. It is checked both when data loads and when the user submits. If it is
 * missing, only an error toast is shown and the screen stays open. Star taps update rateStar and
 * recolour the five star views. The confirm button packs the order id, rating, message and stored
 * user id into a map for commentHomeServiceOrder. The observer registered in initData then reports
 * the outcome and closes the screen on success.
 */
package com.fenrarex.jjyl.ui.homeservice

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.noober.background.view.BLEditText
import com.noober.background.view.BLTextView
import com.bellatix.activitymessenger.finish
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.viewmodel.HomeServiceViewModel

class HomeServiceCommentOrderActivity : BaseActivity<HomeServiceViewModel>() {

    override fun layoutId(): Int = R.layout.activity_home_service_comment_order

    /**
     * Read lazily on first access, so the intent is only queried once the activity is running; it
     * is null when the extra is absent.
     */
    private val workOrderId: String? by lazy {
        intent.getStringExtra("workOrderId")
    }

    override fun initData() {
        // This only warns and does not close the screen, which is why the submit handler repeats
        // the same check.
        if (workOrderId.isNullOrBlank()){
            toastyError("数据异常,功能无法使用")
        }

        // Registered once per initData call; parseState routes each emitted state to the success
        // lambda or the error lambda.
        mViewModel.mCommentOrder.observe(this) {
            parseState(it, {
                toastySuccess("评价成功")
                // finish is called with an empty Intent, so no extras are passed back.
                finish(Intent())
            }, {
                toastyError(it.errorMsg)
            })
        }
    }

    /**
     * The only writer is changeStar, so submitting without tapping a star sends "5".
     */
    private var rateStar = 5
    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun onViewClick() {
        // All seven views share this one handler, which dispatches on the clicked view's id.
        setOnclickNoRepeat(
            findViewById<ImageView>(R.id.back),
            findViewById<TextView>(R.id.star_1),
            findViewById<TextView>(R.id.star_2),
            findViewById<TextView>(R.id.star_3),
            findViewById<TextView>(R.id.star_4),
            findViewById<TextView>(R.id.star_5),
            findViewById<BLTextView>(R.id.sure_btn),
        ) {
            when (it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }
                R.id.star_1 -> {
                    changeStar(1)
                }
                R.id.star_2 -> {
                    changeStar(2)
                }
                R.id.star_3 -> {
                    changeStar(3)
                }
                R.id.star_4 -> {
                    changeStar(4)
                }
                R.id.star_5 -> {
                    changeStar(5)
                }
                R.id.sure_btn -> {
                    // Needed before the workOrderId!! below, which would throw on a null id.
                    if (workOrderId.isNullOrBlank()){
                        toastyError("数据异常,功能无法使用")
                        return@setOnclickNoRepeat
                    }
                    // The rating goes out as a string, so a three-star choice sends rateMark = "3"
                    // alongside the raw text of content_tv.
                    val map = hashMapOf<String,Any>()
                    map["workOrderId"] = workOrderId!!
                    map["rateMark"] = rateStar.toString()
                    map["rateMessage"] = findViewById<BLEditText>(R.id.content_tv).text.toString()
                    // Looked up through getSpValue with "userId" as key and "" as the default.
                    map["userId"] = "NotSaveSpKey".getSpValue("userId", "")
                    mViewModel.commentHomeServiceOrder(map)

                }
            }
        }
    }

    /**
     * Stores the rating, then colours stars 1 to star with #F3A805 and the rest with #999999. For
     * example, star = 3 colours star_1 to star_3 with #F3A805 and star_4 and star_5 with #999999.
     * A value outside 1..5 would change rateStar but match no branch, leaving the colours as they
     * were.
     */
    private fun changeStar(star: Int) {
        rateStar = star
        when (star) {
            1 -> {
                findViewById<TextView>(R.id.star_1).setTextColor(Color.parseColor("#F3A805"))
                findViewById<TextView>(R.id.star_2).setTextColor(Color.parseColor("#999999"))
                findViewById<TextView>(R.id.star_3).setTextColor(Color.parseColor("#999999"))
                findViewById<TextView>(R.id.star_4).setTextColor(Color.parseColor("#999999"))
                findViewById<TextView>(R.id.star_5).setTextColor(Color.parseColor("#999999"))
            }
            2 -> {
                findViewById<TextView>(R.id.star_1).setTextColor(Color.parseColor("#F3A805"))
                findViewById<TextView>(R.id.star_2).setTextColor(Color.parseColor("#F3A805"))
                findViewById<TextView>(R.id.star_3).setTextColor(Color.parseColor("#999999"))
                findViewById<TextView>(R.id.star_4).setTextColor(Color.parseColor("#999999"))
                findViewById<TextView>(R.id.star_5).setTextColor(Color.parseColor("#999999"))
            }
            3 -> {
                findViewById<TextView>(R.id.star_1).setTextColor(Color.parseColor("#F3A805"))
                findViewById<TextView>(R.id.star_2).setTextColor(Color.parseColor("#F3A805"))
                findViewById<TextView>(R.id.star_3).setTextColor(Color.parseColor("#F3A805"))
                findViewById<TextView>(R.id.star_4).setTextColor(Color.parseColor("#999999"))
                findViewById<TextView>(R.id.star_5).setTextColor(Color.parseColor("#999999"))
            }
            4 -> {
                findViewById<TextView>(R.id.star_1).setTextColor(Color.parseColor("#F3A805"))
                findViewById<TextView>(R.id.star_2).setTextColor(Color.parseColor("#F3A805"))
                findViewById<TextView>(R.id.star_3).setTextColor(Color.parseColor("#F3A805"))
                findViewById<TextView>(R.id.star_4).setTextColor(Color.parseColor("#F3A805"))
                findViewById<TextView>(R.id.star_5).setTextColor(Color.parseColor("#999999"))
            }
            5 -> {
                findViewById<TextView>(R.id.star_1).setTextColor(Color.parseColor("#F3A805"))
                findViewById<TextView>(R.id.star_2).setTextColor(Color.parseColor("#F3A805"))
                findViewById<TextView>(R.id.star_3).setTextColor(Color.parseColor("#F3A805"))
                findViewById<TextView>(R.id.star_4).setTextColor(Color.parseColor("#F3A805"))
                findViewById<TextView>(R.id.star_5).setTextColor(Color.parseColor("#F3A805"))
            }


        }

    }
}
