/*
 * Ruler picker: this layout hosts a horizontal scroll view whose only child draws the ticks, and
 * it draws a fixed centre marker over them. Scroll positions map to the nearest value for the
 * listener. setProcess maps a value back to a scroll offset, deferring the scroll through pending
 * until layout has sized everything.
 */
package com.fenrarex.jjyl.weight

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.math.roundToInt

/**
 * 刻度尺：拖动 RuleHorizontalScrollView 里的尺子，中间绿线对准的刻度就是 process。
 * 尺子两头各留半个控件宽，所以滚动 0 对准 min，滚到头对准 max：process = min + scrollX / 每格宽（取最近的刻度）。
 */
class RuleScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val density = resources.displayMetrics.density
    private var min = 0
    private var max = 100
    // 每 bigUnit 格一根长刻度并标数字，数字为刻度值 / textRange
    private var bigUnit = 10
    private var unitWidth = 8 * density
    private var textRange = 1
    private var process = 0
    /**
     * Cleared only around the scrollTo in scrollToProcess, so scroll callbacks from that call
     * report isFromUser false and leave process unchanged.
     */
    private var fromUser = true
    /**
     * Set when a scroll to process must wait for layout; onLayout clears it and scrolls.
     */
    private var pending = true
    private var viewWidth = 0
    private var onChangedListener: OnChangedListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 12 * density
        strokeWidth = density
    }
    private val scrollView = RuleHorizontalScrollView(context)
    private val ruler = object : View(context) {
        // Width is (max - min) × unitWidth plus one view width, e.g. 0..100 at 8 px in a 400 px
        // view gives 1200 px, a scroll range of exactly 800 px.
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
            setMeasuredDimension(((max - min) * unitWidth).toInt() + viewWidth, MeasureSpec.getSize(heightMeasureSpec))

        override fun onDraw(canvas: Canvas) {
            paint.color = Color.parseColor("#999999")
            for (value in min..max) {
                val x = viewWidth / 2 + (value - min) * unitWidth
                val big = value % bigUnit == 0
                canvas.drawLine(x, 0f, x, height * if (big) 0.45f else 0.25f, paint)
                // Labels print an integer when textRange divides the value evenly, e.g. with
                // textRange 4, value 20 shows 5 and value 30 shows 7.5.
                if (big) canvas.drawText(
                    if (value % textRange == 0) "${value / textRange}" else "${value / textRange.toFloat()}",
                    x, height * 0.85f, paint
                )
            }
        }
    }

    init {
        scrollView.isHorizontalScrollBarEnabled = false
        scrollView.overScrollMode = OVER_SCROLL_NEVER
        scrollView.addView(ruler, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(scrollView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        scrollView.setOnScrollListener(object : RuleHorizontalScrollView.OnScrollListener {
            override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
                // Rounds to the nearest tick and clamps, e.g. at 8 px per unit with min 0, scrollX
                // 27 gives 3.375 → 3 and scrollX 29 gives 3.625 → 4.
                val value = (min + (l / unitWidth).roundToInt()).coerceIn(min, max)
                if (fromUser) process = value
                onChangedListener?.onSlide(fromUser, value.toFloat())
            }
        })
    }

    fun setRange(min: Int, max: Int) {
        this.min = min
        this.max = max
        ruler.requestLayout()
        setProcess(min)
    }

    fun setUnit(bigUnit: Int, unitWidthDp: Float) {
        this.bigUnit = bigUnit
        unitWidth = unitWidthDp * density
        ruler.requestLayout()
        // A new unit width moves every offset, so the current process is scrolled to again after
        // the next layout.
        pending = true
    }

    fun settextRange(textRange: Int) {
        this.textRange = textRange
        ruler.invalidate()
    }

    fun setProcess(value: Int) {
        process = value.coerceIn(min, max)
        if (isLaidOut && !isLayoutRequested) scrollToProcess() else pending = true
    }

    fun setOnChangedListener(listener: OnChangedListener) {
        onChangedListener = listener
    }

    private fun scrollToProcess() {
        val x = ((process - min) * unitWidth).roundToInt()
        // scrollTo to the same offset raises no scroll callback, so the listener is told directly.
        if (x == scrollView.scrollX) {
            onChangedListener?.onSlide(false, process.toFloat())
            return
        }
        fromUser = false
        scrollView.scrollTo(x, 0)
        fromUser = true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (pending || changed) {
            pending = false
            scrollToProcess()
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        paint.color = Color.parseColor("#05BE00")
        // Drawn after the children so the 2-density-px marker stays above the scrolling ruler.
        canvas.drawRect(width / 2 - density, 0f, width / 2 + density, height * 0.6f, paint)
    }

    interface OnChangedListener {
        fun onSlide(isFromUser: Boolean, process: Float)
    }
}
