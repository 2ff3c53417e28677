/*
 * Lets the user pick a daily activity intensity from options loaded through the view model and
 * returns the choice to the caller. initData requests the health module and reads any earlier
 * intensityId from the intent. The observer then adds one radio button and one divider per option,
 * pre-checks the option matching that id and shows the next button. Checking a button stores its
 * id and text, and the next button checks these before passing them back.
 */
package com.fenrarex.jjyl.ui.mine

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.lifecycle.Observer
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.visible
import com.noober.background.view.BLTextView
import com.bellatix.activitymessenger.finish
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.HealthModuleEntity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.LoginAndRegisterViewModel

/**
 * 切换活动强度
 */
class SelectActivityIntensityActivity : BaseActivity<LoginAndRegisterViewModel>() {

    /**
     * Null or empty means nothing has been chosen yet, and next refuses to finish in that state.
     */
    private var intensityId: String? = null
    var activeContent = ""

    override fun layoutId(): Int {
        return R.layout.activity_select_activity_intensity
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun onViewClick() {
        setOnclickNoRepeat(
            findViewById<ImageView>(R.id.back),
            findViewById<BLTextView>(R.id.activity_intensity_next)
        ) {
            when (it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }
                R.id.activity_intensity_next -> {
                    // An empty tip means the check passed. A non-empty tip is shown as an error
                    // toast instead of finishing.
                    val tipsString = when {
                        intensityId.isNullOrEmpty() -> "请选择日常活动强度"
                        else -> ""
                    }
                    if (tipsString.isNotEmpty()) toastyError(tipsString)
                    if (tipsString.isEmpty()) {
                        // Both values leave as named pairs through activitymessenger's finish, so
                        // the caller reads them under these keys.
                        finish("intensityId" to intensityId, "activeContent" to activeContent)
                    }


                }
            }
        }
    }

    override fun initData() {
        mViewModel.healthModule()
        // The observer compares each option against this value, so the preselection works only if
        // it is set before the result arrives.
        intensityId = intent.getStringExtra("intensityId")
    }

    override fun createObserver() {
        super.createObserver()

        mViewModel.run {
            mHealthModule.observe(this@SelectActivityIntensityActivity, Observer { result ->
                parseState(result, {
                    //更新界面
                    it.activity.forEachIndexed { index, activity ->
                        addActivityIntensityRB(activity)
                        // Ids are compared as strings because the intent extra is a String. An
                        // intensityId that matches no option leaves every button unchecked but
                        // stays non-empty, so next still accepts it.
                        if (activity.id.toString() == intensityId) {
                            // each option adds a button and a divider, so buttons sit at even indexes
                            findViewById<RadioGroup>(R.id.rg).getChildAt(index * 2).run{
                                (this as RadioButton).isChecked = true
                                activeContent = activity.parameter
                            }

                        }
                    }
                    findViewById<BLTextView>(R.id.activity_intensity_next).visible()

                }, {
                    toastyError(it.errorMsg)
                })
            })
        }

    }

    private fun addActivityIntensityRB(data: HealthModuleEntity.Activity) {
        val sportsBtn = RadioButton(this).apply {
            setTextColor(resources.getColor(R.color.text_color_first))
            textSize = 20F
            this.text = data.parameter
            isSingleLine = true
            ellipsize = TextUtils.TruncateAt.END
            // Unchecking also fires this listener, but only a check writes the fields, so they
            // hold the last selected option.
            setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    intensityId = data.id.toString()
                    activeContent = data.parameter
                }
            }
            setButtonDrawable(R.drawable.cb_checked)
            setPadding(resources.getDimension(R.dimen.dp15).toInt(), 0, 0, 0)
            // -1 is MATCH_PARENT, so each button spans the group's width at the dp60 dimension's
            // height.
            layoutParams = RadioGroup.LayoutParams(-1, resources.getDimension(R.dimen.dp60).toInt())
        }

        findViewById<RadioGroup>(R.id.rg).addView(sportsBtn)
        val view = View(this).apply {
            layoutParams =
                RadioGroup.LayoutParams(-1, resources.getDimension(R.dimen.dp1).toInt())
            setBackgroundColor(Color.parseColor("#E0E9F0"))

        }

        findViewById<RadioGroup>(R.id.rg).addView(view)
    }
}
