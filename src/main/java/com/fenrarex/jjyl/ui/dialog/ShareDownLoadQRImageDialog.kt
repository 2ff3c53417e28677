/*
 * A bottom sheet of four share actions. Each tap reports its array position with no data and
 * closes the sheet, leaving the action itself to the callback. Cancelling reports nothing.
 */
package com.fenrarex.jjyl.ui.dialog

import android.view.Gravity
import com.torsavik.comment.ext.view.clickNoRepeat
import com.fenrarex.jjyl.R
import kotlinx.android.synthetic.main.dialog_share_download_qr_image_layout.*

/**
 * 分享下载二维码弹窗: reports 0 微信好友, 1 朋友圈, 2 复制链接, 3 保存图片.
 */
class ShareDownLoadQRImageDialog : BaseDialogFragment() {

    override fun layoutId() = R.layout.dialog_share_download_qr_image_layout

    override fun initView() {
        // The array order defines the reported codes, so it must stay in step with the order given
        // in the class comment.
        arrayOf(share_we_chat, share_pyq, copy_link, save_image).forEachIndexed { i, view ->
            view.clickNoRepeat {
                customCallback?.callback(i, null)
                dismiss()
            }
        }
        cancel_btn.clickNoRepeat { dismiss() }
    }

    override fun initData() {
    }

    override fun getGravity() = Gravity.BOTTOM

    override fun isCancelable() = true

    companion object {
        fun newInstance() = ShareDownLoadQRImageDialog()
    }
}
