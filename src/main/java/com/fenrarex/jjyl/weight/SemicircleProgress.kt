/*
 * Draws a half-ring gauge: a track arc, one or two progress arcs that start at the left end and
 * sweep clockwise over the top, and a centred text label with the values. Colours and the double
 * mode are read once from XML attributes, and the paints copy those colours when they are built.
 * Callers pass values through setAnimation, and onDraw turns each value into a sweep of value ×
 * 180 / max degrees. The view always measures to 146 × 73 dp, half as tall as wide, to fit the
 * half ring.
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

class SemicircleProgress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    //圈圈的宽度
    private var progressWidth: Float = dp2px(6).toFloat()

    //最大进度值/百分比
    private var mMaxProgress = 0

    //当前已到达到值
    private var current1AngleLength = 0f

    //当前已到达到值
    private var current2AngleLength = 0f

    //是否开启双进度
    private var isDoubleProgress = false
    private var sp1Color = 0 //上层进度条颜色
    private var sp2Color = 0
    private var spColor = 0

    /**
     * Must stay above the paint properties, because Kotlin runs initializers and init blocks in
     * source order, so the paints read the colours only after this block sets them. Without attrs
     * the colours stay 0 (transparent) and double mode stays off. With attrs but no isDouble
     * entry, double mode defaults to on.
     */
    init {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SemicircleProgress)
            isDoubleProgress = typedArray.getBoolean(R.styleable.SemicircleProgress_isDouble, true)
            sp1Color = typedArray.getColor(R.styleable.SemicircleProgress_sp1_color, Color.YELLOW)
            sp2Color = typedArray.getColor(R.styleable.SemicircleProgress_sp2_color, Color.YELLOW)
            spColor = typedArray.getColor(R.styleable.SemicircleProgress_sp_color, Color.YELLOW)
            typedArray.recycle()
        }
    }

    private val spPaint = Paint().apply {
        this.style = Paint.Style.STROKE
        this.isAntiAlias = true
        this.strokeCap = Paint.Cap.ROUND		//设置边缘为扩展
        this.strokeWidth = progressWidth
        this.color = spColor
    }

    private val sp1Paint = Paint().apply {
        this.style = Paint.Style.STROKE
        this.isAntiAlias = true
        this.strokeCap = Paint.Cap.ROUND		//设置边缘为扩展
        this.strokeWidth = progressWidth
        this.color = sp1Color
    }

    private val sp2Paint = Paint().apply {
        this.style = Paint.Style.STROKE
        this.isAntiAlias = true
        this.strokeCap = Paint.Cap.ROUND		//设置边缘为扩展
        this.strokeWidth = progressWidth
        this.color = sp2Color
    }

    /**
     * Built on first draw from the size and padding at that moment, and never rebuilt. Its bottom
     * at twice the height gives an oval twice as tall as the view, so only the top half shows. At
     * 146 × 73 dp with a 6 dp stroke and no padding, it spans 3 to 143 dp both ways.
     */
    private val pRectF: RectF by lazy {
        RectF(
            progressWidth / 2 + paddingLeft.toFloat(),
            progressWidth / 2 + paddingTop.toFloat(),
            (width - progressWidth / 2 - paddingRight).toFloat(),
            (height * 2 - progressWidth / 2 - paddingBottom).toFloat()
        )
    }
    private val mTextTitleRectF: RectF by lazy {
        RectF(0f, 0f, width.toFloat(), height.toFloat())
    }

    private var mTextTitlePaint = Paint().apply {
        this.isAntiAlias = true//抗锯齿
        this.color = Color.parseColor("#404449")
        this.textSize = dp2px(32).toFloat()//字体大小
        this.textAlign = Paint.Align.CENTER
    }

    /**
     * Both specs are ignored, so layout sizes such as match_parent have no effect.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMeasure = dp2px(146)
        val heightMeasure = dp2px(73)
        setMeasuredDimension(widthMeasure, heightMeasure)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawText(canvas)
        canvas.drawArc(pRectF, -180f, 180f, false, spPaint)
        //绘制当前进度
        if (current1AngleLength > current2AngleLength) {
            canvas.drawArc(
                pRectF,
                -180f,
                current1AngleLength * 180 / mMaxProgress,
                false, sp1Paint
            )
            if (isDoubleProgress) {
                canvas.drawArc(
                    pRectF,
                    -180f,
                    current2AngleLength * 180 / mMaxProgress,
                    false, sp2Paint
                )
            }
        } else {
            // When the values are equal or the second is larger, the second arc goes underneath
            // and the first is drawn last.
            if (isDoubleProgress) {
                canvas.drawArc(
                    pRectF,
                    -180f,
                    current2AngleLength * 180 / mMaxProgress,
                    false, sp2Paint
                )
            }
            canvas.drawArc(
                pRectF,
                -180f,
                current1AngleLength * 180 / mMaxProgress,
                false, sp1Paint
            )
        }


    }

    /**
     * 设置进度条参数
     */
    fun setAnimation(current1: Int, current2: Int, maxProgress: Int) {
        // Stores the values and redraws the view with them.
        this.mMaxProgress = maxProgress
        this.current1AngleLength = current1.toFloat()
        this.current2AngleLength = current2.toFloat()
        invalidate()
    }
    /**
     * Double mode shows "first/second" and single mode shows the first value followed by Kg. Both
     * cut the stored floats to whole numbers.
     */
    private fun drawText(canvas: Canvas) {
        //繪製百分比數字
        val percentStr = if (isDoubleProgress)  "${this.current1AngleLength.toInt()}/${this.current2AngleLength.toInt()}"
        else "${this.current1AngleLength.toInt()}" + "Kg"
        //计算baseline
        val fontMetrics = mTextTitlePaint.fontMetrics
        // This is the offset from the text's vertical middle to its baseline, so adding it to
        // centerY centres the glyphs in the view. The extra 16 dp then moves the label down toward
        // the ring's open side.
        val distance = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom
        val baseline = mTextTitleRectF.centerY() + distance
        canvas.drawText(
            percentStr,                 //绘制的文字
            mTextTitleRectF.centerX(),  //x轴
            baseline + dp2px(16),       //y轴
            mTextTitlePaint             //paint
        )
    }


}
