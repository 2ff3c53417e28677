/*
 * Pager title that keeps the base color transition and also switches text size: 20 when its tab is
 * selected and 16 when deselected.
 */
package com.fenrarex.jjyl.weight

import android.content.Context

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class MedicalPagerTitleView (context: Context) : ColorTransitionPagerTitleView(context) {

    override fun onSelected(index: Int, totalCount: Int) {
        super.onSelected(index, totalCount)
        textSize = 20f
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        super.onDeselected(index, totalCount)
        textSize = 16f
    }

}
