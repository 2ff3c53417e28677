/*
 * Shows an SOS confirmation screen that ignores Back and offers cancel or confirm. Cancel finishes
 * the current activity. Confirm starts a one-shot, high-accuracy AMap location request whose
 * callback reports an SOS_BTN_CLICK custom event with longitude, latitude and address, then places
 * a call to the urgent phone number stored in shared preferences.
 */
package com.fenrarex.jjyl.ui.security

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.noober.background.view.BLTextView
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.CustomEventHelper

class SOSAlertConfirmActivity:BaseActivity<BaseViewModel>() {
    override fun layoutId(): Int {
        return R.layout.activity_sos_alert_comfirm
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    /**
     * Without a call to super, Back does not finish the activity, so the screen is left only
     * through cancel or confirm.
     */
    override fun onBackPressed() {
        // 不能返回
    }

    override fun initData() {}
    override fun onViewClick() {
        setOnclickNoRepeat(findViewById<BLTextView>(R.id.sure),findViewById<BLTextView>(R.id.cancel)){
            when(it.id){
                R.id.cancel->{
                    KtxActivityManger.finishCurrentActivity()
                }
                R.id.sure->{ //预警标识SOS_BTN_CLICK
                    // Each confirm tap creates a new client; the listener destroys it after the
                    // first result, which fits isOnceLocation.
                    var  mLocationClient =  AMapLocationClient(applicationContext)
                    mLocationClient.setLocationListener { location ->
                        var params = CustomEventHelper.defaultMap(this)
                        params["lon"] = location.longitude.toString()
                        params["lat"] = location.latitude.toString()
                        params["address"] = location.address
                        CustomEventHelper.customEvent(params,CustomEventHelper.EventType.SOS_BTN_CLICK.type)
                        mLocationClient.onDestroy()
                    }
                    val  mLocationOption = AMapLocationClientOption()
                    mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                    mLocationOption.isOnceLocation = true
                    mLocationOption.isNeedAddress = true
                    mLocationClient.setLocationOption(mLocationOption)
                    // Location runs asynchronously, so the call below starts without waiting for
                    // the event to be reported.
                    mLocationClient.startLocation()

                    var intent: Intent = Intent(Intent.ACTION_CALL)
                    var urgentPhone =  getSpValue("NotSaveSpKey", "urgentPhone", "")
                    // With no stored number only a toast is shown and no call is placed, though
                    // the location request started above still reports its event.
                    if (urgentPhone.isEmpty()){
                        Toast.makeText(this,"获取紧急联系人异常，请修改",Toast.LENGTH_SHORT).show()
                        return@setOnclickNoRepeat
                    }
                    val data = Uri.parse("tel:$urgentPhone")
                    intent.data = data
                    // ACTION_CALL needs the CALL_PHONE permission; when it is denied, the
                    // SecurityException falls back to ACTION_DIAL, which opens the dialer with the
                    // number filled in.
                    try {
                        startActivity(intent)
                    } catch (e: SecurityException) {
                        startActivity(Intent(Intent.ACTION_DIAL, intent.data))
                    }
                }
            }

        }
    }

}
