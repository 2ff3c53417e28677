/*
 * Shows one health-check report for the stored user. initView labels the ten collapsible section
 * headers, may hide the "others" entry, and stores the report number from the intent. initData
 * reads that number, so it must run after initView. It asks MedicalCareViewModel for the report
 * and observes the result. On success, isCardId 0 sends the entity to handleData, which fills the
 * header, vitals and sections. Any other value shows a dialog prompting the user to complete their
 * ID details, then closes the screen. onViewClick sends clicks to tab switching, section expand
 * and collapse, the popup and booking. addDetailsView reuses the two span fields for every lab
 * row.
 */
package com.fenrarex.jjyl.ui.medical

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.bumptech.glide.Glide
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.invisible
import com.torsavik.comment.ext.view.visible
import com.noober.background.view.BLLinearLayout
import com.noober.background.view.BLTextView
import com.bellatix.activitymessenger.startActivity
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.medicalcare.HealthCheckReportEntity
import com.fenrarex.jjyl.ui.dialog.ConfirmDialog
import com.fenrarex.jjyl.ui.dialog.NoLeakDialogFragment
import com.fenrarex.jjyl.ui.mine.PersonalInfoActivity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.MedicalCareViewModel

import net.cachapa.expandablelayout.ExpandableLayout

class HealthCheckReportActivity : BaseActivity<MedicalCareViewModel>() {


    /**
     * 体检报告的id
     */
    private var number: Long = -1

    /**
     * Gray colour for the unit part of each result and reference string. This one instance is
     * attached to every row that addDetailsView builds.
     */
    private val foregroundSpan = ForegroundColorSpan(Color.parseColor("#999999"))

    /**
     * Shrinks the unit part of each row to 70% of the row's text size. Like foregroundSpan, one
     * instance is shared by all rows.
     */
    private val sizeSpan = RelativeSizeSpan(0.7f)


    override fun layoutId() = R.layout.activity_health_check_report

    /**
     * Every section is the same included layout, so each has its own title_tv. The code first
     * finds each section's root by its unique id and then searches inside it. A bare
     * findViewById(R.id.title_tv) would return only the first match.
     */
    override fun initView(savedInstanceState: Bundle?) {

        /**
         * 初始化各项标题
         */
        findViewById<View>(R.id.health_guide_layout).findViewById<TextView>(R.id.title_tv).text = "健康指导"
        findViewById<View>(R.id.dangerous_factor_layout).findViewById<TextView>(R.id.title_tv).text = "危险因素控制"
        findViewById<View>(R.id.cardiogram_layout).findViewById<TextView>(R.id.title_tv).text = "心电图"
        findViewById<View>(R.id.b_scan_layout).findViewById<TextView>(R.id.title_tv).text = "腹部B超"
        findViewById<View>(R.id.liver_layout).findViewById<TextView>(R.id.title_tv).text = "肝功能"
        findViewById<View>(R.id.glu_layout).findViewById<TextView>(R.id.title_tv).text = "尿常规"
        findViewById<View>(R.id.blood_routine_examination_layout).findViewById<TextView>(R.id.title_tv).text = "血常规"
        findViewById<View>(R.id.blood_fat_layout).findViewById<TextView>(R.id.title_tv).text = "血脂"
        findViewById<View>(R.id.renal_layout).findViewById<TextView>(R.id.title_tv).text = "肾功能"
        findViewById<View>(R.id.blood_sugar_layout).findViewById<TextView>(R.id.title_tv).text = "空腹血糖"

        // Defaults to false, so the entry stays visible unless the caller asks otherwise. A gone
        // view takes no clicks, even though onViewClick still registers it.
        if (intent.getBooleanExtra("hide_others", false)) {
            findViewById<TextView>(R.id.personal_health_others_tv).gone()
        }

        // -1 is both the default here and the field's initial value. A caller that sends no
        // "number" extra therefore leaves the sentinel that initData checks.
        number = intent.getLongExtra("number", -1)
    }

