/*
 * Draws a white disc inside a thick ring arc coloured by a teal-to-yellow sweep gradient, with a
 * fixed 165° sweep that starts at the right and runs clockwise through the bottom. Size comes from
 * the measure specs with a 200 dp default. onSizeChanged recentres the gradient once the real size
 * is known.
 */
package com.fenrarex.jjyl.weight

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

/**
 * 步数显示View
 */
class StepCountProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val mShaderColors = intArrayOf(Color.parseColor("#4BDCD4"), Color.parseColor("#FFCC16"))
    /**
     * This is read while mPaint is built, when width and height are still 0, so the first gradient
     * is centred at the top-left corner until onSizeChanged replaces it.
     */
    private val mShader by lazy {
        SweepGradient(
            (width / 2f),
            (height / 2f),
            mShaderColors,
            null
        )
    }
    private val mArcRectF = RectF()

    private val mPaint = Paint().apply {
        this.isAntiAlias = true
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = 30f
        shader = mShader
        this.color = Color.parseColor("#ff00ff")
    }
    private val mOutCirClePaint = Paint().apply {
        this.isAntiAlias = true
        this.style = Paint.Style.FILL
        this.color = Color.parseColor("#7BABEC")
    }
    private val mInCirClePaint = Paint().apply {
        this.isAntiAlias = true
        this.style = Paint.Style.FILL
        this.color = Color.parseColor("#FFFFFF")
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawArc(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Positions are null, so the two colours spread over the whole circle from the 3 o'clock
        // angle, and the 165° arc shows a little under half of the blend.
        mPaint.shader = SweepGradient(w / 2f, h / 2f, mShaderColors, null)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val defaultSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 200f,
            resources.displayMetrics
        ).toInt()

        setMeasuredDimension(
            measureHandler(widthMeasureSpec, defaultSize),
            measureHandler(heightMeasureSpec, defaultSize)
        )
    }

    /**
     * EXACTLY takes the spec size, AT_MOST takes the smaller of the default and the limit, and
     * UNSPECIFIED keeps the default. For example, wrap_content inside a 150 dp parent gives 150
     * dp.
     */
    private fun measureHandler(measureSpec: Int, defaultSize: Int): Int {
        var measureResult = defaultSize
        val mode = MeasureSpec.getMode(measureSpec)
        val size = MeasureSpec.getSize(measureSpec)

        when (mode) {
            MeasureSpec.EXACTLY -> {
                measureResult = size
            }
            MeasureSpec.AT_MOST -> {
                measureResult = measureResult.coerceAtMost(size)
            }
        }
        return measureResult
    }

    private fun drawArc(canvas: Canvas) {
        canvas.drawCircle(
            width / 2f,
            height / 2f,
            width / 2f - 30f,
            mInCirClePaint
        )
        // The 15 px inset is half the 30 px stroke, so the ring's outer edge meets the view bounds
        // and its inner edge sits 30 px in, where the white disc ends.
        mArcRectF.set(15f, 15f, width - 15f, height - 15f)
        canvas.drawArc(mArcRectF, 0f, 165f, false, mPaint)
    }
}
