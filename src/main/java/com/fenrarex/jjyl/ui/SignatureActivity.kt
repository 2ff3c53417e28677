/*
 * Shows a landscape signature pad whose result is returned to the caller. Sure saves the drawn
 * bitmap to the gallery and puts the returned value in the result intent under signature_uri, then
 * recycles the bitmap and finishes with RESULT_OK. Clear wipes the pad, and back finishes without
 * setting a result.
 */
package com.fenrarex.jjyl.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.noober.background.view.BLTextView
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.weight.SignatureView

import me.jessyan.autosize.internal.CancelAdapt

/**
 * CancelAdapt excludes this activity from AutoSize screen adaptation.
 */
class SignatureActivity :  AppCompatActivity(), CancelAdapt {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signature)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setOnclickNoRepeat(findViewById<BLTextView>(R.id.back), findViewById<BLTextView>(R.id.sure),
            findViewById<BLTextView>(R.id.clear)) {
            when (it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }
                R.id.sure -> {
                    val intent = Intent().apply {
                        // The signature must be saved here, before the bitmap is recycled below,
                        // because a recycled bitmap can no longer be drawn or compressed.
                        putExtra("signature_uri", findViewById<SignatureView>(R.id.signature_view).saveBitmapGallery())
                    }
                    findViewById<SignatureView>(R.id.signature_view).bitMap?.run {
                        if (!this.isRecycled)
                            this.recycle()
                    }
                    // The result is set before finishing so the caller receives it.
                    setResult(RESULT_OK, intent)
                    KtxActivityManger.finishCurrentActivity()
                }
                R.id.clear -> {
                    findViewById<SignatureView>(R.id.signature_view).clearSignature()
                }
            }
        }
    }
}