    /**
     * The user id comes from the "NotSaveSpKey" store under "userId", with an empty string as the
     * fallback. It is sent in both branches.
     */
    override fun initData() {
        // With the -1 sentinel, the request goes out with a null report number. Otherwise the
        // stored number is passed, so number 42 gives getHealthCheckReport(userId, 42).
        if (number == -1L) {
            mViewModel.getHealthCheckReport(
                getSpValue(
                    "NotSaveSpKey",
                    "userId",
                    ""
                ), null
            )
        } else {
            mViewModel.getHealthCheckReport(
                getSpValue(
                    "NotSaveSpKey",
                    "userId",
                    ""
                ), number
            )
        }

        // The activity is the lifecycle owner. Each emitted state goes through parseState: the
        // first lambda gets the entity, the second gets the error, whose errorMsg is toasted.
        mViewModel.mHealthCheckReport.observe(this) {
            parseState(it, {
                // Here `it` is the parsed entity, which shadows the observer's `it`. Only the
                // value 0 fills the screen; every other value takes the dialog branch.
                if (it.isCardId == 0) {
                    handleData(it)
                } else {
                    ConfirmDialog.newInstance(
                        "提示",
                        "您的身份证信息未填写或不正确.无法匹配到相应的体检报告,请完善相关的身份证信息",
                        "取消",
                        "确定",
                        true
                    ).setCustomCallback(object : NoLeakDialogFragment.CustomCallback {
                        override fun callback(TYPE: Int, o: Any?) {
                            // Only TYPE 2 opens the personal-info screen. The finish call after
                            // the if runs for whatever TYPE arrives, so closing the dialog either
                            // way also leaves this screen.
                            if (TYPE == 2) {
                                startActivity<PersonalInfoActivity>()
                            }
                            KtxActivityManger.finishCurrentActivity()
                        }

                    }).show(supportFragmentManager, "")
                }

            }, { msg ->
                toastyError(msg.errorMsg)
            })
        }

    }

    /**
     * One listener is registered for all listed views, and the when block picks the action by view
     * id. Ids not matched in the when do nothing.
     */
    override fun onViewClick() {
        setOnclickNoRepeat(
            findViewById(R.id.back),
            findViewById(R.id.personal_health_others_tv),
            findViewById(R.id.total_advise_layout),
            findViewById(R.id.tab_one_tv),
            findViewById(R.id.tab_two_tv),
            findViewById(R.id.health_guide_layout),
            findViewById(R.id.dangerous_factor_layout),
            findViewById(R.id.cardiogram_layout),
            findViewById(R.id.b_scan_layout),
            findViewById(R.id.liver_layout),
            findViewById(R.id.glu_layout),
            findViewById(R.id.blood_routine_examination_layout),
            findViewById(R.id.blood_fat_layout),
            findViewById(R.id.renal_layout),
            findViewById(R.id.blood_sugar_layout),
            findViewById(R.id.reserve_btn),

            ) {
            when (it.id) {
                R.id.back -> KtxActivityManger.finishCurrentActivity()
                R.id.tab_one_tv -> switchTab(0)
                R.id.tab_two_tv -> switchTab(1)
                // Each section case searches for el_layout and arrow_iv inside that section's
                // root. These ids repeat in every include, so a global lookup would always reach
                // the first section.
                R.id.health_guide_layout -> toggleExpandableLayout(
                    findViewById<View>(R.id.health_guide_layout).findViewById<ExpandableLayout>(R.id.el_layout),
                    findViewById<View>(R.id.health_guide_layout).findViewById<ImageView>(R.id.arrow_iv)
                )
                R.id.dangerous_factor_layout -> toggleExpandableLayout(
                    findViewById<View>(R.id.dangerous_factor_layout).findViewById<ExpandableLayout>(R.id.el_layout),
                    findViewById<View>(R.id.dangerous_factor_layout).findViewById<ImageView>(R.id.arrow_iv)
                )
                R.id.cardiogram_layout -> toggleExpandableLayout(
                    findViewById<View>(R.id.cardiogram_layout).findViewById<ExpandableLayout>(R.id.el_layout),
                    findViewById<View>(R.id.cardiogram_layout).findViewById<ImageView>(R.id.arrow_iv)
                )
                R.id.b_scan_layout -> toggleExpandableLayout(
                    findViewById<View>(R.id.b_scan_layout).findViewById<ExpandableLayout>(R.id.el_layout),
                    findViewById<View>(R.id.b_scan_layout).findViewById<ImageView>(R.id.arrow_iv)
                )
                R.id.liver_layout -> toggleExpandableLayout(
                    findViewById<View>(R.id.liver_layout).findViewById<ExpandableLayout>(R.id.el_layout),
                    findViewById<View>(R.id.liver_layout).findViewById<ImageView>(R.id.arrow_iv)
                )
                R.id.glu_layout -> toggleExpandableLayout(
                    findViewById<View>(R.id.glu_layout).findViewById<ExpandableLayout>(R.id.el_layout),
                    findViewById<View>(R.id.glu_layout).findViewById<ImageView>(R.id.arrow_iv)
                )
                R.id.blood_routine_examination_layout -> toggleExpandableLayout(
                    findViewById<View>(R.id.blood_routine_examination_layout).findViewById<ExpandableLayout>(
                        R.id.el_layout
                    ),
                    findViewById<View>(R.id.blood_routine_examination_layout).findViewById<ImageView>(
                        R.id.arrow_iv
                    )
                )
                R.id.blood_fat_layout -> toggleExpandableLayout(
                    findViewById<View>(R.id.blood_fat_layout).findViewById<ExpandableLayout>(R.id.el_layout),
                    findViewById<View>(R.id.blood_fat_layout).findViewById<ImageView>(R.id.arrow_iv)
                )
                R.id.renal_layout -> toggleExpandableLayout(
                    findViewById<View>(R.id.renal_layout).findViewById<ExpandableLayout>(R.id.el_layout),
                    findViewById<View>(R.id.renal_layout).findViewById<ImageView>(R.id.arrow_iv)
                )
                R.id.blood_sugar_layout -> toggleExpandableLayout(
                    findViewById<View>(R.id.blood_sugar_layout).findViewById<ExpandableLayout>(R.id.el_layout),
                    findViewById<View>(R.id.blood_sugar_layout).findViewById<ImageView>(R.id.arrow_iv)
                )
                R.id.personal_health_others_tv -> showOthersPopup()
                // The overall-advice block uses its own unique ids, so its views are found
                // directly on the activity.
                R.id.total_advise_layout -> toggleExpandableLayout(
                    findViewById<ExpandableLayout>(R.id.total_advise_el),
                    findViewById<ImageView>(R.id.total_advise_arrow_iv)
                )
                // Opens the booking screen and finishes this one, so Back from booking does not
                // return here.
                R.id.reserve_btn -> {
                    startActivity<HealthCheckReserveActivity>()
                    KtxActivityManger.finishCurrentActivity()
                }
            }
        }
    }


