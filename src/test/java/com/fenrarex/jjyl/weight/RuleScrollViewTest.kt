/*
 * Checks RuleScrollView's value through its change listener: a value set before the first measure
 * and layout arrives as a non-user slide, direct scrolls of the inner child arrive as user slides,
 * and out-of-range values are clamped.
 */
package com.fenrarex.jjyl.weight

import android.app.Application
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The value the data-entry and diet rulers report: min + scroll / tick width, nearest tick, kept in [min, max]. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RuleScrollViewTest {

    @Test
    fun valueFollowsScrollWithinBounds() {
        val context = RuntimeEnvironment.getApplication()
        val slides = mutableListOf<Pair<Boolean, Float>>()
        val rule = RuleScrollView(context)
        rule.setOnChangedListener(object : RuleScrollView.OnChangedListener {
            override fun onSlide(isFromUser: Boolean, process: Float) {
                slides += isFromUser to process
            }
        })
        rule.setRange(20, 220)
        rule.setUnit(10, 10f)
        rule.setProcess(55)
        rule.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY))
        rule.layout(0, 0, 300, 60)
        assertEquals(false to 55f, slides.last())

        // The test takes one tick as 10 dp in pixels.
        val tick = 10 * context.resources.displayMetrics.density
        val scroll = rule.getChildAt(0)
        // 80 ticks and a third past the start: 20 + 80 = 100, the third rounding away to the
        // nearest tick.
        scroll.scrollTo((80 * tick + tick / 3).toInt(), 0)
        assertEquals(true to 100f, slides.last())
        scroll.scrollTo(100_000, 0)
        assertEquals(true to 220f, slides.last())

        rule.setProcess(10)
        assertEquals(false to 20f, slides.last())
        // 10 clamps to the minimum 20, which sits at scroll 0.
        assertEquals(0, scroll.scrollX)
    }
}
