/*
 * Shows a read-only personal health record as four swipeable pages under a tab strip. The four
 * page views are inflated once, lazily, and put into `viewList`, which a `PagerAdapter` serves to
 * the `ViewPager` `vp`. The tab strip `mi` has titles in the same order as the pages and is linked
 * to the pager. When the view model's health-info result arrives, `handleData` fills both the
 * header views and the four page views. It writes straight into those same view instances, so
 * pages the pager has not attached yet are filled as well.
 */
package com.fenrarex.jjyl.ui.medical

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.toast
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.medicalcare.PersonalHealthInfoEntity
import com.fenrarex.jjyl.util.DisplayUtil
import com.fenrarex.jjyl.viewmodel.MedicalCareViewModel
import com.fenrarex.jjyl.weight.MedicalPagerTitleView
import kotlinx.android.synthetic.main.activity_personal_health_document.*
import kotlinx.android.synthetic.main.personal_health_document_basic_info_layout.view.*
import kotlinx.android.synthetic.main.personal_health_document_illness_history_layout.view.*
import kotlinx.android.synthetic.main.personal_health_document_family_history_layout.view.*
import kotlinx.android.synthetic.main.personal_health_document_others_info_layout.view.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView

/**
 * Uses `MedicalCareViewModel` as `mViewModel` to load the health record for the stored user id.
 */
class PersonalHealthDocumentActivity : BaseActivity<MedicalCareViewModel>() {

    /**
     * Holds the four page views in tab order: basic info, illness history, family history and
     * others. Its size gives the page count, and its indices are the page positions.
     */
    private val viewList = mutableListOf<View>()  // 视图列表

    /**
     * The page views are inflated lazily, with no parent. `initView` and `handleData` both reach
     * the same single instance, whichever of them touches it first.
     */
    private val infoView by lazy { LayoutInflater.from(this).inflate(R.layout.personal_health_document_basic_info_layout, null) }

    private val historyView by lazy { LayoutInflater.from(this).inflate(R.layout.personal_health_document_illness_history_layout, null) }

    private val familyView by lazy { LayoutInflater.from(this).inflate(R.layout.personal_health_document_family_history_layout, null) }

    private val othersView by lazy { LayoutInflater.from(this).inflate(R.layout.personal_health_document_others_info_layout, null) }

    override fun layoutId(): Int = R.layout.activity_personal_health_document

    /**
     * Runs before `initData`, so the list is full by the time the adapter asks for its count.
     * Changing the add order changes which page each tab title opens.
     */
    override fun initView(savedInstanceState: Bundle?) {
        viewList.add(infoView)
        viewList.add(historyView)
        viewList.add(familyView)
        viewList.add(othersView)
    }

    /**
     * Sets up the tab strip before binding it to the pager, then attaches the adapter. After that
     * it requests the health record and observes the result.
     */
    override fun initData() {
        mi.navigator = createNavigator()
        ViewPagerHelper.bind(mi, vp)
        // Never creates views; it adds and removes the prebuilt views from `viewList`.
        vp.adapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return viewList.size
            }

            override fun destroyItem(container: ViewGroup, position: Int, gan: Any) {
                container.removeView(viewList[position])
            }

