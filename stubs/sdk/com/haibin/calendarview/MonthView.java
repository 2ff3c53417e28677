// Stand-in for haibin CalendarView's MonthView: single-selection month grid; per day it asks the subclass to draw
// the selection, the scheme mark and the text, in the library's order.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public abstract class MonthView extends BaseMonthView {
    public MonthView(Context context) {
        super(context);
    }

    @Override
    final void drawItem(Canvas canvas, Calendar calendar, int x, int y) {
        boolean isSelected = mCalendarView != null && calendar.isCurrentMonth() && calendar.equals(mCalendarView.getSelectedCalendar());
        boolean hasScheme = calendar.hasScheme();
        if (hasScheme) {
            boolean drawScheme = !isSelected || onDrawSelected(canvas, calendar, x, y, true);
            if (drawScheme) {
                mSchemePaint.setColor(calendar.getSchemeColor() != 0 ? calendar.getSchemeColor() : SCHEME_THEME_COLOR);
                onDrawScheme(canvas, calendar, x, y);
            }
        } else if (isSelected) {
            onDrawSelected(canvas, calendar, x, y, false);
        }
        onDrawText(canvas, calendar, x, y, hasScheme, isSelected);
    }

    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);
}
