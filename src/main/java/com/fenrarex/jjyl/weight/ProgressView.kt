/*
 * Draws a fixed-size circular progress ring with two centred lines of text: a label, and below it
 * the current value followed by 千卡. A full background circle and a progress arc share one
 * rectangle and one stroke width. The arc starts at the top and sweeps clockwise by
 * currentAngleLength/mMaxProgress of a full turn. setAnimation stores the maximum and animates the
 * value from 0 over 1000 ms, redrawing on each frame.
 */
package com.fenrarex.jjyl.weight

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.torsavik.comment.ext.util.dp2px

//进度条
class ProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?=null,
    defStyleAttr:Int=-1
) : View(context,attrs,defStyleAttr) {

    /**
     * Denominator of the sweep fraction; only setAnimation sets it.
     */
    private var  mMaxProgress:Int=0
    /**
     * Animated value, used both as the arc's numerator and as the shown number; e.g. 500 of max
     * 1000 gives a 180° sweep.
     */
    private var currentAngleLength=0f
    /**
     * Serves as both the ring's inset and its stroke width, so half the stroke lies outside the
     * rectangle.
     */
    private var edgeDistance= dp2px(8).toFloat()


    /**
     * Lazy so width and height are read at first draw, after layout; later size changes are not
     * picked up.
     */
    private val mAcrRect  by lazy {RectF(edgeDistance,edgeDistance,width-edgeDistance,height-edgeDistance)  }
    private val mAcrPain=Paint().apply {
        isAntiAlias=true
        style=Paint.Style.STROKE
        strokeWidth=edgeDistance
        color= Color.parseColor("#FFD601")
        strokeCap=Paint.Cap.ROUND
    }
    private val mAcrBgPain=Paint().apply {
        isAntiAlias=true
        style=Paint.Style.STROKE
        strokeWidth=edgeDistance
        color= Color.parseColor("#E0E9F0")
    }
    private val mTextTitlePaint= Paint().apply {
        isAntiAlias = true
        color = Color.parseColor("#404449")
        textSize = dp2px(14).toFloat()
        textAlign = Paint.Align.CENTER
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Ignores the measure specs and always reports a 134dp square.
        setMeasuredDimension(dp2px(134),dp2px(134))
    }
   private fun drawText(canvas: Canvas){
        val metrics = mTextTitlePaint.fontMetrics
        // Offset from the vertical centre line to the baseline, so each text line is centred on
        // its target y.
        val baseline = (metrics.bottom - metrics.top) / 2 - metrics.bottom
        //绘制数值
        var baseLineY = baseline + width / 4 * 2.5f
        // toInt truncates, so 12.9 shows as 12.
        canvas.drawText("${currentAngleLength.toInt()}千卡", width / 2f, baseLineY,mTextTitlePaint)
        //绘制标题
        baseLineY = baseline + width / 4 * 1.5f
        canvas.drawText("摄入量", width / 2f, baseLineY, mTextTitlePaint)
    }
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawText(canvas)
        //背景圆环
        canvas.drawArc(mAcrRect,0f,360f,false,mAcrBgPain)
        //进度条
        canvas.drawArc(mAcrRect,-90f, 360*currentAngleLength/mMaxProgress,false,mAcrPain)

    }
    /**
     * Each call restarts from 0 with its own animator.
     */
    fun setAnimation(current:Float, maxProgress:Int){
        mMaxProgress=maxProgress
        val animator= ValueAnimator.ofFloat(0f,current).apply {
            duration=1000
            addUpdateListener { animation ->
                currentAngleLength=animation.animatedValue as Float
                invalidate()
            }
        }
        animator.start()
    }
}
