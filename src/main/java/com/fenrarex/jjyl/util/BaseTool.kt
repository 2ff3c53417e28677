/*
 * Singleton of UI and sharing helpers: it wires a MagicIndicator tab strip to a ViewPager, turns
 * local file paths into multipart upload parts, builds WeChat share requests sent through
 * Yl.mWxApi, shows or hides the soft keyboard, and puts a drawable beside TextView text. The three
 * share methods build the same SendMessageToWX.Req and differ only in the media object. The bitmap
 * paths shrink the image to a 60x60 thumbnail and encode it with bmpToByteArray, which recycles
 * what it gets. In the web page path the bitmap passed in ends up recycled either way, so callers
 * must not draw it afterwards.
 */
package com.fenrarex.jjyl.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.torsavik.comment.ext.util.getInputMethodManager
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.fenrarex.jjyl.Yl
import com.fenrarex.jjyl.weight.SelectBigPagerTitleView
import java.io.ByteArrayOutputStream
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView

object BaseTool {


    fun initMagicIndicator(
        vp: ViewPager,
        mi: MagicIndicator,
        context: Context,
        tab: Array<String>,
        indicatorColor: String,
        normalColor: String,
        selectedColor: String,
        hasRadius: Boolean = false
    ) {
        // Adjust mode spreads the titles evenly across the indicator width instead of letting them
        // scroll.
        val mCommonNavigator = CommonNavigator(context)
        mCommonNavigator.isSkimOver = true
        mCommonNavigator.isAdjustMode = true
        mCommonNavigator.adapter = object : CommonNavigatorAdapter() {
            // One title and one page slot per entry of tab, so tab must be in the same order as
            // the ViewPager's pages.
            override fun getCount(): Int {
                return tab.size
            }

            // Each title is a SelectBigPagerTitleView wrapped in a BadgePagerTitleView so a badge
            // can be attached later. Color.parseColor throws IllegalArgumentException on a
            // malformed string, so the colour arguments must look like "#FF5A5F".
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val badgePagerTitleView = BadgePagerTitleView(context)
                val clipPagerTitleView = SelectBigPagerTitleView(context)
                clipPagerTitleView.normalColor = Color.parseColor(normalColor)
                clipPagerTitleView.selectedColor = Color.parseColor(selectedColor)
                clipPagerTitleView.text = tab[index]
                // A tap moves the pager, and the bind call at the end carries page scrolls back to
                // the indicator, so both directions stay in step.
                clipPagerTitleView.setOnClickListener { vp.currentItem = index }
                badgePagerTitleView.innerPagerTitleView = clipPagerTitleView
                return badgePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = LinePagerIndicator(context)
                // Wrap-content mode makes the line as wide as the title text, not the whole tab;
                // corners are rounded to 8px only when hasRadius is set.
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                if (hasRadius) {
                    indicator.roundRadius = 8.0f
                }
                indicator.setColors(Color.parseColor(indicatorColor))
                return indicator
            }
        }
        mi.navigator = mCommonNavigator
        ViewPagerHelper.bind(mi, vp)
    }

    /**
     * The form field is named "file" and the upload filename is the file's own name. OkHttp reads
     * the file only when the body is written, so a missing path fails at send time, not here.
     */
    fun filesToMultipartBodyPart(path: String): MultipartBody.Part {
        val file = File(path)
        val filePart = RequestBody.create(
            MediaType.parse("multipart/form-data"),
            file
        )
        return MultipartBody.Part.createFormData("file", file.name, filePart)

    }

    /**
     * Every path becomes a part under the repeated field name "files", in list order. An empty
     * list gives an empty result.
     */
    fun filesToMultipartBodyParts(files: List<String>): List<MultipartBody.Part> {
        val fileToUpload: MutableList<MultipartBody.Part> = mutableListOf<MultipartBody.Part>()
        for (file in files) {
            val file = File(file)
            val filePart = RequestBody.create(
                MediaType.parse("multipart/form-data"), file
            )
            fileToUpload.add(MultipartBody.Part.createFormData("files", file.name, filePart))
        }
        return fileToUpload
    }


    /**
     * transaction is echoed back in WeChat's response so the callback can be matched to this
     * request, and scene picks the target. The result is sendReq's flag for whether the request
     * was handed off.
     */
    fun shareText(text: String, scene: Int, transaction: String): Boolean {
        val webpage = WXTextObject()
        webpage.text = text
        val msg = WXMediaMessage(webpage)
        msg.description = text
        val req = SendMessageToWX.Req()
        req.transaction = transaction
        req.message = msg
        req.scene = scene
        return Yl.mWxApi.sendReq(req)
    }

    /**
     * 分享网页
     * @param scene     WXSceneTimeline      -> 分享到朋友圈
     * WXSceneSession      -> 分享到朋友
     * WXSceneFavorite    -> 分享到微信收藏
     * @param transaction 唯一的字符串用来标识该请求
     */
    fun shareWebPage(
        url: String,
        scene: Int,
        transaction: String,
        bmp: Bitmap? = null,
        title: String = "慧年养老",
        des: String = ""
    ): Boolean {
        val webpage = WXWebpageObject()
        webpage.webpageUrl = url
        val msg = WXMediaMessage(webpage)
        msg.title = title
        msg.description = des
        // The thumbnail is forced to 60x60 whatever the aspect ratio, so a 300x150 image is
        // squashed. createScaledBitmap returns the same object when the size already matches,
        // hence the identity check before recycling the original.
        if (bmp != null) {
            val thumb = Bitmap.createScaledBitmap(bmp, 60, 60, true)
            if (thumb !== bmp) bmp.recycle()
            msg.thumbData = bmpToByteArray(thumb)
        }
        val req = SendMessageToWX.Req()
        req.transaction = transaction
        req.message = msg
        req.scene = scene
        return Yl.mWxApi.sendReq(req)
    }

    fun sharePic(bmp: Bitmap, scene: Int, transaction: String): Boolean {
        // The full bitmap goes into the image object before the original is recycled on the next
        // lines.
        val mImage = WXImageObject(bmp)
        val thumb = Bitmap.createScaledBitmap(bmp, 60, 60, true)
        if (thumb !== bmp) bmp.recycle()
        val msg = WXMediaMessage(mImage)
        if (thumb != null) {
            msg.thumbData = bmpToByteArray(thumb)
        }
        val req = SendMessageToWX.Req()
        req.transaction = transaction
        req.message = msg
        req.scene = scene
        return Yl.mWxApi.sendReq(req)
    }

    /**
     * PNG is lossless, so Android ignores the quality value of 60. The bitmap is recycled here, so
     * the thumbnail is unusable once encoded; the bytes are copied out before the stream is
     * closed.
     */
    private fun bmpToByteArray(bmp: Bitmap): ByteArray {
        val outputStream = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 60, outputStream)
        bmp.recycle()
        val results = outputStream.toByteArray()
        try {
            outputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return results
    }

    fun hideSoftKeyboard(activity: Activity) {
        // The keyboard is hidden only when some view holds focus, because its window token is
        // needed. HIDE_NOT_ALWAYS leaves a keyboard opened with SHOW_FORCED in place.
        val view = activity.currentFocus
        if (view != null) {
            val imm = activity.getInputMethodManager()
            imm?.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    fun showSoftKeyboard(view: View, mContext : Context) {
        // If the view cannot take focus, nothing is shown. SHOW_IMPLICIT marks the request as not
        // made explicitly by the user.
        if (view.requestFocus()) {
            val imm = mContext.getInputMethodManager()
            imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * 文字中左右图标
     */
    fun setDrawables(context: Context, view: TextView, id: Int, left: Boolean) {
        // A null drawable for the id leaves the view as it was. Setting one side clears the other
        // three.
        val drawable = ContextCompat.getDrawable(context, id)
        drawable?.apply {
            // 1. 必须设置图片大小，否则不显示
            this.setBounds(0, 0, this.minimumWidth, this.minimumHeight)
            if (left) view.setCompoundDrawables(this, null, null, null)
            else view.setCompoundDrawables(null, null, this, null)
        }
    }

}