            // Returns the view itself as the page key. `isViewFromObject` can then match pages by
            // identity, and `destroyItem` removes the same instance, ready to be added again
            // later.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                container.addView(viewList[position])
                return viewList[position]
            }

            override fun isViewFromObject(arg0: View, arg1: Any): Boolean {
                return arg0 === arg1
            }
        }
        // The user id comes from the stored value under the "NotSaveSpKey"/"userId" keys, with an
        // empty default when none is stored.
        vp.currentItem = 0
        // 获取个人健康档案信息
        mViewModel.getPersonalHealthInfo(getSpValue("NotSaveSpKey", "userId", ""))
        mViewModel.mPersonalHealthInfo.observe(this, Observer {
            // The first lambda receives the loaded entity on success. The second receives an error
            // object whose `errorMsg` is shown as a toast.
            parseState(
                it,
                {
                    handleData(it)
                },
                {
                    toast(it.errorMsg)
                }
            )
        })
    }

    /**
     * Only the back view gets a click listener, so the `when` has just the one branch, which
     * closes the current activity.
     */
    override fun onViewClick() {
        setOnclickNoRepeat(back) {
            when (it.id) {
                R.id.back  -> KtxActivityManger.finishCurrentActivity()
            }
        }
    }

    /**
     * Fills the header (avatar, name, phone, weight, height, age, gender) and then each page in
     * tab order. Plain fields are copied as they are.
     */
    private fun handleData(data: PersonalHealthInfoEntity) {
        Glide.with(this).load(data.headImage).into(avatar)
        name_tv.text = data.userName
        phone_tv.text = data.phone
        weight_tv.text = data.weight
        height_tv.text = data.height
        age_tv.text = data.age
        // Only the exact string "1" picks the male icon. Any other value, including null, shows
        // the female icon.
        if (data.sex == "1")
            Glide.with(this).load(R.mipmap.gender_male).into(gender)
        else
            Glide.with(this).load(R.mipmap.gender_female).into(gender)
        // 基本信息
        infoView.number_tv.text = data.number
        infoView.id_card_tv.text = data.idCard
        infoView.contact_name_tv.text = data.contactName
        infoView.contact_phone_tv.text = data.contactPhone
        infoView.live_state_tv.text = data.liveStateString
        infoView.blood_type_tv.text = data.bloodTypeString
        infoView.rh_blood_type_tv.text = data.rHBloodTypeString
        infoView.resident_type_tv.text = data.residentTypeString
        infoView.education_level_tv.text = data.educationLevelString
        infoView.nationality_tv.text = data.nationalityString
        infoView.profession_tv.text = data.professionString
        infoView.payment_method_tv.text = data.paymentMethodString
        // 既往病史
        val diseaseList = data.diseaseList // 患有疾病
        // A null or empty list shows "无". Otherwise the text is cleared and each entry's string is
        // appended, followed by a newline. For example, entries "A" and "B" give "A\nB\n", with a
        // trailing newline. The next three history blocks follow the same rule.
        if (diseaseList.isNullOrEmpty()) historyView.illness_history_disease_tv.text = "无"
        else {
            historyView.illness_history_disease_tv.text = ""
            diseaseList.forEach {disease ->
                historyView.illness_history_disease_tv.text = historyView.illness_history_disease_tv.text.toString() + "${disease.diseaseString}\n"
            }
        }
        val surgeryList = data.surgeryList // 手术史
        if (surgeryList.isNullOrEmpty()) historyView.illness_history_surgery_tv.text = "无"
        else {
            historyView.illness_history_surgery_tv.text = ""
            surgeryList.forEach {surgery ->
                historyView.illness_history_surgery_tv.text = historyView.illness_history_surgery_tv.text.toString() + "${surgery.surgeryString}\n"
            }
        }
        val traumaList = data.traumaList // 外伤史
        if (traumaList.isNullOrEmpty()) historyView.illness_history_trauma_tv.text = "无"
        else {
            historyView.illness_history_trauma_tv.text = ""
            traumaList.forEach {trauma ->
                historyView.illness_history_trauma_tv.text = historyView.illness_history_trauma_tv.text.toString() + "${trauma.traumaString}\n"
            }
        }
        val bloodTransfusionList = data.bloodTransfusionList // 输血史
        if (bloodTransfusionList.isNullOrEmpty()) historyView.illness_history_blood_transfusion_tv.text = "无"
        else {
            historyView.illness_history_blood_transfusion_tv.text = ""
            bloodTransfusionList.forEach {bloodTransfusion ->
                historyView.illness_history_blood_transfusion_tv.text = historyView.illness_history_blood_transfusion_tv.text.toString() + "${bloodTransfusion.bloodTransfusionString}\n"
            }
        }
        historyView.allergy_drug_tv.text = data.allergyDrugString
        historyView.exposure_history_tv.text = data.exposureHistoryString
        historyView.genetic_history_tv.text = data.geneticHistoryString
        historyView.disability_tv.text = data.disabilityString
        // 家族史
        familyView.father_illness_history_tv.text = data.fatherIllnessHistory
        familyView.mother_illness_history_tv.text = data.motherIllnessHistory
        familyView.child_illness_history_tv.text = data.childIllnessHistory
        familyView.bro_or_sis_illness_history_tv.text = data.broOrSisIllnessHistory
        // 其他
        othersView.others_tv.text = data.othersString
    }

    /**
     * Builds the tab strip for `mi`. `titles` must keep the same count and order as `viewList`,
     * because a tab's index is used directly as the pager position.
     */
    private fun createNavigator(): CommonNavigator {
        val titles = arrayOf("基本信息", "既往病史", "家族史", "其他")
        val commonNavigator = CommonNavigator(applicationContext)
        // Skim-over is on and adjust mode is off, so titles keep their own widths instead of being
        // stretched to share the strip's width evenly.
        commonNavigator.isSkimOver = true
        commonNavigator.isAdjustMode = false
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = titles.size
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                // Each plain title view is wrapped in a badge container, which is the view the
                // navigator receives. Unselected titles are grey and the selected one uses the
                // primary color.
                val badgePagerTitleView = BadgePagerTitleView(context)
                val simplePagerTitleView = MedicalPagerTitleView(context)
                simplePagerTitleView.normalColor = Color.parseColor("#999999")
                simplePagerTitleView.selectedColor = resources.getColor(R.color.colorPrimary)
                simplePagerTitleView.text = titles[index]
                simplePagerTitleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                // Tapping a title moves the pager, and the binding from `ViewPagerHelper.bind`
                // then moves the indicator to match.
                simplePagerTitleView.setOnClickListener { vp.currentItem = index }
                badgePagerTitleView.innerPagerTitleView = simplePagerTitleView
                return badgePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // In exact mode the line under the selected tab has a fixed width of 20dp
                // converted to pixels, not the title's width, and it has rounded ends.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.roundRadius = 8F
                indicator.lineWidth = DisplayUtil.dip2px(context, 20F).toFloat()
                indicator.setColors(resources.getColor(R.color.colorPrimary))
                return indicator
            }
        }
        return commonNavigator
    }

}
