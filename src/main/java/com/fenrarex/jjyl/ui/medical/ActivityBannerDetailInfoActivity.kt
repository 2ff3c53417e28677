/*
 * Displays an activity banner passed in the launching intent under the key "data": its name, a
 * time range joined from start and end times, and HTML content rendered into a text view by
 * RichText. RichText's cache directory is set up before rendering, and its state is cleared and
 * recycled in onDestroy. A click event is reported on every open, even when the banner data is
 * missing.
 */
package com.fenrarex.jjyl.ui.medical

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.HomeActivityBannerEntity
import com.fenrarex.jjyl.util.CustomEventHelper
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.MedicalCareViewModel
import com.zzhoujay.richtext.RichText

class ActivityBannerDetailInfoActivity : BaseActivity<MedicalCareViewModel>() {
    override fun layoutId(): Int {
        return R.layout.activity_banner_detail_info
    }

    override fun initView(savedInstanceState: Bundle?) {
        val mContext = this
        RichText.initCacheDir(mContext)
        // With no parcel, only an error toast appears and the views keep their layout content.
        if (data == null) {
            toastyError("活动信息异常")
        } else {
            findViewById<TextView>(R.id.activity_title_tv).text = data!!.activityName
            // For example, a start time of 9:00 and an end time of 11:00 produce the label
            // followed by "9:00~11:00".
            findViewById<TextView>(R.id.activity_time_tv).text =
                "活动时间：" + data!!.startTime + "~" + data!!.endTime
            RichText.fromHtml(data!!.activityContent).bind(mContext).showBorder(false)
                .size(Int.MAX_VALUE, Int.MIN_VALUE)
                .into(findViewById(R.id.activity_content_tv))
        }

        //上报活动点击事件
        CustomEventHelper.customEvent(
            CustomEventHelper.defaultMap(mContext),
            CustomEventHelper.EventType.ACTIVITY_BANNER_CLICK.type
        )
    }

    override fun initData() {
    }

    /**
     * Read lazily, so the extra is first fetched inside initView; it is null when the intent holds
     * no parcel under that key.
     */
    private val data by lazy {
        intent.getParcelableExtra<HomeActivityBannerEntity.HomeActivityBannerEntityItem>("data")
    }

    override fun onViewClick() {
        setOnclickNoRepeat(
            findViewById<ImageView>(R.id.back)

        ) {
            when (it.id) {
                // Back finishes the current activity through the activity manager rather than by
                // calling finish directly.
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        RichText.clear(this)
        RichText.recycle()
    }
}
