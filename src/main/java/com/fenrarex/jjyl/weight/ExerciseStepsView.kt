/*
 * Draws a 140dp circular step counter: a translucent disc, an opaque inner disc, a progress ring
 * sweeping clockwise from the top, two centered lines of text and a bitmap centered along the top
 * edge. setAnimation stores the goal and the count's text right away, then runs a one-second
 * animator that feeds currentAngleLength and invalidates on every frame. onDraw turns that value
 * into the ring's sweep against mMaxStepCount and paints the layers in call order, so the bitmap
 * lands on top.
 */
package com.fenrarex.jjyl.weight

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.torsavik.comment.ext.util.dp2px
import com.fenrarex.jjyl.R

class ExerciseStepsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1) :
    View(context, attrs, defStyleAttr) {

    private val mCirclePaint: Paint = Paint().apply {
        isAntiAlias = true
        setARGB(125, 255, 255, 255)
        style = Paint.Style.FILL_AND_STROKE
    }

    private val mCirclePaint1: Paint = Paint().apply {
        isAntiAlias = true
        color = Color.parseColor("#FFFFFF")
        style = Paint.Style.FILL_AND_STROKE
    }

    /**
     * The stroke is centered on mArcRectF's oval, which has a radius of 58dp about (70dp, 70dp).
     * The 24dp width makes the ring span radius 46dp to 70dp, so its inner edge meets the 46dp
     * inner disc and its outer edge meets the view's rim.
     */
    private val mArcPaint: Paint = Paint().apply {
        isAntiAlias = true
        strokeWidth = dp2px(24).toFloat()
        strokeCap = Paint.Cap.ROUND
        color = Color.parseColor("#D6F3F3")
        style = Paint.Style.STROKE
    }

    private val mTextTitlePaint: Paint = Paint().apply {
        isAntiAlias = true
        color = Color.parseColor("#05BE00")
        textSize = dp2px(16).toFloat()
        textAlign = Paint.Align.CENTER
    }

    private val mTextStepCountPaint: Paint = Paint().apply {
        isAntiAlias = true
        color = Color.parseColor("#05BE00")
        textSize = dp2px(26).toFloat()
        textAlign = Paint.Align.CENTER
    }

    private val mArcRectF by lazy {
        RectF(
            dp2px(12).toFloat(),
            dp2px(12).toFloat(),
            dp2px(128).toFloat(),
            dp2px(128).toFloat()
        )
    }
    private val mTextTitleRectF by lazy {
        RectF(
            0f,
            0f,
            dp2px(140).toFloat(),
            dp2px(140).toFloat()
        )
    }
    private var currentAngleLength: Float = 0f

    private var mMaxStepCount: Int = 0

    private var mStepCountText = ""

    private val bitmap: Bitmap by lazy {
        BitmapFactory.decodeResource(resources, R.mipmap.run_boy)
    }

    /**
     * Ignores the measure specs and reports a 140dp square; the rects, radii and text positions
     * below are laid out for that size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(
            dp2px(140),
            dp2px(140)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawCircle(canvas)
        drawArc(canvas)
        drawText(canvas)
        drawRunBoy(canvas)
    }

    private fun drawRunBoy(canvas: Canvas) {
        // The bitmap is drawn with mCirclePaint, whose alpha of 125 makes it semi-transparent; the
        // x offset centers it horizontally and y 0 pins it to the top.
        canvas.drawBitmap(
            bitmap,
            width / 2f - bitmap.width / 2f,
            0f,
            mCirclePaint
        )

    }

    private fun drawArc(canvas: Canvas) {
        // Example: with current 5000 and max 10000, the animation ends at 360 * 5000 / 10000 = 180
        // degrees, a half ring from -90 (twelve o'clock). A count above the goal sweeps past 360,
        // which drawArc renders as a full oval.
        val sweepAngle = 360 * currentAngleLength / mMaxStepCount
        canvas.drawArc(
            mArcRectF,
            -90f,
            sweepAngle,
            false,
            mArcPaint
        )
    }

    private fun drawText(canvas: Canvas) {

        val fontMetrics1 = mTextTitlePaint.fontMetrics

        // Offset that vertically centers the text around the target y
        var baseLine =
            ((fontMetrics1.bottom - fontMetrics1.top) / 2 - fontMetrics1.bottom)
        // 0.7 * centerY places the title's center at 49dp, above the middle.
        baseLine += 0.7f * mTextTitleRectF.centerY()

        canvas.drawText(
            "今日步数",
            mTextTitleRectF.centerX(),
            baseLine,
            mTextTitlePaint
        )

        val fontMetrics2 = mTextStepCountPaint.fontMetrics

        var baseLine2 = ((fontMetrics2.bottom - fontMetrics2.top) / 2 - fontMetrics2.bottom)
        // The count's center lands at 1.2 * centerY = 84dp, below the middle, so the two lines sit
        // on either side of the center.
        baseLine2 += mTextTitleRectF.centerY() + 0.2f * mTextTitleRectF.centerY()

        canvas.drawText(
            mStepCountText,
            mTextTitleRectF.centerX(),
            baseLine2,
            mTextStepCountPaint
        )
    }

    private fun drawCircle(canvas: Canvas) {
        canvas.drawCircle(width / 2f, height / 2f, width / 2f, mCirclePaint)
        canvas.drawCircle(width / 2f, height / 2f, dp2px(46).toFloat(), mCirclePaint1)
    }

    fun setAnimation(current: Int, maxStepCount: Int) {
        mStepCountText = current.toString()
        mMaxStepCount = maxStepCount
        // The text already shows the final value, while only the ring animates from 0 up to
        // current over 1000 ms.
        val valueAnimator = ValueAnimator.ofFloat(0f, current.toFloat())
        valueAnimator.duration = 1000
        valueAnimator.addUpdateListener {
            currentAngleLength = it.animatedValue as Float
            invalidate()
        }

        valueAnimator.start()
    }
}
