/*
 * Binds a health device to a relative by serial number (SN). Launch extras are read lazily, and
 * initData closes the screen when mdId is 0 or relativeInfo is missing. The user either types the
 * SN in HealthDeviceInputSNDialog or scans a code with ScanActivity, and the scan result prefills
 * the same dialog. The dialog's callback returns a RelativesInfoEntity whose sn and userId go to
 * bindDevice. When the view model reports success on mBindHealthDevice, that userId is posted on
 * the "bind_device_success" bus and the activity finishes.
 */
package com.fenrarex.jjyl.ui.device

import android.os.Bundle
import android.widget.ImageView
import androidx.cardview.widget.CardView
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.jeremyliao.liveeventbus.LiveEventBus
import com.king.zxing.CameraScan
import com.bellatix.activitymessenger.ActivityMessenger
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.relatives.RelativesInfoEntity
import com.fenrarex.jjyl.ui.dialog.HealthDeviceInputSNDialog
import com.fenrarex.jjyl.ui.mine.ScanActivity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.viewmodel.DeviceViewModel

/**
 *绑定设备界面Activity
 */
class BindDeviceActivity : BaseActivity<DeviceViewModel>() {

    /**
     * Falls back to 0 when the extra is absent, and initData treats 0 as invalid.
     */
    private val mdId by lazy { intent.getIntExtra("mdId",0) }

    private val relativeInfo by lazy { intent.getParcelableExtra<RelativesInfoEntity>("relativeInfo") }

    private val deviceMake by lazy { intent.getStringExtra("deviceMake") }

    private val deviceModel by lazy { intent.getStringExtra("deviceModel") }

    /**
     * Holds the userId of the latest bind request so the success observer can broadcast it.
     */
    var selectUserId = ""

    override fun initData() {
        // The click handlers below use relativeInfo!!, so a null value is caught here first.
        if (mdId == 0 || relativeInfo == null ) {
            toastyError("数据异常,无法使用该功能")
            KtxActivityManger.finishCurrentActivity()
        }
    }

    override fun createObserver() {
        super.createObserver()
        // On success this shows a toast, posts selectUserId and closes the screen; on error it
        // shows the server's errorMsg.
        mViewModel.mBindHealthDevice.observe(this){
            parseState(this@BindDeviceActivity,it,
                onSuccess = {
                    toastySuccess("绑定成功")
                    LiveEventBus.get("bind_device_success", String::class.java).post(selectUserId)
                    KtxActivityManger.finishCurrentActivity()
                },
                onError = {
                    toastyError(it.errorMsg)
                },
            )
        }
    }

    private fun bindDevice(sn:String,userId:String){
        // Set before the request, because the success observer posts whatever value is stored here
        // when the result arrives.
        selectUserId = userId
        mViewModel.bindHealthDevice(sn,mdId,userId)
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun onViewClick() {
        setOnclickNoRepeat(
            findViewById<ImageView>(com.fenrarex.jjyl.R.id.back),
            findViewById<CardView>(com.fenrarex.jjyl.R.id.scan_sn_number_btn),
            findViewById<CardView>(com.fenrarex.jjyl.R.id.input_sn_number_btn)
        ){
            when(it.id) {
                com.fenrarex.jjyl.R.id.back -> KtxActivityManger.finishCurrentActivity()
                //输入SN点击
                com.fenrarex.jjyl.R.id.input_sn_number_btn -> {
                    // The dialog opens with no prefilled SN. The first callback argument is
                    // ignored, and the second must be a RelativesInfoEntity or the cast below
                    // throws.
                    HealthDeviceInputSNDialog.newInstance(relativeInfo!!,deviceMake,deviceModel).setCustomCallback{ s, any ->
                        if (any == null) {
                            toastyError("数据异常,无法绑定")
                        }else{
                            any as RelativesInfoEntity
                            // A bind is only sent when both sn and userId are non-blank. For
                            // example, a blank userId shows the error toast instead.
                            if (any.sn.isNotBlank() && any.userId.isNotBlank()) {
                                bindDevice(any.sn,any.userId)
                            }else{
                                toastyError("数据异常,无法绑定")
                            }

                        }
                    }.show(supportFragmentManager,"")
                }
                //扫码获取SN点击
                com.fenrarex.jjyl.R.id.scan_sn_number_btn -> {
                    // If the scan result is null or lacks SCAN_RESULT, no dialog opens. Otherwise
                    // the scanned code prefills the dialog.
                    ActivityMessenger.startActivityForResult<ScanActivity>(this){result->
                        result?.getStringExtra(CameraScan.SCAN_RESULT)?.let { code->
                            HealthDeviceInputSNDialog.newInstance(relativeInfo!!,deviceMake,deviceModel,code).setCustomCallback{ _, any->
                                if (any == null) {
                                    toastyError("数据异常,无法绑定")
                                }else{
                                    any as RelativesInfoEntity
                                    // Applies the same non-blank check as the manual-entry path
                                    // before binding.
                                    if (any.sn.isNotBlank() && any.userId.isNotBlank()) {
                                        bindDevice(any.sn,any.userId)
                                    }else{
                                        toastyError("数据异常,无法绑定")
                                    }

                                }
                            }.showAllowingStateLoss(supportFragmentManager,"")
                        }
                    }
                }
            }
        }
    }

    override fun layoutId(): Int = com.fenrarex.jjyl.R.layout.activity_bind_device
}