    /**
     * 0 shows the key-items panel and 1 shows the details panel. The active tab gets the primary
     * colour at 18sp and the other gets gray at 14sp. Any other value changes nothing. Panels use
     * gone, so they collapse; indicators use invisible, so the tab row keeps its spacing.
     */
    private fun switchTab(type: Int) {
        when (type) {
            0 -> {
                findViewById<LinearLayout>(R.id.import_project_layout).visible()
                findViewById<View>(R.id.tab_one_indicator).visible()
                findViewById<LinearLayout>(R.id.details_info_layout).gone()
                findViewById<View>(R.id.tab_two_indicator).invisible()
                findViewById<TextView>(R.id.tab_one_tv).setTextColor(resources.getColor(R.color.colorPrimary))
                findViewById<TextView>(R.id.tab_one_tv).textSize = 18f
                findViewById<TextView>(R.id.tab_two_tv).setTextColor(Color.parseColor("#ff999999"))
                findViewById<TextView>(R.id.tab_two_tv).textSize = 14f
            }
            1 -> {
                findViewById<LinearLayout>(R.id.import_project_layout).gone()
                findViewById<View>(R.id.tab_one_indicator).invisible()
                findViewById<LinearLayout>(R.id.details_info_layout).visible()
                findViewById<View>(R.id.tab_two_indicator).visible()
                findViewById<TextView>(R.id.tab_two_tv).setTextColor(resources.getColor(R.color.colorPrimary))
                findViewById<TextView>(R.id.tab_two_tv).textSize = 18f
                findViewById<TextView>(R.id.tab_one_tv).setTextColor(Color.parseColor("#ff999999"))
                findViewById<TextView>(R.id.tab_one_tv).textSize = 14f
            }
        }
    }


    /**
     * Checks the current state and flips it, then sets the arrow to match the new state: down when
     * collapsed, up when expanded. The boolean passed to toggle is the library's animate flag, so
     * collapsing is instant and expanding is animated.
     */
    private fun toggleExpandableLayout(el: ExpandableLayout, arrow: ImageView) {
        if (el.isExpanded) {
            el.toggle(false)
            arrow.setImageResource(R.mipmap.health_check_report_arrow_down)
        } else {
            el.toggle(true)
            arrow.setImageResource(R.mipmap.health_check_report_arrow_up)
        }
    }


