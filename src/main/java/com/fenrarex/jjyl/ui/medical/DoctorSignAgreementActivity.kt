/*
 * Collects a signer's details for a doctor team's agreement, uploads a handwritten signature image
 * and submits everything as one JSON request through MedicalCareViewModel. initData registers
 * observers for three view-model results: the signature upload, the agreement submission and the
 * signed-in user's profile, which pre-fills name, ID card and phone. Tapping the signature area
 * opens SignatureActivity, shows the returned image and uploads it; on success the server URL is
 * kept and the local image is deleted. The submit button runs checkInput first and calls commit
 * only when it returns an empty string, because commit relies on the fields that checkInput has
 * verified.
 */
package com.fenrarex.jjyl.ui.medical

import android.Manifest
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Build
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

import com.bumptech.glide.Glide
import com.cncoderx.wheelview.Wheel3DView
import com.torsavik.comment.dialog.AlertDialog
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.isPhone
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.util.toJson
import com.torsavik.comment.ext.util.toast
import com.jeremyliao.liveeventbus.LiveEventBus
import com.noober.background.view.BLLinearLayout
import com.noober.background.view.BLTextView
import com.permissionx.guolindev.PermissionX
import com.bellatix.activitymessenger.ActivityMessenger
import com.bellatix.activitymessenger.startActivity
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.medicalcare.FamilyMemberEntity
import com.fenrarex.jjyl.ui.news.HealthInformationDetailActivity
import com.fenrarex.jjyl.ui.SignatureActivity
import com.fenrarex.jjyl.util.UriToPath
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.util.toastyWarning
import com.fenrarex.jjyl.viewmodel.MedicalCareViewModel
import extension.getAppName

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class DoctorSignAgreementActivity : BaseActivity<MedicalCareViewModel>() {
    /**
     * Read from the launching Intent, with -1 when absent; initView only warns about a value of -1
     * or lower and does not stop the form, and commit sends whatever value was read.
     */
    private val teamId by lazy {
        intent.getIntExtra("teamId", -1)
    }

    /**
     * May be null; checkInput blocks submission when this is null or empty, which is what lets
     * commit use it with !!.
     */
    private val projectIds by lazy {
        intent.getStringExtra("projectIds")
    }
    /**
     * Holds the dialog most recently built by chooseType; its cancel and sure listeners read this
     * field, so opening a new picker replaces what they act on.
     */
    private var mDialog: AlertDialog? = null
    /**
     * Content Uri of the latest captured signature, kept so the upload-success handler knows which
     * local image to delete.
     */
    var signatureUri: Uri? = null
    /**
     * Server URL returned by the upload; it is reset to null whenever a new signature is captured,
     * so checkInput refuses submission until that new upload succeeds.
     */
    var signatureUrl: String? = null

    /**
     * Family members from the last selection, replaced as a whole each time and sent as
     * "usersParams".
     */
    var relationList: ArrayList<FamilyMemberEntity.FamilyMemberEntityItem> = arrayListOf()
    override fun layoutId(): Int = R.layout.activity_doctor_sign_agreement

    override fun initView(savedInstanceState: Bundle?) {
        if (teamId <= -1) {
            toast("医生团队信息异常.无法进行签约操作")
        }

        findViewById<AppCompatTextView>(R.id.sign_agreement_group_name_tv).text =
            intent.getStringExtra("teamName")

        val checkboxTv = findViewById<TextView>(R.id.checkbox_tv)
        // Assigning rather than OR-ing sets underline as the only paint flag on this text.
        checkboxTv.paint.flags = Paint.UNDERLINE_TEXT_FLAG;
    }

    override fun initData() {
        // Requests storage read and write access, used when resolving the signature Uri to a file
        // and deleting it.
        initPermissions()
        mViewModel.mUploadImg.observe(this@DoctorSignAgreementActivity) {
            parseState(it, { res ->
                signatureUrl = res
                try {
                    // The uploaded signature image is no longer needed locally
                    signatureUri?.let {
                        // Resolves the Uri to a filesystem path and deletes the file there if it
                        // exists.
                        val deletePic = File(UriToPath.getPath(this, it))
                        if (deletePic.exists()) {
                            deletePic.delete()
                        }
                        // On API 30 (Android R) and above, the image is also deleted through the
                        // content resolver and observers are notified, so its media entry goes
                        // away too.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            applicationContext.contentResolver.delete(
                                it,
                                null,
                                null
                            )
                            applicationContext.contentResolver.notifyChange(
                                it,
                                null
                            )
                        }
                    }
                } catch (e: Exception) {
                    // Cleanup failures are only logged; signatureUrl is already set, so submission
                    // still proceeds.
                    e.printStackTrace()
                }
            }, {
                toastyError(it.errorMsg)
            })
        }
        // On success: confirmation toast, open the history screen, broadcast the event, then close
        // this screen.
        mViewModel.mAddSignAgreement.observe(this@DoctorSignAgreementActivity) {
            parseState(it, {
                toastySuccess("签约申请提交成功")
                startActivity<DoctorSignAgreementHistoryActivity>()
                // Listeners subscribed to the "doctor_sign_agreement_success" channel receive
                // true.
                LiveEventBus
                    .get("doctor_sign_agreement_success", Boolean::class.javaObjectType)
                    .post(true)
                KtxActivityManger.finishCurrentActivity()
            }, {
                toastyError(it.errorMsg)
            })
        }
        // The userId comes from the "NotSaveSpKey" preference store; commit reads the same key for
        // the request's userId.
        mViewModel.getByUserId(getSpValue("NotSaveSpKey", "userId", ""))
        mViewModel.mUserInfo.observe(this@DoctorSignAgreementActivity) {
            // Pre-fills editable fields; checkInput and commit read whatever the fields hold at
            // submit time, not these values.
            parseState(it, {
                findViewById<AppCompatEditText>(R.id.sign_agreement_id_card_et).setText(
                    it.cardId
                )
                findViewById<AppCompatEditText>(R.id.sign_agreement_name_et).setText(
                    it.userName
                )
                findViewById<AppCompatEditText>(R.id.sign_agreement_phone_et).setText(
                    it.phone
                )
            }, {
                toastyError(it.errorMsg)
            })
        }
    }

    override fun onViewClick() {
        // One handler covers all listed views and dispatches on the clicked view's id.
        setOnclickNoRepeat(
            findViewById<ImageView>(R.id.back),
            findViewById<BLTextView>(R.id.sign_btn),
            findViewById<LinearLayout>(R.id.family_member_select_layout),
            findViewById<BLLinearLayout>(R.id.signature_layout),
            findViewById<AppCompatTextView>(R.id.pbh),
            findViewById<AppCompatTextView>(R.id.md),
            findViewById<AppCompatTextView>(R.id.cbPoor),
            findViewById<AppCompatTextView>(R.id.sa),
            findViewById<TextView>(R.id.checkbox_tv)
        ) {
            when (it.id) {
                R.id.signature_layout -> {
                    ActivityMessenger.startActivityForResult<SignatureActivity>(this) { result ->
                        val uri = result?.getParcelableExtra<Uri>("signature_uri")

                        // A missing Uri or one with an empty path aborts; the previous signature
                        // state is left as it was.
                        if (uri == null || uri.path.isNullOrEmpty()) {
                            toastyError("签名图片获取错误，请重新签名")
                        } else {
                            Glide
                                .with(this)
                                .load(uri)
                                .into(findViewById<ImageView>(R.id.signature_view))

                            val path = UriToPath.getPath(this, uri)
                            val file = File(path)
                            // Clearing signatureUrl here keeps a URL from an earlier signature
                            // from being submitted alongside this new one.
                            signatureUri = uri
                            signatureUrl = null
                            // Sent as a multipart part named "file" carrying the file's own name.
                            val requestBody =
                                RequestBody.create(MediaType.parse("multipart/form-data"), file)
                            mViewModel.uploadImg(
                                MultipartBody.Part.createFormData(
                                    "file",
                                    file.name,
                                    requestBody
                                )
                            )
                        }
                    }
                }
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }
                R.id.family_member_select_layout -> {
                    // If the result carries no list, the previous selection stays; otherwise it is
                    // replaced.
                    ActivityMessenger.startActivityForResult<MedicalFamilyMemberSelectActivity>(this) { result ->
                        result?.getParcelableArrayListExtra<FamilyMemberEntity.FamilyMemberEntityItem>(
                            "family_member_list"
                        )?.let { familyMemberList ->
                            val familyMemberSelectTv =
                                findViewById<AppCompatTextView>(R.id.family_member_select_tv)
                            relationList.clear()
                            familyMemberSelectTv.text = ""
                            // Names are joined with two trailing spaces each, e.g. members A and B
                            // display as "A  B  ".
                            familyMemberList.forEach { member ->
                                familyMemberSelectTv.text =
                                    familyMemberSelectTv.text.toString() + member.name + "  "
                                relationList.add(member)
                            }
                        }
                    }
                }
                // commit runs only when checkInput returns an empty message.
                R.id.sign_btn -> {
                    val message = checkInput()
                    if (message.isNotEmpty()) {
                        toast(message)
                    } else {
                        commit()
                    }
                }
                // Opens the agreement text in the information detail screen with a fixed title.
                R.id.checkbox_tv -> {
                    startActivity<HealthInformationDetailActivity>("url" to "http://agreement.example/medical.html#/agreementMobile" ,"title" to "签约协议")
                }
                // The four yes/no fields share one picker; commit later converts their text to 1
                // or 0.
                R.id.pbh -> {
                    chooseType(findViewById<AppCompatTextView>(R.id.pbh))
                }
                R.id.md -> {
                    chooseType(findViewById<AppCompatTextView>(R.id.md))
                }
                R.id.sa -> {
                    chooseType(findViewById<AppCompatTextView>(R.id.sa))
                }
                R.id.cbPoor -> {
                    chooseType(findViewById<AppCompatTextView>(R.id.cbPoor))
                }
                else -> {}
            }
        }
    }

    /**
     * Returns the message for the first failed check in this order, or an empty string when all
     * pass; the order decides which message is shown when several fields are wrong.
     */
    fun checkInput(): String {
        if (findViewById<AppCompatEditText>(R.id.sign_agreement_name_et).text.isNullOrBlank()) {
            return "请输入签约人姓名"
        }
        if (findViewById<AppCompatEditText>(R.id.sign_agreement_id_card_et).text.isNullOrBlank()) {
            return "请输入签约人身份证号"
        }
        if (findViewById<AppCompatEditText>(R.id.sign_agreement_phone_et).text.isNullOrBlank()) {
            return "请输入签约人电话"
        }
        if (!findViewById<AppCompatEditText>(R.id.sign_agreement_phone_et).text.toString().isPhone()) {
            return "请输入正确的电话号码"
        }
        // Only blankness is checked here; commit parses this text with toInt.
        if (findViewById<AppCompatEditText>(R.id.family_member_count_et).text.isNullOrBlank()) {
            return "请输入户成员数"
        }
        if (!findViewById<CheckBox>(R.id.checkbox).isChecked) {
            return "需要同意签约协议才能进行签约"
        }
        // Non-null only after the latest signature's upload has succeeded.
        if (signatureUrl.isNullOrBlank()) {
            return "请进行电子签名"
        }
        if (projectIds.isNullOrEmpty()) {
            return "签约套餐包信息异常,无法签约,请返回后重试"
        }
        return ""
    }

    /**
     * Shows a full-width bottom dialog with a two-entry wheel; "sure" writes the selected entry
     * into tv, "cancel" leaves tv unchanged.
     */
    fun chooseType(tv: TextView) {
        mDialog = AlertDialog.Builder(this)
            .setContentView(R.layout.dialog_pet_layout)
            .setOnClickListener(R.id.dialog_cancel, object : View.OnClickListener {
                override fun onClick(view: View) {
                    mDialog?.dismiss()
                }
            }
            )
            .setOnClickListener(R.id.dialog_sure, object : View.OnClickListener {
                override fun onClick(view: View) {
                    // getItem with the wheel's currentIndex yields the entry under the selector,
                    // either "是" or "否".
                    tv.text = mDialog!!.findViewById<Wheel3DView>(R.id.mv_pet)
                        .getItem(mDialog!!.findViewById<Wheel3DView>(R.id.mv_pet).currentIndex)
                    mDialog?.dismiss()
                }
            }
            )
            .fullWidth().formBottom(true).show()

        // Entries are set on the dialog held in mDialog after show(), with "是" at index 0 and "否"
        // at index 1.
        mDialog!!.findViewById<Wheel3DView>(R.id.mv_pet).setEntries(mutableListOf("是", "否"))
    }

    /**
     * Serialized under the "protocol" key; every field defaults to 0, which is what blank optional
     * counts and non-"是" flags become.
     */
    data class Protocol(
        var aged: Int = 0,
        var bmembers: Int = 0,
        var cbPoor: Int = 0,
        var chd: Int = 0,
        var dm: Int = 0,
        var htn: Int = 0,
        var maternal: Int = 0,
        var md: Int = 0,
        var pbh: Int = 0,
        var sa: Int = 0,
        var tb: Int = 0
    )

    /**
     * Must only be called after checkInput returned an empty string, since the family count parse
     * and the !! uses below depend on its checks.
     */
    fun commit() {
        val map = HashMap<String, Any?>()
        val protocol = Protocol()
        protocol.apply {
            bmembers =
                findViewById<AppCompatEditText>(R.id.family_member_count_et).text.toString().toInt()
            // Exact text "是" gives 1; anything else, including a field never changed through the
            // picker, gives 0.
            cbPoor = if (findViewById<AppCompatTextView>(R.id.cbPoor).text == "是") 1 else 0
            md = if (findViewById<AppCompatTextView>(R.id.md).text == "是") 1 else 0
            pbh = if (findViewById<AppCompatTextView>(R.id.pbh).text == "是") 1 else 0
            sa = if (findViewById<AppCompatTextView>(R.id.sa).text == "是") 1 else 0
            // Optional counts: blank gives 0, otherwise the parsed number, e.g. "2" gives 2.
            aged =
                if (findViewById<AppCompatEditText>(R.id.aged).text.isNullOrBlank()) 0 else findViewById<AppCompatEditText>(
                    R.id.aged
                ).text.toString().toInt()
            chd =
                if (findViewById<AppCompatEditText>(R.id.chd).text.isNullOrBlank()) 0 else findViewById<AppCompatEditText>(
                    R.id.chd
                ).text.toString().toInt()
            dm =
                if (findViewById<AppCompatEditText>(R.id.dm).text.isNullOrBlank()) 0 else findViewById<AppCompatEditText>(
                    R.id.dm
                ).text.toString().toInt()
            htn =
                if (findViewById<AppCompatEditText>(R.id.htn).text.isNullOrBlank()) 0 else findViewById<AppCompatEditText>(
                    R.id.htn
                ).text.toString().toInt()
            maternal =
                if (findViewById<AppCompatEditText>(R.id.maternal).text.isNullOrBlank()) 0 else findViewById<AppCompatEditText>(
                    R.id.maternal
                ).text.toString().toInt()
            tb =
                if (findViewById<AppCompatEditText>(R.id.tb).text.isNullOrBlank()) 0 else findViewById<AppCompatEditText>(
                    R.id.tb
                ).text.toString().toInt()
        }
        /**
         * Map keys become the JSON field names of the request.
         */
        map["protocol"] = protocol
        map["teamId"] = teamId
        map["userId"] = getSpValue("NotSaveSpKey", "userId", "")
        map["signCardId"] = findViewById<AppCompatEditText>(R.id.sign_agreement_id_card_et).text.toString()
        map["signImgUrl"] = signatureUrl!!
        map["signPhone"] = findViewById<AppCompatEditText>(R.id.sign_agreement_phone_et).text.toString()
        map["signUserName"] = findViewById<AppCompatEditText>(R.id.sign_agreement_name_et).text.toString()
        /**
         * Empty when no family member was selected.
         */
        map["usersParams"] = relationList
        map["projectId"] = projectIds!!

        /**
         * The map is serialized with toJson and posted with a UTF-8 JSON content type.
         */
        mViewModel.addSignAgreement(
            RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"),
                map.toJson()
            )
        )
    }


    private fun initPermissions() {
        val permissions = arrayListOf<String>()
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        PermissionX.init(this)
            .permissions(permissions)
            //权限申请前置说明
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList, beforeRequest ->
                scope.showRequestReasonDialog(
                    deniedList, getAppName() + "需要以下权限才能保证正常使用", "允许", "不允许"
                )
            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(
                    deniedList,
                    "部分权限申请失败,请在设置中允许以下权限", "允许", "不允许"
                )
            }
            .request { allGranted, grantedList, deniedList ->
                if (!allGranted) {
                    // Denial only warns; the screen stays usable, though resolving or deleting the
                    // signature file may then fail.
                    toastyWarning("部分权限申请失败,可能会导致部分功能使用异常")
                }
            }
    }
}
