/*
 * Bar chart that paints horizontal colored bands behind its bars. setBgColor supplies a list of
 * ranges. On every onDraw, each range's start and stop are mapped from left-axis values to pixels
 * and filled as a rectangle across the full x range, before the library draws the chart itself.
 */
package com.fenrarex.jjyl.weight

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import com.torsavik.comment.ext.util.dp2px
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.YAxis

class YBarChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = -1,
) : BarChart(context, attrs, defStyle) {

    //虚线画笔
    private val mDottedLinePaint =
        Paint().apply {
            val parseColor = Color.parseColor("#E0E9F0")
            color = parseColor
            strokeWidth = context.dp2px(1).toFloat()
            pathEffect = DashPathEffect(floatArrayOf(10f, 5f), 0f)
        }

    //设置背景颜色
    private var bgList: ArrayList<ChartBackgroundColor> = arrayListOf()

    /**
     * The bands are painted first so the bars, grid and axes drawn by super.onDraw land on top of
     * them.
     */
    override fun onDraw(canvas: Canvas) {
        //绘制背景颜色
        drawBgColor(canvas)
        super.onDraw(canvas)
    }

    //绘制背景颜色区间
    private fun drawBgColor(canvas: Canvas) {
        if (bgList.isNotEmpty()) {

            //设置绘制区域颜色
            val paint = Paint()
            // Each band runs from xChartMin to xChartMax across, so it spans the whole data width.
            // Vertically it covers the left-axis values from the entry's start to its stop.
            bgList.forEach {
                //绘制区间长方形(左下角顶点)
                val leftBottomPoint =
                    getPixelForValues(xChartMin, it.start, YAxis.AxisDependency.LEFT)
                //绘制区间长方形(右上角顶点)
                val rightTopPoint =
                    getPixelForValues(xChartMax, it.stop, YAxis.AxisDependency.LEFT)

                // 绘制矩形
                paint.color = it.color // 设置填充颜色
                canvas.drawRect(
                    RectF(
                        leftBottomPoint.x.toFloat(),
                        leftBottomPoint.y.toFloat(),
                        rightTopPoint.x.toFloat(),
                        rightTopPoint.y.toFloat()
                    ),
                    paint
                )
            }
        }
    }

    /**
     * Keeps the caller's list itself, so later changes to it show up on the next draw.
     */
    fun setBgColor(arrayList: ArrayList<ChartBackgroundColor>) {
        this.bgList = arrayList
    }
}
