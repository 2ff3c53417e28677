/*
 * Lets the user build a list of chosen drugs, kept in the shared AddArticleInfo.mDrugInfo list,
 * while browsing tabbed drug pages or entering a custom drug by hand. Entries arrive by three
 * paths: the search screen's result, an "AddDrugInfo" bus event, and the add-drug dialog. Each
 * path reloads the adapter from the shared list and then redraws the count label. Removing a row
 * deletes the same position from both the adapter and the shared list, so the two must stay in the
 * same order. The dialog is built once in initView, and a slide-up panel lists the picks, which
 * the back key closes before leaving.
 */
package com.fenrarex.jjyl.ui.health.drug

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.dialog.AlertDialog
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.jeremyliao.liveeventbus.LiveEventBus
import com.bellatix.activitymessenger.ActivityMessenger
import com.bellatix.activitymessenger.finish
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.AddDrugInfoAdapter
import com.fenrarex.jjyl.adapter.VpAdapter
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.ui.dialog.SelectDrugUnitDialog
import com.fenrarex.jjyl.ui.health.SearchActivity
import com.fenrarex.jjyl.util.AddArticleInfo
import com.fenrarex.jjyl.util.BaseTool
import com.fenrarex.jjyl.util.Constant
import com.fenrarex.jjyl.util.toastyInfo
import kotlinx.android.synthetic.main.activity_medication_reminder.*
import kotlinx.android.synthetic.main.dialog_add_drugs_layout.*

class DrugLibraryActivity: BaseActivity<BaseViewModel>() {

    private val mAddDrugInfoAdapter by lazy { AddDrugInfoAdapter() }
    // Created in initView by createDialog; any earlier show call is a no-op because of the safe
    // call.
    internal var mAddDrugsDialog: AlertDialog? = null
    // Dialog quantity, moved in 0.5 steps with a floor of 0.5 and put back to 1 on every dismiss.
    private var p = 1.0f

    override fun onViewClick() {
        setOnclickNoRepeat(select_drugs_layout, new_add,drug_info_layout,sure,back,search_drug) {
            when (it.id) {
                R.id.select_drugs_layout -> {
                    // The panel opens only when at least one drug is selected; otherwise a toast
                    // explains why.
                    if (mAddDrugInfoAdapter.itemCount!=0){
                        drug_info_layout.visible()
                    }else{
                        toastyInfo("你还没有选择药品！")
                    }
                }
                R.id.new_add -> {
                    mAddDrugsDialog?.show()
                }
                R.id.drug_info_layout -> {
                    drug_info_layout.gone()
                }

                R.id.search_drug -> {
                    // On a non-null result the list is re-read from the shared
                    // AddArticleInfo.mDrugInfo rather than from the returned intent.
                    ActivityMessenger.startActivityForResult<SearchActivity>(this, "type" to 2) { resultIntent ->
                        if (resultIntent!=null){
                            mAddDrugInfoAdapter.setList(AddArticleInfo.mDrugInfo)
                            setSelectDrugNumUi(mAddDrugInfoAdapter.itemCount)
                        }
                    }
                }

                // Back and confirm end the screen the same way, through ActivityMessenger's finish
                // extension.
                R.id.back, R.id.sure -> {
                    finish("" to "")
                }
            }

        }

        mAddDrugInfoAdapter.setOnItemChildClickListener { adapter, _, position ->
            adapter.removeAt(position)
            AddArticleInfo.mDrugInfo.removeAt(position)
            setSelectDrugNumUi(mAddDrugInfoAdapter.itemCount)
            // Removing the last entry also hides the panel, so it never shows an empty list.
            if (adapter.itemCount == 0) {
                drug_info_layout.gone()
            }
        }
    }

    override fun initData() {
        LiveEventBus.get("AddDrugInfo", String::class.java)
            .observe(this@DrugLibraryActivity,
                Observer {
                    mAddDrugInfoAdapter.setList(AddArticleInfo.mDrugInfo)
                    setSelectDrugNumUi(mAddDrugInfoAdapter.itemCount)

                })
        // The boxed Boolean class is passed because the bus keys events by an object type.
        LiveEventBus.get("AddOtherDrugClick", Boolean::class.javaObjectType)
            .observe(this) {

                if (it){
                    mAddDrugsDialog?.show()
                }
            }
    }