    /**
     * 处理数据
     */
    fun handleData(data: HealthCheckReportEntity) {


        // Shows the advice block and tabs, and hides the empty-state placeholder. Until this runs,
        // the empty state is what the user sees.
        findViewById<BLLinearLayout>(R.id.total_advise_layout).visible()
        findViewById<LinearLayout>(R.id.tab_layout).visible()
        findViewById<LinearLayout>(R.id.data_empty_layout).gone()


        // Resets to the first tab every time a report arrives, whichever tab was active before.
        switchTab(0)

        findViewById<TextView>(R.id.name_tv).text = data.userName

        findViewById<BLTextView>(R.id.time_tv).text = data.phyExamTime

        // Only the string "1" picks the male icon. Any other value, including an empty one, shows
        // the female icon.
        if (data.sex == "1") {
            Glide.with(this).load(R.mipmap.health_check_report_gender_male)
                .into(findViewById<ImageView>(R.id.avatar))
        } else {
            Glide.with(this).load(R.mipmap.health_check_report_gender_female)
                .into(findViewById<ImageView>(R.id.avatar))
        }

        findViewById<TextView>(R.id.right_blood_pressure_tv).text = data.bloodPressureRight
        findViewById<TextView>(R.id.left_blood_pressure_tv).text = data.bloodPressureLeft
        findViewById<TextView>(R.id.heart_rate_tv).text = data.heartRate
        findViewById<TextView>(R.id.height_tv).text = data.height
        findViewById<TextView>(R.id.weight_tv).text = data.weight
        findViewById<TextView>(R.id.bmi_tv).text = data.bmi

        findViewById<BLTextView>(R.id.total_advise_tv).text = data.doctorAdvice

        // These four sections are plain text. Each fills the content_tv inside its own section.
        findViewById<View>(R.id.dangerous_factor_layout).findViewById<BLTextView>(R.id.content_tv).text = data.riskFactorCtl
        findViewById<View>(R.id.health_guide_layout).findViewById<BLTextView>(R.id.content_tv).text = data.healthGuideString
        findViewById<View>(R.id.cardiogram_layout).findViewById<BLTextView>(R.id.content_tv).text = data.cardiogramString
        findViewById<View>(R.id.b_scan_layout).findViewById<BLTextView>(R.id.content_tv).text = data.bScanString


        //肝功能
        findViewById<View>(R.id.liver_layout).findViewById<BLTextView>(R.id.content_tv).gone()
        // List sections hide content_tv and show content_layout, which receives one row per entry.
        // Rows are only appended; nothing here removes rows added by an earlier call.
        findViewById<View>(R.id.liver_layout).findViewById<LinearLayout>(R.id.content_layout)
            .visible()
        // Builds one liver-function row per entry; an empty list leaves the container empty.
        data.liverFunc.forEach {
            addDetailsView(
                findViewById<View>(R.id.liver_layout),
                it.checkName,
                it.checkResult,
                it.reference,
                it.unit
            )
        }

        //尿常规
        findViewById<View>(R.id.glu_layout).findViewById<BLTextView>(R.id.content_tv).gone()
        findViewById<View>(R.id.glu_layout).findViewById<LinearLayout>(R.id.content_layout)
            .visible()
        //尿常规中没有正常范围这些字段
        findViewById<View>(R.id.glu_layout).findViewById<TextView>(R.id.content_reference_title_tv).gone()
        // Urine entries have only a name and a result, so they use their own row layout instead of
        // addDetailsView. The reference column title was hidden just above.
        data.routineUrine.forEach {
            val tempView =
                LayoutInflater.from(this)
                    .inflate(R.layout.item_health_check_report_detail_for_urine_layout, null)
            tempView.findViewById<TextView>(R.id.title_tv).text = it.routineName
            tempView.findViewById<TextView>(R.id.result_tv).text = it.routineResult
            // The row is inflated with a null parent, so the root's layout attributes are dropped.
            // Explicit params give it full width and the dp_40 height.
            tempView.layoutParams = LinearLayout.LayoutParams(
                MATCH_PARENT,
                resources.getDimension(R.dimen.dp_40).toInt()
            )
            findViewById<View>(R.id.glu_layout).findViewById<LinearLayout>(R.id.content_layout)
                .addView(tempView)
        }


        //血常规
        findViewById<View>(R.id.blood_routine_examination_layout).findViewById<BLTextView>(R.id.content_tv)
            .gone()
        findViewById<View>(R.id.blood_routine_examination_layout).findViewById<LinearLayout>(R.id.content_layout)
            .visible()
        // Blood-routine rows use the same five-field path as the liver rows.
        data.routineBlood.forEach {
            addDetailsView(
                findViewById<View>(R.id.blood_routine_examination_layout),
                it.checkName,
                it.checkResult,
                it.reference,
                it.unit
            )
        }


        //血脂
        findViewById<View>(R.id.blood_fat_layout).findViewById<BLTextView>(R.id.content_tv).gone()
        findViewById<View>(R.id.blood_fat_layout).findViewById<LinearLayout>(R.id.content_layout)
            .visible()
        // Blood-fat rows use the same five-field path as the liver rows.
        data.bloodFat.forEach {
            addDetailsView(
                findViewById<View>(R.id.blood_fat_layout),
                it.checkName,
                it.checkResult,
                it.reference,
                it.unit
            )
        }


        //肾功能
        findViewById<View>(R.id.renal_layout).findViewById<BLTextView>(R.id.content_tv).gone()
        findViewById<View>(R.id.renal_layout).findViewById<LinearLayout>(R.id.content_layout)
            .visible()
        // Renal rows use the same five-field path as the liver rows.
        data.renalFunc.forEach {
            addDetailsView(
                findViewById<View>(R.id.renal_layout),
                it.checkName,
                it.checkResult,
                it.reference,
                it.unit
            )
        }

        //空腹血糖
        findViewById<View>(R.id.blood_sugar_layout).findViewById<BLTextView>(R.id.content_tv).gone()
        findViewById<View>(R.id.blood_sugar_layout).findViewById<LinearLayout>(R.id.content_layout)
            .visible()
        // Fasting glucose is a single object, not a list, so exactly one row is added.
        addDetailsView(
            findViewById<View>(R.id.blood_sugar_layout),
            data.fbg.checkName,
            data.fbg.checkResult,
            data.fbg.reference,
            data.fbg.unit
        )


    }

