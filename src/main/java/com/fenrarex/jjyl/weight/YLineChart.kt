/*
 * Line chart that paints colored value bands behind its lines and draws up to three stacked marker
 * views for each highlighted entry. Bands come from setBgColor and are painted in onDraw before
 * the library draws the chart. The marker views are registered through three setters and held only
 * through weak references, so the chart does not keep them alive. drawMarkers replaces the
 * library's single-marker drawing: it needs both the content and point markers present, while the
 * line marker is optional.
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
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.YAxis
import java.lang.ref.WeakReference

class YLineChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = -1,
) : LineChart(context, attrs, defStyle) {

    /**
     * Each marker reference is null until its setter runs, and its get() returns null once the
     * view has been collected.
     */
    private var mBloodPressureMarkView: WeakReference<YLineMarkView>? = null
    private var mPointMarkView: WeakReference<PointMarkView>? = null
    private var mLineMarkView: WeakReference<LineMarkView>? = null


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

    override fun onDraw(canvas: Canvas) {
        //绘制背景颜色
        drawBgColor(canvas)
        super.onDraw(canvas)
    }

    //绘制背景颜色区间
    private fun drawBgColor(canvas: Canvas) {
        // Each band covers xChartMin to xChartMax across, and the start-to-stop span of left-axis
        // values vertically.
        if (bgList.isNotEmpty()) {

            //设置绘制区域颜色
            val paint = Paint()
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

    fun setBgColor(arrayList: ArrayList<ChartBackgroundColor>) {
        this.bgList = arrayList
    }

    //判断内容Marker和圆圈Marker是否都为null
    fun isMarkerAllNull(): Boolean =
        mBloodPressureMarkView?.get() == null && mPointMarkView?.get() == null


    fun setBloodPressureMarkView(bloodPressureMarkView: YLineMarkView) {
        mBloodPressureMarkView = WeakReference(bloodPressureMarkView)
    }

    fun setPointMarkView(positionMarker: PointMarkView) {
        mPointMarkView = WeakReference(positionMarker)
    }

    fun setLineMarkView(lineMarkView: LineMarkView) {
        mLineMarkView = WeakReference(lineMarkView)
    }


    override fun drawMarkers(canvas: Canvas) {

        val markView = mBloodPressureMarkView?.get()
        val pointMarkView = mPointMarkView?.get()
        val lineMarkView = mLineMarkView?.get()
        // if there is no marker view, drawing marker is disabled or nothing is highlighted
        if (markView == null || pointMarkView == null || !isDrawMarkersEnabled || !valuesToHighlight()) return

        // Highlights are skipped when their entry is missing, lies beyond the animated part of the
        // data set, or falls outside the viewport. For example, with 100 entries at phaseX 0.5,
        // any entry index above 50 is skipped.
        for (i in mIndicesToHighlight.indices) {
            val highlight = mIndicesToHighlight[i]
            val dataSet = mData.getDataSetByIndex(highlight.dataSetIndex)
            val e = mData.getEntryForHighlight(mIndicesToHighlight[i])
            val entryIndex = dataSet.getEntryIndex(e)
            if (e == null || entryIndex > dataSet.entryCount * mAnimator.phaseX) continue
            val pos = getMarkerPosition(highlight)

            // check bounds
            if (!mViewPortHandler.isInBounds(pos[0], pos[1])) continue

            // Drawn first and anchored at the point itself, so the point and content markers drawn
            // after it paint over it.
            lineMarkView?.refreshContent(e, highlight)
            lineMarkView?.draw(canvas, pos[0], pos[1])

            //绘制圆圈marker
            pointMarkView.refreshContent(e, highlight)
            // Subtracting half its width and half its height centers the circle marker on the
            // point.
            pointMarkView.draw(canvas, pos[0] - (pointMarkView.width / 2f), pos[1] - (pointMarkView.height / 2f))

            //绘制内容marker
            markView.refreshContent(e, highlight)
            // The content marker is anchored one circle-marker height above the point, so it sits
            // clear of the circle.
            markView.draw(
                canvas,
                pos[0],
                pos[1] - pointMarkView.height
            )
        }
    }
}
