/*
 * Supplies banner pages as full-size, center-cropped rounded image views with the given corner
 * radius and a zero-width border, leaving how each item is bound to subclasses.
 */
package com.fenrarex.jjyl.adapter

import android.view.ViewGroup
import android.widget.ImageView
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.holder.BannerImageHolder

abstract class HomeServiceOrganBannerImageAdapter<T>(
    mData: List<T>,
    private val roundingRadius: Int
) : BannerAdapter<T, BannerImageHolder>(mData) {
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerImageHolder {

        val imageView = QMUIRadiusImageView(parent.context)
        imageView.run {
            //设置圆角
            imageView.setCornerRadius(roundingRadius)
            //设置边宽
            imageView.setBorderWidth(0)
            //设置边颜色
            imageView.borderColor = 0x00000000

        }
        // -1 is MATCH_PARENT, so each image fills its banner page in both directions.
        val params = ViewGroup.LayoutParams(-1, -1)
        imageView.run {
            this.rotation
            layoutParams = params
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        return BannerImageHolder(imageView)
    }
}
