/*
 * Gradient arc gauge with a centered text label. Attributes set the start angle, sweep, width and
 * colors, and setProgress stores a progress value where 100 covers the full sweep, plus a label.
 * onDraw draws the label, the background arc and a progress arc made of one-degree slices colored
 * by linear interpolation. With animation on, each draw moves curProgress one step toward progress
 * and asks for another frame until they match.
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
import com.fenrarex.jjyl.R

class ProgressRing @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) :
    View(context, attrs) {

    //步数
    private var stepCount: String = ""

    //当前进度
    private var curProgress: Int = 0

    //起始角度
    private var startAngle: Int = 0

    //扫过的角度
    private var sweepAngle: Int = 0

    //单位角度
    private var unitAngle: Float = 0f

    //背景颜色
    private var bgColor: Int = 0

    //进度条颜色
    private var progressStartColor: Int = 0

    private var progressEndColor: Int = 0

    //是否显示动画
    private var showAnim: Boolean = true

    //进度条宽度
    private var progressWidth: Float = 0f
    private var progress: Int = 0

    /**
     * Lazy so that progressWidth and bgColor are read after the init block below sets them. An
     * eager initializer here would run first and see the zero defaults.
     */
    private val bgPaint by lazy {
        //背景画笔
        Paint().apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeWidth = progressWidth
            color = bgColor
        }
    }

    private val progressPaint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeWidth = progressWidth
        }
    }


    /**
     * Attributes are read by index within R.styleable.ProgressRing. Without attrs every field
     * keeps its default, including sweepAngle 0.
     */
    init {
        attrs?.let {
            (context.obtainStyledAttributes(attrs, R.styleable.ProgressRing)).apply {
                progressStartColor = getColor(3, 0xFFFFFF00.toInt())
                // The end color defaults to the start color, which gives a solid arc.
                progressEndColor = getColor(2, progressStartColor)
                progress = getInt(1, 0)
                bgColor = getColor(0, bgColor)
                progressWidth = getDimension(4, 8f)
                startAngle = getInt(6, -180)
                sweepAngle = getInt(7, 180)
                showAnim = getBoolean(5, true)
                recycle()
            }
        }
        // Degrees per progress unit: the default 180 sweep gives 1.8, so progress 50 covers 90
        // degrees.
        unitAngle = sweepAngle / 100.toFloat()
    }


    /**
     * The oval's bottom is at twice the view height, so a -180 start with a 180 sweep draws its
     * upper half inside the view. The rectangle is computed on first access, from the size at that
     * time.
     */
    private val pRectF by lazy {
        RectF(
            progressWidth / 2f + paddingLeft,
            progressWidth / 2f + paddingTop,
            width - progressWidth / 2f - paddingRight,
            height * 2 - progressWidth / 2f - paddingBottom
        )
    }

    private val mTextTitleRectF by lazy {
        RectF(0f, 0f, width.toFloat(), height.toFloat())
    }

    private fun drawBg(canvas: Canvas) {
        //绘制背景弧线
        canvas.drawArc(pRectF, startAngle.toFloat(), sweepAngle.toFloat(), false, bgPaint)
    }

    private fun drawProgress(canvas: Canvas) {
        //绘制进度弧线
        if (showAnim) {
            // Draws slices 0..progressAngle inclusive, each 1 degree wide, with color at fraction
            // i / progressAngle. For 90 degrees that is 91 slices going from the start color to
            // the end color.
            val progressAngle = (curProgress * unitAngle).toInt()
            for (i in 0..progressAngle) {
                progressPaint.color =
                    getGradient(
                        i.toFloat() / progressAngle.toFloat(),
                        progressStartColor,
                        progressEndColor
                    )
                canvas.drawArc(pRectF, startAngle + i.toFloat(), 1f, false, progressPaint)
            }
        }
        if (!showAnim) {
            // Without animation the ring is drawn straight at the current progress.
            val progressAngle = (progress * unitAngle).toInt()
            for (i in 0..progressAngle) {
                progressPaint.color =
                    getGradient(
                        i.toFloat() / progressAngle.toFloat(),
                        progressStartColor,
                        progressEndColor
                    )
                canvas.drawArc(pRectF, startAngle + i.toFloat(), 1f, false, progressPaint)
            }
        }

    }

    /**
     * 该代码作用：用于动态修改（指定）进度值，并刷新View
     */

    fun setProgress(progress: Int, stepCount: String) {
        // invalidate leads to onDraw, which, with animation on, steps curProgress toward the new
        // value.
        this.progress = progress
        this.stepCount = stepCount
        invalidate()  //刷新View
    }

    fun getProgress() = progress

    private val mTextTitlePaint by lazy {
        Paint().apply {
            isAntiAlias = true
            color = Color.parseColor("#404449")
            textSize = this@ProgressRing.dp2px(32).toFloat()
            textAlign = Paint.Align.CENTER
        }
    }

    private fun drawText(canvas: Canvas) {
        val text: String = stepCount
        //适配Rect居中实现
        val textHeight: Float =
            (mTextTitlePaint.fontMetrics.bottom - mTextTitlePaint.fontMetrics.top) / 2f - mTextTitlePaint.fontMetrics.bottom
        val textY: Float = mTextTitleRectF.centerY() + textHeight + dp2px(16)
        canvas.drawText(text, mTextTitleRectF.centerX(), textY, mTextTitlePaint)
    }

    private fun getGradient(fraction: Float, startColor: Int, endColor: Int): Int {
        @Suppress("NAME_SHADOWING")
        var fraction = fraction
        // Fractions above 1 are clamped. Each channel is interpolated linearly and truncated, so
        // halfway from red 255 to 0 gives 127.
        if (fraction > 1) {
            fraction = 1f
        }
        val sa = Color.alpha(startColor)
        val sr = Color.red(startColor)
        val sb = Color.blue(startColor)
        val sg = Color.green(startColor)
        val ea = Color.alpha(endColor)
        val er = Color.red(endColor)
        val eb = Color.blue(endColor)
        val alpha = sa + fraction * (ea - sa)
        val red = sr + fraction * (er - sr)
        val green = sg + fraction * (Color.green(endColor) - sg)
        val blue = sb + fraction * (eb - sb)
        return Color.argb(alpha.toInt(), red.toInt(), green.toInt(), blue.toInt())
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //绘制文字
        drawText(canvas)
        //绘制背景
        drawBg(canvas)
        //绘制进度
        drawProgress(canvas)
        //如果显示动画，则执行动画
        if (!showAnim) {
            return
        }
        //逐步增加当前进度
        if (curProgress < progress) {
            curProgress++
            postInvalidate()
        } else if (curProgress > progress) {
            curProgress--
            postInvalidate()
        }

    }
}
