/*
 * Supplies a ViewPager with one page per entry in a fixed array of four image resources. Each page
 * is inflated from a shared item layout, shows the image at its position, is added to the
 * container, and is returned as its own key object, which destroyItem later removes.
 */
package com.fenrarex.jjyl.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.fenrarex.jjyl.R

/**
 * 配网提示的ViewPager的适配器
 */
class DistributionNetworkTip(val context: Context) : PagerAdapter() {

    private val layoutInflater = LayoutInflater.from(context)

    private val img = intArrayOf(R.mipmap.dn_one, R.mipmap.dn_two, R.mipmap.dn_three, R.mipmap.dn_four)

    override fun getCount(): Int {
        return img.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // The key returned by instantiateItem is the page view itself, so identity with the view
        // is the match.
        return view == obj
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View?)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val contentView = layoutInflater.inflate(R.layout.viewpager_item, null)
        contentView.findViewById<ImageView>(R.id.iv).setImageResource(img[position])
        container.addView(contentView)
        return contentView
    }
}
