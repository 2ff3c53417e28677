/*
 * Loads a user profile by id: the signed-in user, or, when a "userId" extra is given, that person
 * in read-only mode. A failed load marks the profile as new, so saving calls
 * LoginAndRegisterViewModel's add instead of MineViewModel's update. Both save paths end in
 * saved(), which posts "changeSuccess" on LiveEventBus and closes the screen. The picked head
 * image and activity intensity are held in fields until save.
 */
package com.fenrarex.jjyl.ui.mine

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.isCardId
import com.torsavik.comment.ext.util.isPhone
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.state.ResultState
import com.jeremyliao.liveeventbus.LiveEventBus
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.SdkVersionUtils
import com.bellatix.activitymessenger.ActivityMessenger
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.BaseTool
import com.fenrarex.jjyl.util.GlideEngine
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.util.toastyWarning
import com.fenrarex.jjyl.viewmodel.LoginAndRegisterViewModel
import com.fenrarex.jjyl.viewmodel.MineViewModel
import kotlinx.android.synthetic.main.activity_personal_info.*
import okhttp3.MultipartBody

/**
 * 个人信息. 传入 "userId" 时只查看该亲友的信息; 服务端查不到资料时保存走新增接口。
 */
class PersonalInfoActivity : BaseActivity<MineViewModel>() {
    /**
     * Non-null means read-only. initView hides the save button and disables the three text fields,
     * and the click handler stops after the back check.
     */
    private val otherUserId by lazy { intent.getStringExtra("userId") }
    /**
     * A second view model scoped to this activity, used only for the add call when isNew is set.
     */
    private val addModel by lazy { ViewModelProvider(this)[LoginAndRegisterViewModel::class.java] }
    /**
     * Set only when the profile load fails.
     */
    private var isNew = false
    private var intensityId: String? = null
    /**
     * Local path of a newly picked picture. Null means no new picture, and an empty form part is
     * sent instead.
     */
    private var headPath: String? = null

    override fun layoutId(): Int = R.layout.activity_personal_info

    override fun initView(savedInstanceState: Bundle?) {
        if (otherUserId != null) {
            save_btn.gone()
            arrayOf(name_et, urgent_phone_et, card_id_et).forEach { it.isEnabled = false }
        }
    }

    override fun initData() {
        mViewModel.getByUserId(otherUserId ?: getSpValue("NotSaveSpKey", "userId", ""))
    }

    override fun createObserver() {
        mViewModel.mUserInfoViewModel.observe(this) {
            parseState(it, { info ->
                if (info == null) return@parseState
                name_et.setText(info.userName)
                phone_tv.text = info.phone
                urgent_phone_et.setText(info.urgentPhone)
                card_id_et.setText(info.cardId)
                intensityId = info.intensityId
                intensity_tv.text = info.activeContent
                // Falls back to the bundled default head image when the url is null or empty.
                Glide.with(this).load(if (info.headImage.isNullOrEmpty()) R.mipmap.default_head_img else info.headImage).into(head_pic)
            }, { error ->
                isNew = true
                toastyError(error.errorMsg)
            })
        }
        // Update and add both deliver ResultState<String?>, so one handler serves both.
        mViewModel.mMineViewModel.observe(this) { saved(it) }
        addModel.mAddUserInfo.observe(this) { saved(it) }
    }

    private fun saved(state: ResultState<String?>) {
        parseState(state, {
            toastySuccess("保存成功")
            // Boolean::class.javaObjectType gives the boxed java.lang.Boolean type the bus channel
            // is declared with. The post happens before the screen closes.
            LiveEventBus.get("changeSuccess", Boolean::class.javaObjectType).post(true)
            KtxActivityManger.finishCurrentActivity()
        }, { toastyError(it.errorMsg) })
    }

    override fun onViewClick() {
        setOnclickNoRepeat(back, head_pic, intensity_tv, save_btn) {
            if (it.id == R.id.back) KtxActivityManger.finishCurrentActivity()
            // In read-only mode only back has any effect.
            if (otherUserId != null) return@setOnclickNoRepeat
            when (it.id) {
                R.id.head_pic -> pickHead()
                // The current intensityId is passed along. A null result, meaning nothing was
                // chosen, keeps the old id and text.
                R.id.intensity_tv -> ActivityMessenger.startActivityForResult<SelectActivityIntensityActivity>(
                    this, "intensityId" to intensityId
                ) { result ->
                    if (result != null) {
                        intensityId = result.getStringExtra("intensityId")
                        intensity_tv.text = result.getStringExtra("activeContent")
                    }
                }
                R.id.save_btn -> save()
            }
        }
    }

    private fun pickHead() {
        // Allows one image only, compressed at quality 20, with minimumCompressSize set to 200.
        PictureSelector.create(this).openGallery(PictureMimeType.ofImage()).maxSelectNum(1)
            .isCompress(true).compressQuality(20).minimumCompressSize(200)
            .imageEngine(GlideEngine()).isAndroidQTransform(true)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>) {
                    if (result.isEmpty()) return
                    // On Android Q and later the androidQToPath copy is used, which
                    // isAndroidQTransform(true) asks for. Earlier versions use compressPath.
                    headPath = if (SdkVersionUtils.checkedAndroid_Q()) result[0].androidQToPath else result[0].compressPath
                    Glide.with(this@PersonalInfoActivity).load(headPath).into(head_pic)
                }

                override fun onCancel() {
                }
            })
    }

    private fun save() {
        val name = name_et.text.toString().trim()
        val urgentPhone = urgent_phone_et.text.toString().trim()
        val cardId = card_id_et.text.toString().trim()
        // Checks stop at the first failure. A name is required. The urgent phone and card id are
        // optional but must validate when filled: an empty phone passes, while "123" shows the
        // warning.
        when {
            name.isEmpty() -> toastyWarning("请输入姓名")
            urgentPhone.isNotEmpty() && !urgentPhone.isPhone() -> toastyWarning("请输入正确的紧急联系人手机号")
            cardId.isNotEmpty() && !cardId.isCardId() -> toastyWarning("请输入正确的身份证号")
            else -> {
                val map = hashMapOf<String, Any>(
                    "userId" to getSpValue("NotSaveSpKey", "userId", ""),
                    "userName" to name, "urgentPhone" to urgentPhone, "cardId" to cardId
                )
                // Added only when known, so the key is left out rather than sent as null.
                intensityId?.let { map["intensityId"] = it }
                // Without a new picture, an empty form part is built so add and update always
                // receive a part.
                val file = headPath?.let { BaseTool.filesToMultipartBodyPart(it) }
                    ?: MultipartBody.Part.createFormData("", "")
                if (isNew) addModel.addUserInfo(map, file) else mViewModel.updateUserInfo(map, file)
            }
        }
    }
}
