/*
 * Adapts the capture screen from the king zxing library by supplying its own layout, preview,
 * viewfinder and flashlight view ids. It adds a back button that closes the activity and turns on
 * auto zoom for the camera scan.
 */
package com.fenrarex.jjyl.ui.mine

import android.widget.ImageView
import com.king.zxing.CaptureActivity
import com.fenrarex.jjyl.R

class ScanActivity : CaptureActivity(){
    override fun initUI() {
        super.initUI()
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
    }

    override fun initCameraScan() {
        super.initCameraScan()
        cameraScan.setNeedAutoZoom(true)
    }
    override fun getFlashlightId(): Int {
        return R.id.ivFlashlight
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_scan
    }

    override fun getPreviewViewId(): Int {
        return R.id.previewView
    }

    override fun getViewfinderViewId(): Int {
        return R.id.viewfinderView
    }
}
