/*
 * Draws a horizontal band in three colors covering 0–20%, 20–80% and 80–100% of the width, with a
 * numeric label and a dot above it, both placed by a value on a 0–100 scale. setAnimation stores
 * the value and invalidates; draw then paints the segments, the label and the dot, in that order.
 * The rects are lazy, so they take width and height from the first draw and keep them after any
 * later resize. Positions are capped only from above at maxCurrentAngleLength (98), while the
 * label still prints the uncapped value.
 */
package com.fenrarex.jjyl.weight

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.torsavik.comment.ext.util.dp2px

class HeartRateProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1) :
    View(context, attrs, defStyleAttr) {

    private val mRoundRadius = dp2px(15).toFloat()
    private val mRoundHeight = dp2px(30).toFloat()
    private val mCircleY = dp2px(22).toFloat()
    private val mStartProgressProportion = 0.2f
    private val mCenterProgressProportion = 0.8f
    private val mStartPaint: Paint = Paint().apply {
        isAntiAlias = true
        color = Color.parseColor("#FFC636")
        style = Paint.Style.FILL
    }

    private val mTextTitlePaint: Paint = Paint().apply {
        isAntiAlias = true
        color = Color.parseColor("#B7C3CD")
        textSize = dp2px(16).toFloat()
    }

    private val mCenterPaint: Paint = Paint().apply {
        isAntiAlias = true
        color = Color.parseColor("#4BDCA3")
        style = Paint.Style.FILL
    }

    private val mEndPaint: Paint = Paint().apply {
        isAntiAlias = true
        color = Color.parseColor("#FC6D3A")
        style = Paint.Style.FILL
    }

    /**
     * The segments run from 30dp down to 2dp above the bottom, which is 30dp to 38dp at the 40dp
     * measured height.
     */
    private val mStartProgressRectF by lazy {
        RectF(
            0f,
            mRoundHeight,
            width * mStartProgressProportion,
            height.toFloat().minus(dp2px(2))
        )
    }

    private val mCenterProgressRectF by lazy {
        // This rect starts one radius left of 20% so that it meets the clip edge of the start
        // segment. At a width of 300 and a radius of 15, the start shows 0..45, the center
        // 45..240, and the end, clipped at 240, shows 240..300.
        RectF(
            width * mStartProgressProportion - mRoundRadius,
            mRoundHeight,
            width * mCenterProgressProportion,
            height.toFloat().minus(dp2px(2))
        )
    }

    private val mEndProgressRectF by lazy {
        RectF(
            width * mCenterProgressProportion - mRoundRadius,
            mRoundHeight,
            width.toFloat(),
            height.toFloat().minus(dp2px(2))
        )
    }

    private val mTextTitleRectF by lazy {
        RectF(
            0f,
            0f,
            width.toFloat(),
            mRoundRadius
        )
    }

    private var currentAngleLength: Float = 0f
    private var maxCurrentAngleLength: Float = 98f

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        // The height is forced to 40dp only when the width comes as EXACTLY; in other modes the
        // size from super.onMeasure stands.
        if (widthMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(
                widthSize,
                dp2px(40)
            )
        }

    }


    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        drawStartProgress(canvas)
        drawCenterProgress(canvas)
        drawEndProgress(canvas)
        drawText(canvas)
        // Indicator dot, clamped so it stays inside the bar
        if (currentAngleLength <= maxCurrentAngleLength) {
            // x maps 0..100 onto the band inset 8dp from each side, so a value of 50 lands at 8dp
            // plus half of (width - 16dp), the exact middle. Values above 98 are drawn at 98;
            // negative ones are not clamped.
            canvas.drawCircle(
                dp2px(8) + currentAngleLength.div(100) * (width - dp2px(16)),
                mCircleY,
                dp2px(4).toFloat(),
                mCenterPaint
            )
        } else {
            canvas.drawCircle(
                dp2px(8) + maxCurrentAngleLength.div(100) * (width - dp2px(16)),
                mCircleY,
                dp2px(4).toFloat(),
                mCenterPaint
            )
        }


    }

    private fun drawStartProgress(canvas: Canvas) {
        canvas.save()
        // Clip away the rounded right end so only the left corners stay rounded
        canvas.clipRect(
            mStartProgressRectF.left,
            mStartProgressRectF.top,
            mStartProgressRectF.right - mRoundRadius,
            mStartProgressRectF.bottom
        )
        canvas.drawRoundRect(
            mStartProgressRectF,
            mRoundRadius,
            mRoundRadius,
            mStartPaint
        )
        // Restoring drops the clip, so the next segments draw unclipped.
        canvas.restore()
    }

    private fun drawCenterProgress(canvas: Canvas) {
        canvas.drawRect(mCenterProgressRectF, mCenterPaint)
    }

    private fun drawEndProgress(canvas: Canvas) {
        canvas.save()
        // Clip away the rounded left end so only the right corners stay rounded
        canvas.clipRect(
            mEndProgressRectF.left + mRoundRadius,
            mEndProgressRectF.top,
            mEndProgressRectF.right,
            mEndProgressRectF.bottom
        )
        canvas.drawRoundRect(
            mEndProgressRectF,
            mRoundRadius,
            mRoundRadius,
            mEndPaint
        )

        canvas.restore()
    }

    private fun drawText(canvas: Canvas) {

        val fontMetrics1 = mTextTitlePaint.fontMetrics

        // The baseline centers the text on mTextTitleRectF's center, which is half of mRoundRadius
        // (7.5dp), above the dot at 22dp.
        val baseLine =
            ((fontMetrics1.bottom - fontMetrics1.top) / 2 - fontMetrics1.bottom) + mTextTitleRectF.centerY()


        // The label's x scales by width minus 20dp rather than the dot's inset. With Paint's
        // default left alignment, the text starts at 0 for a value of 0 and at 0.98 of that span
        // for 98.
        if (currentAngleLength <= maxCurrentAngleLength) {
            canvas.drawText(
                currentAngleLength.toInt().toString(),
                currentAngleLength.div(100) * (width - dp2px(20)),
                baseLine,
                mTextTitlePaint
            )
        } else {
            canvas.drawText(
                currentAngleLength.toInt().toString(),
                maxCurrentAngleLength.div(100) * (width - dp2px(20)),
                baseLine,
                mTextTitlePaint
            )
        }


    }

    /**
     * Stores the value and redraws the view with it.
     */
    fun setAnimation(current: Int) {
        // No animator runs here; the dot and label jump to the new position on the next draw.
        currentAngleLength = current.toFloat()
        invalidate()
    }



}
