/*
 * Month grid cell renderer for the calendar library. A selected day gets a filled 14dp circle, and
 * each day shows its number with the lunar text beneath it. Scheme marks draw nothing. The text
 * paints come from the base class and are chosen by the day's state.
 */
package com.fenrarex.jjyl.weight

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint

import com.haibin.calendarview.Calendar
import com.haibin.calendarview.MonthView
import com.fenrarex.jjyl.util.DisplayUtil

class MyMonthView(context: Context) : MonthView(context) {
    private val mSchemeBasicPaint = Paint()
    private val mRadio: Float
    private val mPadding: Int
    private val mSchemeBaseLine: Float

    init {
        //初始化画笔
        mSchemeBasicPaint.isAntiAlias = true
        mSchemeBasicPaint.style = Paint.Style.FILL
        mSchemeBasicPaint.textAlign = Paint.Align.CENTER
        mSchemeBasicPaint.color = 0xffed5353.toInt()
        mSchemeBasicPaint.isFakeBoldText = true
        //初始化常量
        mRadio = DisplayUtil.dip2px(context, 7f).toFloat()
        mPadding = DisplayUtil.dip2px(context, 4f)
        mSchemeBaseLine =
            mRadio - mSchemeBasicPaint.fontMetrics.descent + (mSchemeBasicPaint.fontMetrics.bottom - mSchemeBasicPaint.fontMetrics.top) / 2 + DisplayUtil.dip2px(
                context, 1f
            ).toFloat()

    }

    /**
     * @param canvas   　　 　画布
     * @param calendar 　　  绘制日历的 Calendar
     * @param x        　　 日历Card x起点坐标
     * @param y        　　 日历Card y起点坐标
     * @param hasScheme    是否是被标记的日期
     * @return 是否绘制onDrawScheme 　　true or false
     */
    override fun onDrawSelected(
        canvas: Canvas,
        calendar: Calendar,
        x: Int,
        y: Int,
        hasScheme: Boolean
    ): Boolean {
        // The circle is centered horizontally in the cell and sits a third of the cell height
        // above mTextBaseLine + y. This places it around the day number, which is drawn a sixth of
        // the height above that line.
        var cx = x + mItemWidth / 2
        mSelectedPaint.style = Paint.Style.FILL
        canvas.drawCircle(
            (cx).toFloat(), mTextBaseLine + y - mItemHeight / 3,
         DisplayUtil.dip2px(context, 14f).toFloat(), mSelectedPaint
        )
        // Returning true lets the library go on to onDrawScheme, which draws nothing in this view.
        return true
    }

    /**
     * 绘制日期文字
     *
     * @param canvas      　　画布
     * @param calendar    　　绘制日历的 Calendar
     * @param x           　　日历Card x起点坐标
     * @param y           　　日历Card y起点坐标
     * @param hasScheme   　　是否是被标记的日期
     * @param isSelected  　　是否选中日期
     * */
    override fun onDrawText(
        canvas: Canvas,
        calendar: Calendar,
        x: Int, y: Int,
        hasScheme: Boolean,
        isSelected: Boolean
    ) {
        val cx = x + mItemWidth / 2
        // The day baseline is raised by a sixth of the cell height and the lunar baseline lowered
        // by a tenth. With a 60px cell, the day sits 10px above mTextBaseLine + y and the lunar
        // text 6px below it.
        val cy = y - mItemHeight / 6
        // Days outside the allowed range and days rejected by onCalendarIntercept both use the
        // other-month paints, so they look disabled even when selected.
        if (isInRange(calendar)) {

            if (onCalendarIntercept(calendar)) {

                canvas.drawText(
                    calendar.day.toString(),
                    cx.toFloat(),
                    mTextBaseLine + cy,
                    mOtherMonthTextPaint
                )
                canvas.drawText(
                    calendar.lunar,
                    cx.toFloat(),
                    mTextBaseLine + y + mItemHeight / 10,
                    mOtherMonthLunarTextPaint
                )

            } else if (isSelected) {
                canvas.drawText(
                    calendar.day.toString(),
                    cx.toFloat(),
                    mTextBaseLine + cy,
                    mSelectTextPaint
                )
                canvas.drawText(
                    calendar.lunar,
                    cx.toFloat(),
                    mTextBaseLine + y + mItemHeight / 10,
                    mSelectedLunarTextPaint
                )
            } else {

                // Unselected in-range days pick the paint by priority: today first, then days of
                // the shown month, then spill-over days from neighbouring months.
                canvas.drawText(
                    calendar.day.toString(),
                    cx.toFloat(),
                    mTextBaseLine + cy,
                    if (calendar.isCurrentDay) mCurDayTextPaint else if (calendar.isCurrentMonth) mCurMonthTextPaint else mOtherMonthTextPaint
                )
                canvas.drawText(
                    calendar.lunar, cx.toFloat(),
                    mTextBaseLine + y + mItemHeight / 10,
                    if (calendar.isCurrentDay) mCurDayLunarTextPaint else if (calendar.isCurrentMonth) mCurMonthLunarTextPaint else mOtherMonthLunarTextPaint
                )

            }
        } else {
            canvas.drawText(
                calendar.day.toString(),
                cx.toFloat(),
                mTextBaseLine + cy,
                mOtherMonthTextPaint
            )
            canvas.drawText(
                calendar.lunar,
                cx.toFloat(),
                mTextBaseLine + y + mItemHeight / 10,
                mOtherMonthLunarTextPaint
            )
        }
    }

    /**
     * 事件标记不绘制
     *
     * @param canvas   　　 画布
     * @param calendar 　　绘制日历的 Calendar
     * @param x        　　 日历Card x起点坐标
     * @param y        　　 日历Card y起点坐标
     * */
    override fun onDrawScheme(canvas: Canvas, calendar: Calendar, x: Int, y: Int) {

    }


}
