/*
 * Shows the health-check service screen, checks whether the stored user may use it, and routes the
 * user onward. At start it asks the view model for a background image and for the signing state of
 * the stored user id, then reacts to each LiveData result through parseState. A signing result
 * other than 1 opens a two-button dialog, and a failed lookup opens a one-button dialog that
 * closes the screen. Three buttons go back, to reservation or to reservation history, and a
 * reservation-success bus event finishes the screen.
 */
package com.fenrarex.jjyl.ui.medical

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.util.toast
import com.jeremyliao.liveeventbus.LiveEventBus
import com.noober.background.view.BLTextView
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.ui.dialog.ConfirmDialog
import com.fenrarex.jjyl.ui.dialog.NoLeakDialogFragment
import com.fenrarex.jjyl.viewmodel.MedicalCareViewModel

class HealthCheckServiceActivity : BaseActivity<MedicalCareViewModel>() {
    override fun layoutId(): Int {
        return R.layout.activity_health_check_service
    }

    override fun initView(savedInstanceState: Bundle?) {
    }


    override fun initData() {
        mViewModel.getImgByType(1)
        // On success the loaded value goes to Glide for the bg image; on failure only a toast with
        // the error message appears.
        mViewModel.mImgType.observe(this) {
            parseState(
                it, {
                    Glide.with(this).load(it)
                        .into(findViewById<ImageView>(R.id.bg))
                }, {
                    toast(it.errorMsg)
                }
            )

        }
        // The user id is read from the "NotSaveSpKey" preference store, with an empty string as
        // the fallback.
        mViewModel.checkSign(getSpValue("NotSaveSpKey", "userId", ""))
        mViewModel.mCheckSign.observe(this) {
            parseState(it, {
                // Only a value of exactly 1 lets the screen stay open without a dialog; for
                // example 0 opens the dialog.
                if (it != 1) {
                    ConfirmDialog.newInstance(
                        "温馨提醒",
                        "您尚未签约,无法使用体检服务",
                        "返回",
                        "去签约"
                    ).setCustomCallback(object : NoLeakDialogFragment.CustomCallback {
                        override fun callback(code: Int, obj: Any?) {
                            // Code 1 only closes the screen, code 2 closes it and then opens
                            // DoctorServiceActivity, and any other code does nothing.
                            when (code) {
                                1 -> KtxActivityManger.finishCurrentActivity()
                                2 -> {
                                    KtxActivityManger.finishCurrentActivity()
                                    startActivity(
                                        Intent(this@HealthCheckServiceActivity, DoctorServiceActivity::class.java).putExtras()
                                    )
                                }

                            }
                        }
                    }).show(supportFragmentManager, "")
                }
            }, {
                ConfirmDialog.newInstance(
                    "温馨提醒",
                    "获取签约信息异常：${it.errorMsg},您无法使用体检服务",
                    "",
                    "知道了",
                    true
                ).setCustomCallback(object : NoLeakDialogFragment.CustomCallback {
                    override fun callback(code: Int, obj: Any?) {
                        // Every callback code closes the screen.
                        KtxActivityManger.finishCurrentActivity()
                    }
                }).show(supportFragmentManager, "")
            })
        }
        // Finishes this screen once a reservation reports success, so the user does not return
        // here afterwards.
        LiveEventBus.get("health_check_reserve_success", Boolean::class.java).observe(this, Observer {
            finish()
        })
    }

    override fun onViewClick() {
        // A single handler serves all three views and branches on the clicked view's id.
        setOnclickNoRepeat(findViewById<ImageView>(R.id.back), findViewById<BLTextView>(R.id.reserve_btn), findViewById<TextView>(R.id.reserve_history_iv)) {
            when (it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }

                R.id.reserve_btn -> {
                    startActivity(Intent(this, HealthCheckReserveActivity::class.java).putExtras())
                }

                R.id.reserve_history_iv -> {
                    startActivity(Intent(this, HealthCheckReserveHistoryActivity::class.java).putExtras())
                }

            }
        }

    }
}
