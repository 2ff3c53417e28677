/*
 * Draws a fixed-size circular progress gauge made of a background bitmap, a centred label showing
 * the current value and a unit, a round-capped arc, and a dot marking the arc's end. The arc is
 * swept clockwise from the top in proportion to value over maximum. The constructor reads the
 * colour and unit from XML attributes and builds the paints once. setAnimation then supplies the
 * value and maximum and triggers the redraw, and onDraw renders from that shared state.
 */
package com.fenrarex.jjyl.weight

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
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

class CircleProgressView : View {

    //圆弧-颜色
    private var mAcrPaintColor: Int = 0

    //圆弧画笔
    private lateinit var mAcrPain: Paint

    //小圆点画笔
    private lateinit var mSmallPaint: Paint

    //圆弧边与外侧距离
    private var edgeDistance: Float = dp2px(3).toFloat()

    //圆心文字
    private lateinit var mTextTitlePaint: Paint
    private var unit: String = ""

    private var mMaxProgress: Int=0
    private var currentAngleLength: Float=0f

    /**
     * Built lazily on first draw, so it keeps the size the view had at that time. Insetting by
     * edgeDistance, which is also the stroke width, keeps the stroke inside the view.
     */
    private val mAcrRect by lazy { RectF(edgeDistance, edgeDistance, width - edgeDistance, height - edgeDistance) }
    private val mTextTitleRectF by lazy { RectF(0f, 0f, height.toFloat(), height.toFloat()) }


    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?=null, defStyleAttr: Int = -1) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        attrs?.let {
            val obtainStyledAttributes = context.obtainStyledAttributes(it, R.styleable.CircleProgressView)
            mAcrPaintColor = obtainStyledAttributes.getColor(R.styleable.CircleProgressView_arcColor, Color.TRANSPARENT)

           // When attrs is present, a missing mUnit attribute makes the !! throw. Without attrs,
           // unit stays empty.
           unit=obtainStyledAttributes.getString(R.styleable.CircleProgressView_mUnit)!!
            obtainStyledAttributes.recycle()
        }

        mAcrPain = Paint().apply {
            isAntiAlias = true
            strokeWidth = edgeDistance
            color = mAcrPaintColor
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
        }

        mSmallPaint = Paint().apply {
            isAntiAlias = true
            color = Color.WHITE
            style = Paint.Style.FILL
        }

        mTextTitlePaint = Paint().apply {
            isAntiAlias = true
            color = Color.parseColor("#404449")
            textSize=dp2px(16).toFloat()
            textAlign=Paint.Align.CENTER
        }

    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The measure specs are ignored and the view is always dp2px(110) on each side, which
        // drawBg's centring relies on.
        setMeasuredDimension(dp2px(110), dp2px(110))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val halfWidth = width / 2
        val halfHeight = height / 2
        drawBg(canvas)
        drawText(canvas)
        // The sweep is value*360/max degrees, starting from -90, which is the top. For example, 30
        // of 120 gives 90 degrees, ending at three o'clock. mMaxProgress stays 0 until
        // setAnimation runs.
        canvas.drawArc(mAcrRect, -90F, currentAngleLength * 360 / mMaxProgress, false, mAcrPain)
        // This is the end of the arc: x = centre + r·sin θ and y = centre − r·cos θ, with θ
        // measured clockwise from the top. At 90 degrees this gives (centre + r, centre).
        canvas.drawCircle(
            halfWidth + mAcrRect.width() / 2 * sin((currentAngleLength * 360 / mMaxProgress) * PI / 180).toFloat(),
            halfHeight - mAcrRect.width() / 2 * cos((currentAngleLength * 360 / mMaxProgress) * PI / 180).toFloat(),
            edgeDistance / 2,
            mAcrPain
        )
        // Same point, drawn as a smaller white filled dot inside the ring drawn just above.
        canvas.drawCircle(
            halfWidth + mAcrRect.width() / 2 * sin((currentAngleLength * 360 / mMaxProgress) * PI / 180).toFloat(),
            halfHeight - mAcrRect.width() / 2 * cos((currentAngleLength * 360 / mMaxProgress) * PI / 180).toFloat(),
            edgeDistance / 4,
            mSmallPaint
        )
    }

    private val bitmap: Bitmap by lazy { BitmapFactory.decodeResource(resources, R.mipmap.draw_bg) }

    //画背景
    private fun drawBg(canvas: Canvas) {
        // The y offset also uses width; it still centres vertically because onMeasure makes the
        // view square.
        canvas.drawBitmap(bitmap, (width - bitmap.width) / 2f,
            (width - bitmap.width) / 2f, mAcrPain)
    }

    private fun drawText(canvas: Canvas) {
        val mTextTitleFontMetrics = mTextTitlePaint.fontMetrics
        // Offset from the rect's centre to the baseline that vertically centres the glyphs.
        val mTextTitleTop = (mTextTitleFontMetrics.bottom - mTextTitleFontMetrics.top) / 2 - mTextTitleFontMetrics.bottom
        canvas.drawText(
            "${currentAngleLength.toInt()}$unit", mTextTitleRectF.centerX(),
            mTextTitleRectF.centerY() + mTextTitleTop,mTextTitlePaint
        )
    }

    /**
     * Stores the values and redraws the view with them.
     */
    fun setAnimation(currentAngleLength: Int,maxAngle:Int) {
        mMaxProgress=maxAngle
        this.currentAngleLength=currentAngleLength.toFloat()
        invalidate()
    }


}
