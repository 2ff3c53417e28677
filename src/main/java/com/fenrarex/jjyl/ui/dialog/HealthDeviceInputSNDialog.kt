/*
 * Bottom-anchored dialog that collects a device serial number and the relative it binds to, then
 * returns that relative through customCallback with code 1. newInstance puts the make, model,
 * optional serial and relative into the arguments, and initView reads them back to fill the
 * labels. When the relative's userId is "-1", the bind-user label opens RelativeSelectActivity and
 * keeps the relative it returns. Otherwise the passed relative is fixed. Confirm requires a
 * non-blank serial and a chosen relative before it copies the serial onto that relative.
 */
package com.fenrarex.jjyl.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.torsavik.comment.ext.view.clickNoRepeat
import com.noober.background.view.BLEditText
import com.noober.background.view.BLTextView
import com.bellatix.activitymessenger.ActivityMessenger
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.relatives.RelativesInfoEntity
import com.fenrarex.jjyl.ui.relatives.RelativeSelectActivity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastyInfo

/**
 * SN输入弹窗
 */
class HealthDeviceInputSNDialog : BaseDialogFragment() {

    /**
     * Relative handed back on confirm; it is set from the arguments or from the selection result,
     * and confirm refuses while it is still null.
     */
    var selectRelative: RelativesInfoEntity? = null


    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun isCancelable(): Boolean {
        return true
    }

    override fun layoutId(): Int = R.layout.fragment_dialog_health_device_input_sn

    override fun initData() {

    }

    /**
     * Read lazily because the arguments exist only after newInstance attaches them; null leaves
     * the input empty and the default title in place.
     */
    private val sn: String? by lazy { requireArguments().getString("sn_number") }
    private val relativeInfo: RelativesInfoEntity? by lazy {
        requireArguments().getParcelable("relativeInfo")
    }

    companion object {
        /**
         * sn defaults to null, so callers without a known serial get an empty input field.
         */
        fun newInstance(
            entity: RelativesInfoEntity,
            deviceMake: String?,
            deviceModel: String?,
            sn: String? = null
        ): HealthDeviceInputSNDialog {
            val bundle = Bundle()
            bundle.putString("device_make", deviceMake)
            bundle.putString("device_model", deviceModel)
            bundle.putString("sn_number", sn)
            bundle.putParcelable("relativeInfo", entity)
            val dialog = HealthDeviceInputSNDialog()
            dialog.arguments = bundle
            return dialog
        }

    }

    override fun initView() {
        val relativeEntity = relativeInfo
        // Without a relative argument the dialog shows an error and closes before any listener is
        // attached.
        if (relativeEntity == null) {
            requireContext().toastyError("数据异常")
            dismiss()
            return
        }
        requireView().findViewById<TextView>(R.id.cancel_btn).setOnClickListener {
            dismiss()
        }
        // "-1" is the case where no relative is bound yet, so the user must pick one.
        if (relativeInfo!!.userId == "-1") {
            requireView().findViewById<BLTextView>(R.id.bind_user_tv).clickNoRepeat {
                // Passes "type" to 1 and reads the pick back under "selected_relative"; a null
                // result intent is ignored without a message.
                ActivityMessenger.startActivityForResult<RelativeSelectActivity>(
                    this@HealthDeviceInputSNDialog,
                    "type" to 1
                ) { result ->
                    result?.let { data ->
                        val newRelative = data.getParcelableExtra<RelativesInfoEntity>("selected_relative")
                        if (newRelative == null) {
                            requireContext().toastyError("数据异常")
                        } else {
                            selectRelative = newRelative
                            val v = requireView().findViewById<BLTextView>(R.id.bind_user_tv)
                            v.text = selectRelative!!.nickName
                        }
                    }
                }
            }
        } else {
            // A bound relative is used as is, and the label is made inert.
            selectRelative = relativeEntity
            val v = requireView().findViewById<BLTextView>(R.id.bind_user_tv)
            v.text = relativeInfo!!.nickName
            v.isClickable = false
            // 不可点击时移除图标
            v.setCompoundDrawables(null, null, null, null)
        }
        requireView().findViewById<BLTextView>(R.id.device_make_tv).text =
            requireArguments().getString("device_make")
        requireView().findViewById<BLTextView>(R.id.device_model_tv).text =
            requireArguments().getString("device_model")
        requireView().findViewById<TextView>(R.id.sure_btn).setOnClickListener {
            // This local shadows the sn property and is read fresh from the field at click time.
            val sn = requireView().findViewById<BLEditText>(R.id.sn_input_et).text
            if (sn.isNullOrBlank()) {
                requireContext().toastyInfo("请输入SN号码")
                return@setOnClickListener
            }
            if (selectRelative == null) {
                requireContext().toastyInfo("请选择绑定人")
                return@setOnClickListener
            }
            dismiss()
            // The callback runs after dismiss, and apply writes sn into the selectRelative object
            // itself, so the caller receives that same mutated entity.
            customCallback?.callback(1, selectRelative?.apply {
                this.sn = requireView().findViewById<BLEditText>(R.id.sn_input_et).text.toString()
            })
        }
        // Uses the argument serial, not the click-time local, so a prefilled serial only changes
        // the title and seeds the input.
        if (sn != null) {
            requireView().findViewById<TextView>(R.id.title_tv).text = "请确认SN号是否正确"
            requireView().findViewById<BLEditText>(R.id.sn_input_et).setText(sn)
        }
    }
}
