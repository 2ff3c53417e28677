/*
 * Pager title that grows to 22 when selected and shrinks back to 18 when deselected, after the
 * parent's own selection handling.
 */
package com.fenrarex.jjyl.weight

import android.content.Context
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class SelectBigPagerTitleView(context: Context) : ColorTransitionPagerTitleView(context) {
    override fun onSelected(index: Int, totalCount: Int) {
        super.onSelected(index, totalCount)
        // The float setter uses scaled pixels, so this follows the user's font scale.
        textSize = 22f
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        super.onDeselected(index, totalCount)
        textSize = 18f
    }
}