    /**
     * 动态加数据
     */
    private fun addDetailsView(
        layout: View,
        title: String,
        result: String,
        reference: String,
        unit: String
    ) {
        // Inflated with a null parent, so its layout params are set explicitly further down.
        val tempView =
            LayoutInflater.from(this)
                .inflate(R.layout.item_health_check_report_detail_layout, null)
        tempView.findViewById<TextView>(R.id.title_tv).text = title
        // The span runs from the end of result to the end of the string, so the space and the unit
        // come out gray and smaller. For result "5.2" and unit "mmol/L", the text is "5.2 mmol/L"
        // (length 10), and the span covers 3..10, which is " mmol/L".
        var string = SpannableString("$result $unit")
        string.setSpan(
            foregroundSpan,
            result.length,
            string.length,
            SPAN_EXCLUSIVE_EXCLUSIVE
        )
        string.setSpan(
            sizeSpan,
            result.length,
            string.length,
            SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tempView.findViewById<TextView>(R.id.result_tv).text = string
        // The reference text is styled the same way, and the same two span objects are attached to
        // this new string. If reference is empty, the span starts at 0 and covers " unit".
        string = SpannableString("$reference $unit")
        string.setSpan(
            foregroundSpan,
            reference.length,
            string.length,
            SPAN_EXCLUSIVE_EXCLUSIVE
        )
        string.setSpan(
            sizeSpan,
            reference.length,
            string.length,
            SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tempView.findViewById<TextView>(R.id.reference_tv).text = string

        // Full width and the dp60 height. Without these, the container's default params would
        // apply, because the null-parent inflate dropped the root's own sizes.
        tempView.layoutParams = LinearLayout.LayoutParams(
            MATCH_PARENT,
            resources.getDimension(R.dimen.dp60).toInt()
        )


        // Appends the row to the given section's content_layout, which handleData made visible
        // beforehand.
        layout.findViewById<LinearLayout>(R.id.content_layout).addView(tempView)
    }


    /**
     * 弹出浮窗
     */
    private fun showOthersPopup() {
        // A new popup is built on every click. Outside touches are allowed, and the background is
        // set to null.
        val pw = PopupWindow(this)
        val view =
            LayoutInflater.from(this)
                .inflate(R.layout.popup_window_health_check_report_others, null)

        pw.contentView = view
        pw.isOutsideTouchable = true
        pw.setBackgroundDrawable(null)


        // Each item opens its screen and then dismisses the popup. This report screen stays open
        // underneath.
        view.findViewById<TextView>(R.id.personal_health_document_tv).setOnClickListener {
            startActivity<PersonalHealthDocumentActivity>()
            pw.dismiss()
        }
        view.findViewById<TextView>(R.id.personal_health_check_history_tv).setOnClickListener {
            startActivity<HealthCheckReportHistoryActivity>()
            pw.dismiss()
        }
        // Anchors the popup just below the "others" text view that opened it.
        pw.showAsDropDown(findViewById<TextView>(R.id.personal_health_others_tv))
    }

}