    override fun initView(savedInstanceState: Bundle?) {

        createDialog()

        BaseTool.initMagicIndicator(vp, mi, this, Constant.mTabTitleList, "#FFFFFF", "#E0E9F0", "#FFFFFF", true)
        // The page count is taken from the same title list as the indicator, so tabs and pages
        // line up one to one.
        vp.adapter = VpAdapter(supportFragmentManager, Constant.mTabTitleList.size,1)

        rv.apply {
            layoutManager = LinearLayoutManager(this@DrugLibraryActivity)
            adapter = mAddDrugInfoAdapter
        }

        // With nothing selected yet, the adapter stays empty, and the label below shows a count of
        // 0.
        if (AddArticleInfo.mDrugInfo.size>0){
            mAddDrugInfoAdapter.setList(AddArticleInfo.mDrugInfo)
        }

        setSelectDrugNumUi(mAddDrugInfoAdapter.itemCount)

    }

    /**
     * 改变已选药品数量
     */
    internal fun setSelectDrugNumUi(i: Int) {
        val ss = SpannableString("已选择${i}种药品")
        val absoluteSizeSpan = AbsoluteSizeSpan(25,true)
        // Index 3 is the first character after the three-character prefix "已选择", so the span
        // enlarges every digit of the count to 25dp; for i = 12 it covers "12".
        ss.setSpan(absoluteSizeSpan,3,3 + i.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        selected_drug_number.text = ss
    }

    override fun layoutId(): Int {
        return R.layout.activity_medication_reminder
    }

    private fun createDialog() {
        mAddDrugsDialog = AlertDialog.Builder(this)
            .setContentView(R.layout.dialog_add_drugs_layout)
            .setOnClickListener(R.id.close) {
                mAddDrugsDialog?.dismiss()
            }
            .setOnClickListener(R.id.sure_add_drug) {
                // The three fields are read straight from the dialog's views at the moment of
                // confirming.
                val drugName = mAddDrugsDialog!!.drug_name.text
                val num = mAddDrugsDialog!!.quantity.text
                val drugNorm = mAddDrugsDialog!!.drug_norm.text

                // Confirming needs a name and a chosen unit; either gap shows a toast and keeps
                // the dialog open.
                if (drugName.isEmpty()) {
                    toastyInfo("请输入药品名称")
                    return@setOnClickListener
                }
                // The unit field still holding its prompt text means no unit was picked yet.
                if (drugNorm.toString()=="请选择用药剂量单位"){
                    toastyInfo("请选择用药剂量单位")
                    return@setOnClickListener
                }
                if (drugNorm.isEmpty()) {
                    toastyInfo("请选择用药剂量单位")
                    return@setOnClickListener
                }

                // The quantity text is parsed as a Float before the entry is stored; the list and
                // count are then refreshed as on the other add paths.
                AddArticleInfo.addDrugInfo(drugName.toString(), 90001,num.toString().toFloat(),drugNorm.toString(),"其他")
                mAddDrugInfoAdapter.setList(AddArticleInfo.mDrugInfo)
                setSelectDrugNumUi(mAddDrugInfoAdapter.itemCount)
                mAddDrugsDialog?.dismiss()
            }
            .setOnClickListener(R.id.add) {
                p += 0.5f
                // Example: from 1.0, less gives 0.5, and less again gives 0.0, which is raised
                // back to 0.5.
                if (p<=0.5f){
                    p = 0.5f
                }
                mAddDrugsDialog!!.quantity.text = p.toString()
            }
            .setOnClickListener(R.id.less) {
                p -= 0.5f
                if (p<=0.5f){
                    p = 0.5f
                }
                mAddDrugsDialog!!.quantity.text = p.toString()
            }
            .setOnClickListener(R.id.select_norm) {
                SelectDrugUnitDialog.newInstance().apply {
                    // The unit picked in the sheet is written into the dialog's unit field,
                    // replacing the prompt text.
                    setCustomCallback { _, any -> mAddDrugsDialog!!.drug_norm.text = any.toString() }
                }.show(supportFragmentManager,"")
            }

            .setOnDismissListener {
                // Runs after close, cancel and a successful confirm alike, so each opening starts
                // at 1.0.
                p = 1f
                mAddDrugsDialog!!.quantity.text = p.toString()
            }
            .setWidthAndHeight(resources.getDimension(R.dimen.dp300).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            .setCancelable(true)
            .create()
    }

    override fun onBackPressed() {
        // When the panel is open, back only collapses it instead of leaving the screen.
        if (drug_info_layout.visibility == View.VISIBLE) {
            drug_info_layout.gone()
        } else {
            super.onBackPressed()
        }
    }
}
