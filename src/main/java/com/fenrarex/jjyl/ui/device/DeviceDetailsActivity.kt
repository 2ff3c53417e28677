/*
 * Shows one bound device's details: the serial, name, type and id come from the launching intent,
 * `initData` asks the view model for the device's detail, and the observer fills in the picture,
 * battery line and alert list when it arrives. `initView` must attach the adapter before data is
 * set on it. The observer also stores the picture URL and model, which the settings button
 * forwards along with the intent values. When the settings screen returns a non-null result, this
 * screen closes too.
 */
package com.fenrarex.jjyl.ui.device

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.bellatix.activitymessenger.ActivityMessenger
import com.bellatix.activitymessenger.finish
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.NBDeviceInfoEntity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.DeviceViewModel

class DeviceDetailsActivity : BaseActivity<DeviceViewModel>() {
    override fun layoutId() = R.layout.activity_register_dev_listener

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.device_name).text = deviceName
        findViewById<TextView>(R.id.name).text = deviceName
        findViewById<RecyclerView>(R.id.rv).run {
            layoutManager = LinearLayoutManager(this@DeviceDetailsActivity)
            adapter = mAlertInfoAdapter
        }

    }

    override fun onViewClick() {
        setOnclickNoRepeat(
            findViewById(R.id.back),
            findViewById(R.id.setting),
        ) {
            when (it.id) {
                com.king.zxing.R.id.back -> KtxActivityManger.finishCurrentActivity()
                R.id.setting -> {
                    // Open the settings screen and close this one once it returns a result
                    ActivityMessenger.startActivityForResult(
                        this,
                        Intent(this, DeviceSettingActivity::class.java).putExtras(
                            "deviceSn" to deviceSn,
                            "id" to id,
                            "deviceName" to deviceName,
                            "deviceIcon" to deviceIcon,
                            "deviceModel" to deviceModel
                        )
                    ) {
                        // Only a non-null result closes this screen, and it passes an empty Intent
                        // as its own result so the screen that opened it also gets a result.
                        if (null != it) {
                            finish(Intent())
                        }
                    }
                }
            }
        }


    }

    /**
     * Both start empty and are filled only by the success branch of the observer, so opening
     * settings before the detail loads forwards empty strings.
     */
    var deviceIcon = ""
    var deviceModel = ""
    /**
     * Read once from the intent; it is null when the extra is missing, which `initData` checks
     * before making any request.
     */
    val deviceSn: String? by lazy { intent.getStringExtra("deviceSn") }
    val deviceName by lazy {
        intent.getStringExtra("deviceName")
    }

    /**
     * Defaults to 0 when the extra is absent and is only used as the second argument of the detail
     * request.
     */
    private val type: Int by lazy {
        intent.getIntExtra("type", 0)
    }
    /**
     * Defaults to 0 when absent and is only forwarded to the settings screen.
     */
    val id: Int by lazy {
        intent.getIntExtra("id", 0)
    }

    /**
     * Lazy, so the instance attached in `initView` is the same one the observer refills later.
     */
    val mAlertInfoAdapter: AlertInfoAdapter by lazy {
        AlertInfoAdapter()
    }

    /**
     * Each row shows one alert's time and content.
     */
    class AlertInfoAdapter(layoutResId: Int = R.layout.item_alert_info_layout) :
        BaseQuickAdapter<NBDeviceInfoEntity.AlertTime, BaseViewHolder>(layoutResId), LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: NBDeviceInfoEntity.AlertTime) {
            holder.setText(com.sdk.cp.R.id.time, item.time)
                .setText(com.king.zxing.R.id.content, item.content)
        }

    }

    override fun initData() {
        // With a null or empty serial, an error toast appears and no request is made, so the
        // observer never fires and only the name is shown.
        if (deviceSn.isNullOrEmpty()) {
            toastyError("设备信息异常,无法查看设备详情")
        } else {
            mViewModel.getBoundDeviceDetail(deviceSn!!, type)
        }

    }

    override fun createObserver() {
        super.createObserver()
        mViewModel.mBoundDeviceDetail.observe(this) {
            // `parseState` routes a success to the first lambda and a failure to the second, which
            // shows the error message.
            parseState(it, {
                Glide.with(this).load(it.url).into(findViewById<ImageView>(R.id.device_pic))
                deviceIcon = it.url
                deviceModel = it.deviceModel
                // Zero is treated the same as missing: bat 0 hides the line, while bat 57 shows it
                // with 57%.
                if (it.bat != null && it.bat != 0) {
                    findViewById<TextView>(R.id.power).visible()
                    findViewById<TextView>(R.id.power).text = "设备电量：${it.bat}%"

                } else {
                    findViewById<TextView>(R.id.power).gone()
                }
                // `setList` replaces the whole list with the alerts from this result rather than
                // adding to the rows already shown.
                mAlertInfoAdapter.setList(it.alertTime)
            }, {
                toastyError(it.errorMsg)
            })
        }

    }
}
