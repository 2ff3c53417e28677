/*
 * Offers a download QR code for sharing through a dialog whose callback returns an index from 0 to
 * 3. Indexes 0 and 1 pass the QR drawable to BaseTool.sharePic with that index as the second
 * argument. Index 2 copies a download link to the clipboard, and index 3 writes the image to the
 * Downloads folder and registers it with the media store. Any other index does nothing.
 */
package com.fenrarex.jjyl.ui.mine

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.copyToClipboard
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.ui.dialog.ShareDownLoadQRImageDialog
import com.fenrarex.jjyl.util.BaseTool
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastyInfo
import com.fenrarex.jjyl.viewmodel.MineViewModel
import kotlinx.android.synthetic.main.activity_setting_response_process_download.*
import java.io.File
import java.io.FileOutputStream

class SettingResponseProcessDownloadActivity : BaseActivity<MineViewModel>() {
    override fun layoutId(): Int {
        return R.layout.activity_setting_response_process_download

    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initData() {

    }

    override fun createObserver() {
    }

    override fun onViewClick() {
        setOnclickNoRepeat(
            back,
            share
        ) {
            when (it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }
                // A new dialog is built on each tap, and its callback runs the chosen action on
                // this activity.
                R.id.share -> {
                    ShareDownLoadQRImageDialog.newInstance()
                        .setCustomCallback { selectEd, _ ->
                            when (selectEd) {
                                0 -> {
                                    // The bitmap is decoded from resources on every selection
                                    // rather than kept.
                                    BaseTool.sharePic(
                                        BitmapFactory.decodeResource(
                                            resources,
                                            R.drawable.download_qr_ic
                                        ), 0, "share_download_qr"
                                    )
                                }
                                1 -> {
                                    BaseTool.sharePic(
                                        BitmapFactory.decodeResource(
                                            resources,
                                            R.drawable.download_qr_ic
                                        ), 1, "share_download_qr"
                                    )
                                }
                                2 -> {
                                    // The success toast follows regardless of how copyToClipboard
                                    // fares, since no result is checked.
                                    copyToClipboard("http://app-download.example/apk/download.html", "")
                                    toastyInfo("复制成功")
                                }
                                3 -> {
                                    // Every step of the save shares this try, so an exception in
                                    // decoding, writing, the media insert or the broadcast shows
                                    // the failure toast instead of the success one.
                                    try {
                                        val bmpImg = BitmapFactory.decodeResource(
                                            resources,
                                            R.drawable.download_qr_ic
                                        )
                                        // The millisecond timestamp gives each save its own name,
                                        // for example jjyl_download_qr_123456.jpg.
                                        val fileName =
                                            "jjyl_download_qr_" + System.currentTimeMillis() + ".jpg"
                                        val file = File(
                                            Environment.getExternalStorageDirectory().absolutePath + "/" +
                                                    Environment.DIRECTORY_DOWNLOADS + "/" + fileName
                                        )
                                        // Removing an existing file with the same name only
                                        // matters if two saves land in the same millisecond.
                                        if (file.exists()) {
                                            file.delete()
                                        }
                                        val out = FileOutputStream(file)
                                        // Writes a JPEG at quality 100; the finally closes the
                                        // stream even if compress or flush throws, after which the
                                        // outer catch reports failure.
                                        try {
                                            bmpImg.compress(Bitmap.CompressFormat.JPEG, 100, out)
                                            out.flush()
                                        } finally {
                                            out.close()
                                        }
                                        // insertImage adds a copy of the saved file to the
                                        // device's image collection under fileName, with no
                                        // description.
                                        MediaStore.Images.Media.insertImage(
                                            contentResolver,
                                            file.absolutePath,
                                            fileName,
                                            null
                                        )
                                        // The scan broadcast asks the media scanner to index the
                                        // file written to Downloads as well.
                                        sendBroadcast(
                                            Intent(
                                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                Uri.fromFile(file)
                                            )
                                        )
                                        toastyInfo("图片保存成功")
                                    } catch (e: java.lang.Exception) {
                                        e.printStackTrace()
                                        toastyError("图片保存失败")
                                    }
                                }
                            }

                        }.show(supportFragmentManager, "")
                }
            }
        }
    }
}
