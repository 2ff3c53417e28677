/*
 * Collects a new family member's name, ID number, phone, relation and optional medical history,
 * then returns them to the calling screen as a FamilyMemberEntityItem extra named
 * "new_family_member". The ID field checks itself when it loses focus and fills in gender and age
 * from the number. The confirm button runs checkInput and then parses the ID again before building
 * the result. The fields relation, sex and chrDisIds keep choices made in the dialog or the
 * history screen until confirm copies them into the entity.
 */
package com.fenrarex.jjyl.ui.medical

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.cncoderx.wheelview.Wheel3DView
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.dialog.AlertDialog
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.isCardId
import com.torsavik.comment.ext.util.isPhone
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.util.toast
import com.bellatix.activitymessenger.get
import com.bellatix.activitymessenger.startActivityForResult
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.medicalcare.FamilyMemberEntity
import com.fenrarex.jjyl.ui.mine.MedicalHistoryActivity
import java.text.SimpleDateFormat
import java.util.Date

class MedicalFamilyMemberCreateActivity : BaseActivity<BaseViewModel>() {
    /**
     * -1 means no relation has been picked yet, and checkInput rejects the form while it stays -1.
     * The relation dialog replaces it with the wheel index, which is 0, 1 or 2.
     */
    private var relation = -1
    /**
     * Only parseCardId sets this to 0 or 1. It goes back to 2 when the ID field loses focus
     * holding an invalid number.
     */
    private var sex = 2
    /**
     * Holds the part after "|" of the history screen's "name" result. It stays empty if no history
     * is chosen.
     */
    private var chrDisIds = ""
    override fun layoutId() = R.layout.activity_medical_faimly_member_create
    private var mRelationDialog: AlertDialog? = null
    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        // On focus loss, a valid number fills gender and age straight away. An invalid one shows a
        // toast and clears both fields, so stale values from an earlier number don't remain.
        findViewById<AppCompatEditText>(R.id.id_card_et).setOnFocusChangeListener { view, b ->
            //失去焦点时校验
            if (!b) {
                if (findViewById<AppCompatEditText>(R.id.id_card_et).text.toString().isCardId()) {
                    parseCardId(findViewById<AppCompatEditText>(R.id.id_card_et).text.toString())
                } else {
                    toast("身份证号不合法，请输入正确的身份证号")
                    findViewById<AppCompatTextView>(R.id.gender_select_tv).text = ""
                    findViewById<AppCompatTextView>(R.id.age_et).text = ""
                    sex = 2
                }
            }
        }
    }


    override fun onViewClick() {
        setOnclickNoRepeat(
            findViewById(R.id.back),
            findViewById(R.id.sure_btn),
            findViewById(R.id.gender_select_tv),
            findViewById(R.id.relation_select_tv),
            findViewById(R.id.illness_history_select_tv)
        ) {
            when (it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }
                R.id.illness_history_select_tv -> {
                    // The returned "name" extra is split on "|". Part 0 becomes the visible label
                    // and part 1 is kept as chrDisIds, so both reads expect the separator to be
                    // present.
                    startActivityForResult<MedicalHistoryActivity>(){ result ->
                        result?.let {

                            chrDisIds = it.get<String>("name")!!.split("|")[1]
                            findViewById<AppCompatTextView>(R.id.illness_history_select_tv).text =
                                it.get<String>("name")!!.split("|")[0]
                        }
                    }
                }
                R.id.relation_select_tv -> {
                    // A new dialog is built on every click. The sure handler reads the wheel's
                    // current index both for the label text and for relation.
                    mRelationDialog = AlertDialog.Builder(this)
                        .setContentView(R.layout.dialog_pet_layout)
                        .setOnClickListener(R.id.dialog_cancel) {
                            mRelationDialog?.dismiss()
                        }
                        .setOnClickListener(R.id.dialog_sure) {
                            findViewById<AppCompatTextView>(R.id.relation_select_tv).text =
                                mRelationDialog!!.findViewById<Wheel3DView>(R.id.mv_pet)
                                    .getItem(mRelationDialog!!.findViewById<Wheel3DView>(R.id.mv_pet).currentIndex)

                            relation =
                                mRelationDialog!!.findViewById<Wheel3DView>(R.id.mv_pet).currentIndex
                            mRelationDialog?.dismiss()
                        }
                        .fullWidth()
                        .formBottom(true)
                        .show()

                    // Entries are set after show() because the wheel is found through the dialog.
                    // Their order fixes the stored relation values at 0, 1 and 2.
                    mRelationDialog!!.findViewById<Wheel3DView>(R.id.mv_pet)
                        .setEntries(mutableListOf("配偶","子女","其他"))
                }
                R.id.sure_btn -> {
                    // checkInput returns the first failing message, or an empty string when every
                    // check passes.
                    val error = checkInput()
                    if (error.isNotEmpty()) {
                        toast(error)
                        return@setOnclickNoRepeat
                    }

                    val data = Intent()
                    val familyMemberEntityItem =
                        FamilyMemberEntity.FamilyMemberEntityItem()
                    // The validated ID is parsed here so that sex and age_et are filled even if
                    // the ID field never lost focus.
                    parseCardId(findViewById<AppCompatEditText>(R.id.id_card_et).text.toString())
                    // If age_et is blank, age keeps the entity's default.
                    if(findViewById<AppCompatTextView>(R.id.age_et).text.toString().isNotBlank()){
                        familyMemberEntityItem.age =
                            findViewById<AppCompatTextView>(R.id.age_et).text.toString().toInt()
                    }

                    familyMemberEntityItem.cardId =
                        findViewById<AppCompatEditText>(R.id.id_card_et).text.toString()
                    familyMemberEntityItem.phone =
                        findViewById<AppCompatEditText>(R.id.member_phone_tv).text.toString()
                    familyMemberEntityItem.sex = sex
                    familyMemberEntityItem.signRe = relation
                    familyMemberEntityItem.name =
                        findViewById<AppCompatEditText>(R.id.name_et).text.toString()
                    familyMemberEntityItem.chrDisIds =  chrDisIds

                    // Intent.putExtra accepts this object only as a Serializable or Parcelable
                    // type.
                    data.putExtra("new_family_member", familyMemberEntityItem)

                    // The result is set before finishing so the caller receives the data.
                    setResult(Activity.RESULT_OK, data)
                    KtxActivityManger.finishCurrentActivity()
                }
            }
        }
    }

    /**
     * 表单校验
     */
    private fun checkInput(): String {
        // The check order decides which message appears: name, ID present, ID valid, phone
        // present, phone valid, then relation chosen.
        if (findViewById<AppCompatEditText>(R.id.name_et).text.isNullOrBlank()) {
            return "请输入家庭成员姓名"
        }
        if (findViewById<AppCompatEditText>(R.id.id_card_et).text.isNullOrBlank()) {
            return "请输入家庭成员身份证号"
        }

        if (!findViewById<AppCompatEditText>(R.id.id_card_et).text.toString().isCardId()) {
            return "请输入正确的身份证号"
        }
        if (findViewById<AppCompatEditText>(R.id.member_phone_tv).text.isNullOrBlank()) {
            return "请输入家庭成员电话"
        }
        if (!findViewById<AppCompatEditText>(R.id.member_phone_tv).text.toString().isPhone()) {
            return "请输入正确的电话号码"
        }

        if (relation==-1) {
            return "请选择家庭成员与您的关系"
        }
        return ""
    }

    /**
     * Reads the birth year, birth month and gender digit from fixed positions. It expects a number
     * that already passed isCardId, because a shorter string makes substring throw.
     */
    private fun parseCardId(cardId: String) {
        val date = SimpleDateFormat("yyyy-MM-dd")
        var year = ""
        var month = ""
        var district = ""
        if (cardId.length == 18) {

            // In the 18-character layout, positions 6–9 hold the year, 10–11 the month, and 16 the
            // gender digit.
            year = cardId.substring(6).substring(0, 4)
            month = cardId.substring(10).substring(0, 2)
            val sex = cardId.substring(16).substring(0, 1)
            district = if (sex.toInt() % 2 == 0) "女" else "男"
        } else {
            // Any other length is read as the 15-character layout: positions 6–7 are the two-digit
            // year with "19" in front, 8–9 the month, and 14 the gender digit.
            year = ("19" + cardId.substring(6, 8)).toString()
            month = cardId.substring(8, 10).toString()
            val sex = cardId.substring(14, 15)
            district = if (sex.toInt() % 2 == 0) "女" else "男"
        }
        val currentDate = Date()
        // The current year and month come from characters 0–3 and 5–6 of today formatted as
        // yyyy-MM-dd.
        val currentYear = date.format(currentDate).substring(0, 4)
        val currentMonth = date.format(currentDate).substring(5, 7)
        var age = currentYear.toInt() - year.toInt()
        // For example, if the current year is 30 after the birth year, the birth month is 5 and
        // the current month is 3, age starts at 30 and drops to 29. Equal months also subtract
        // one.
        if (month.toInt() >= currentMonth.toInt()) {
            //没过生日
            age--
        }
        sex = if (district == "女") 0 else 1
        findViewById<AppCompatTextView>(R.id.gender_select_tv).text = district
        findViewById<AppCompatTextView>(R.id.age_et).text = age.toString()
    }
}
