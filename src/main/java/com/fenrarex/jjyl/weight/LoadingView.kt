/*
 * Draws a looping ring loader. A ValueAnimator counts from 0 to 1500 every 1.5 s, stores the value
 * in time and requests a redraw, and onDraw turns that value into one of three arc phases. The
 * first onDraw starts the animator. Detaching cancels it, and reattaching restarts it.
 */
package com.fenrarex.jjyl.weight

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.fenrarex.jjyl.R

class LoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private lateinit var rect: RectF
    private var time = 0
    private val valueAnimator = ValueAnimator.ofInt(0, 1500)
    private val lineWidth = 15f
    private val progressPaint = Paint().apply {
        //对于图形的画笔
        style = Paint.Style.STROKE
        //消除锯齿
        isAntiAlias = true
        //线圈宽度设置
        strokeWidth = lineWidth
        color = resources.getColor(R.color.colorPrimary)
    }
    private var isStart = false

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The oval is inset by the full stroke width on every side so the stroke stays inside the
        // view. onLayout runs before onDraw, which relies on this lateinit being set.
        rect = RectF(
            lineWidth,
            lineWidth,
            width - lineWidth,
            height - lineWidth
        )
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Phase one, 0 to 600, grows the arc counterclockwise from the top: at time 300 the sweep
        // is -180 degrees, a half ring. Time 600 matches this branch first and already gives -360.
        if (time in 0..600) {
            canvas?.drawArc(
                rect,
                -90f,
                (-time / 600f * 360),
                false,
                progressPaint
            )
        } else if (time in 600..900) {
            canvas?.drawArc(
                rect,
                -90f,
                -360f,
                false,
                progressPaint
            )
        } else if (time in 900..1500) {
            canvas?.drawArc(
                rect,
                (-90 - ((time - 900) / 600f * 360)),
                (360 - ((time - 900) / 600f * 360)),
                false,
                progressPaint
            )
        }
        // The flag limits startAnim, and the update listener it adds, to a single run per view.
        if (!isStart) {
            startAnim()
            isStart = true
        }
    }

    //开启动画
    private fun startAnim() {
        valueAnimator.duration = 1500
        valueAnimator.repeatMode = ValueAnimator.RESTART
        valueAnimator.repeatCount = ValueAnimator.INFINITE
        valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                time = animation.animatedValue as Int
                postInvalidate()
            }
        })
        valueAnimator.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only restarts an animator that was started before and then cancelled by
        // onDetachedFromWindow.
        if (isStart && !valueAnimator.isStarted) {
            valueAnimator.start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        valueAnimator.cancel()
    }

}
