/*
 * Shows two hotline numbers loaded through MineViewModel and lets the user call either one after a
 * confirmation dialog. initData asks the view model for the hotlines, and createObserver stores a
 * successful result in lines and writes both numbers into text views, or toasts the error message.
 * Each call button reads its number from lines, opens CarelineCallConfirmDialog, and on
 * confirmation tries a direct ACTION_CALL, falling back to ACTION_DIAL when that throws
 * SecurityException. Until a successful result arrives, lines is null and a call button only shows
 * an error toast.
 */
package com.fenrarex.jjyl.ui.mine

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.noober.background.view.BLTextView
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.ui.dialog.CarelineCallConfirmDialog
import com.fenrarex.jjyl.ui.dialog.NoLeakDialogFragment
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.MineViewModel

class ServiceCareLineActivity : BaseActivity<MineViewModel>() {


    override fun layoutId() = R.layout.activity_service_careline
    /**
     * Null until the observer receives a successful result; both call branches treat null the same
     * as a blank number.
     */
    private var lines: ServiceHotlines? = null
    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun onViewClick() {
        // All three views share one click handler, which picks its action by view id.
        arrayOf<View>(
            findViewById(R.id.back),
            findViewById<BLTextView>(R.id.call_careline_btn),
            findViewById<BLTextView>(R.id.call_xian_tao_careline_btn)
        ).setOnclickNoRepeat() {
            when (it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }

                R.id.call_xian_tao_careline_btn -> {
                    val phone = lines?.xiantaoConcentricHotline
                    // A null or blank number skips the dialog, and the check after this block then
                    // shows the error toast instead.
                    if (!phone.isNullOrBlank()) {
                        //打电话
                        CarelineCallConfirmDialog.newInstance(phone).setCustomCallback(object:NoLeakDialogFragment.CustomCallback{
                            override fun callback(type: Int, t: Any?) {
                                // 2: the user confirmed the call
                                if(type == 2){
                                    val intent = Intent(Intent.ACTION_CALL)
                                    // Reads lines again instead of using the captured phone, so
                                    // the !! relies on lines still holding a non-null number when
                                    // the user confirms.
                                    intent.data = Uri.parse("tel:${lines?.xiantaoConcentricHotline!!}")
                                    try {
                                        startActivity(intent)
                                    } catch (e: SecurityException) {
                                        // ACTION_DIAL opens the dialer with the same tel: URI
                                        // filled in but does not place the call, so it needs no
                                        // call permission.
                                        startActivity(Intent(Intent.ACTION_DIAL, intent.data))
                                    }
                                }
                            }

                        }).show(supportFragmentManager,"")

                    }
                    if(phone.isNullOrBlank()) toastyError("仙桃同心热线电话获取失败，请返回重试")
                }
                R.id.call_careline_btn -> {
                    val phone = lines?.serviceHotline
                    if (!phone.isNullOrBlank()) {
                        //打电话
                        CarelineCallConfirmDialog.newInstance(phone).setCustomCallback(object:NoLeakDialogFragment.CustomCallback{
                            override fun callback(type: Int, t: Any?) {
                                // 2: the user confirmed the call
                                if(type == 2){
                                    val intent = Intent(Intent.ACTION_CALL)
                                    // Same as the other branch: re-reads serviceHotline from lines
                                    // at confirm time rather than using phone.
                                    intent.data = Uri.parse("tel:${lines?.serviceHotline!!}")
                                    try {
                                        startActivity(intent)
                                    } catch (e: SecurityException) {
                                        startActivity(Intent(Intent.ACTION_DIAL, intent.data))
                                    }
                                }
                            }

                        }).show(supportFragmentManager,"")

                    }

                    if(phone.isNullOrBlank()) toastyError("服务热线电话获取失败，请返回重试")


                }
            }
        }
    }

    override fun initData() {
        // Only starts the request; the result comes back through mCareLines in createObserver.
        mViewModel.getCarelines()
    }

    //热线电话信息
    data class ServiceHotlines(val serviceHotline: String?,
                               val xiantaoConcentricHotline: String?//仙桃同心热线
    )

    override fun createObserver() {
        mViewModel.mCareLines.observe(this@ServiceCareLineActivity, Observer {
            parseState(it, {

                // Saved so the click handlers can read the numbers later.
                lines = it
                findViewById<BLTextView>(R.id.care_line_phone_tv).text =
                    "服务电话：${lines!!.serviceHotline}"
                findViewById<BLTextView>(R.id.xian_tao_care_line_phone_tv).text =
                    "服务电话：${lines!!.xiantaoConcentricHotline}"

            }, {
                // On failure lines keeps its previous value, so if no data ever loaded, the call
                // buttons keep showing error toasts.
                toastyError(it.errorMsg)
            })
        })
    }


}
