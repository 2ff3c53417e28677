/*
 * Range-selection month cell renderer. onPreviewHook sizes a shared radius before cells draw, and
 * selected days are joined into a rounded band depending on whether the previous and next days are
 * also selected. Scheme days get a hollow ring. Text paints depend on selection, scheme, and
 * whether the day is in range and allowed.
 */
package com.fenrarex.jjyl.weight

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint

import com.haibin.calendarview.Calendar
import com.haibin.calendarview.RangeMonthView

class MyRangeMonthView(context: Context) : RangeMonthView(context) {

    private var mRadius: Int = 0

    override fun onPreviewHook() {
        // Division happens on integers before scaling: a 52px smaller side gives 52 / 5 = 10, and
        // 10 times 2.6 is 26px.
        mRadius = (Math.min(mItemWidth, mItemHeight) / 5 * 2.6).toInt()
        // The stroke style makes the ring in onDrawScheme hollow.
        mSchemePaint.style = Paint.Style.STROKE//空心边框的画笔Paint.
    }

    override fun onDrawSelected(
        canvas: Canvas,
        calendar: com.haibin.calendarview.Calendar,
        x: Int,
        y: Int,
        hasScheme: Boolean,
        isSelectedPre: Boolean,
        isSelectedNext: Boolean
    ): Boolean {
        val cx = x + mItemWidth / 2
        val cy = y + mItemHeight / 2
        // Middle days of a range fill the whole cell width with a band 2 * mRadius high. The last
        // day runs from the left edge to the center and ends in a circle. The first day runs from
        // the center to the right edge with a circle. A lone day is only the circle.
        if (isSelectedPre) {
            if (isSelectedNext) {
                canvas.drawRect(
                    x.toFloat(),
                    (cy - mRadius).toFloat(),
                    (x + mItemWidth).toFloat(),
                    (cy + mRadius).toFloat(),
                    mSelectedPaint
                )
            } else {
                canvas.drawRect(
                    x.toFloat(),
                    (cy - mRadius).toFloat(),
                    cx.toFloat(),
                    (cy + mRadius).toFloat(),
                    mSelectedPaint
                )
                //半径为mRadius的圆点
                canvas.drawCircle(cx.toFloat(), cy.toFloat(), mRadius.toFloat(), mSelectedPaint)
            }
        } else {
            if (isSelectedNext) {
                canvas.drawRect(
                    cx.toFloat(),
                    (cy - mRadius).toFloat(),
                    (x + mItemWidth).toFloat(),
                    (cy + mRadius).toFloat(),
                    mSelectedPaint
                )
            }
            //半径为mRadius的圆点
            canvas.drawCircle(cx.toFloat(), cy.toFloat(), mRadius.toFloat(), mSelectedPaint)
        }

        return false
    }


    override fun onDrawScheme(
        canvas: Canvas,
        calendar: Calendar,
        x: Int,
        y: Int,
        isSelected: Boolean
    ) {
        canvas.drawCircle(
            (x + mItemWidth / 2).toFloat(), (y + mItemHeight / 2).toFloat(),
            mRadius.toFloat(), mSchemePaint
        )
    }

    override fun onDrawText(
        canvas: Canvas,
        calendar: Calendar,
        x: Int,
        y: Int,
        hasScheme: Boolean,
        isSelected: Boolean
    ) {
        val baseLine = mTextBaseLine + y
        val cx = x + mItemWidth / 2
        /*月份和不是外来*/
        val isInRange = isInRange(calendar)
        val isEnable = !onCalendarIntercept(calendar)
        // Selected days use the selected paints. Otherwise the scheme or month paint is used only
        // for a current-month day that is in range and not intercepted, and today always keeps its
        // own paint.
        if (isSelected) {
            canvas.drawText(calendar.day.toString(), cx.toFloat(), baseLine, mSelectTextPaint)
            // The lunar text sits a fifth of the cell height below the day baseline.
            canvas.drawText(
                calendar.lunar,
                cx.toFloat(),
                baseLine + mItemHeight / 5,
                mSelectedLunarTextPaint
            )
        } else if (hasScheme) {
            canvas.drawText(
                calendar.day.toString(), cx.toFloat(), baseLine,
                if (calendar.isCurrentDay) mCurDayTextPaint else if (calendar.isCurrentMonth && isInRange && isEnable) mSchemeTextPaint else mOtherMonthTextPaint
            )
            canvas.drawText(
                calendar.lunar,
                cx.toFloat(),
                baseLine + mItemHeight / 5,
                mCurMonthLunarTextPaint
            )

        } else {
            canvas.drawText(
                calendar.day.toString(), cx.toFloat(), baseLine,
                if (calendar.isCurrentDay) mCurDayTextPaint else if (calendar.isCurrentMonth && isInRange && isEnable) mCurMonthTextPaint else mOtherMonthTextPaint
            )
            canvas.drawText(
                calendar.lunar,
                cx.toFloat(),
                baseLine + mItemHeight / 5,
                mCurMonthLunarTextPaint
            )
        }
    }

}
