// Stand-in for haibin CalendarView's CalendarView: a week bar over one month grid drawn by the month view class set
// with setMonthView (a RangeMonthView subclass means range selection). Moves between months (scrollToPre/Next,
// scrollToCalendar) within setRange, keeps the scheme map, the selected day or range, and reports month changes,
// picks, out-of-range picks and intercepted days to the listeners. A marked day without a scheme text of its own
// reads the view's scheme_text (default "记").
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarView extends LinearLayout {
    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnCalendarInterceptListener {
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    private final Calendar mToday = addDays(null, 0);
    private Calendar mMin = of(1971, 1, 1), mMax = of(2055, 12, 31);
    private Calendar mSelected = addDays(null, 0), mRangeStart, mRangeEnd;
    private int mYear = mToday.getYear(), mMonth = mToday.getMonth();
    private Map<String, Calendar> mSchemes = new HashMap<>();
    private String mSchemeText = "记";
    private BaseMonthView mMonthView;
    private OnMonthChangeListener mMonthChangeListener;
    private OnCalendarSelectListener mSelectListener;
    private OnCalendarInterceptListener mInterceptListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Reads the raw attribute string, so a resource reference for scheme_text arrives as an @
        // followed by its numeric id, not the text. The library resolves scheme_text through
        // styled attributes.
        String schemeText = attrs == null ? null : attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "scheme_text");
        if (schemeText != null && !schemeText.isEmpty()) mSchemeText = schemeText;
        LinearLayout weekBar = new LinearLayout(context);
        for (String week : new String[]{"日", "一", "二", "三", "四", "五", "六"}) {
            TextView tv = new TextView(context);
            tv.setText(week);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(0xFF666666);
            weekBar.addView(tv, new LayoutParams(0, (int) (40 * getResources().getDisplayMetrics().density), 1f));
        }
        addView(weekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setMonthView(DefaultMonthView.class);
    }

    static Calendar of(int year, int month, int day) {
        Calendar c = new Calendar();
        c.setYear(year);
        c.setMonth(month);
        c.setDay(day);
        return c;
    }

    /** The day {@code days} after {@code from} (today when from is null). */
    static Calendar addDays(Calendar from, int days) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        if (from != null) c.set(from.getYear(), from.getMonth() - 1, from.getDay());
        c.add(java.util.Calendar.DAY_OF_MONTH, days);
        return of(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH));
    }

    public void setMonthView(Class<?> cls) {
        try {
            BaseMonthView view = (BaseMonthView) cls.getConstructor(Context.class).newInstance(getContext());
            if (mMonthView != null) removeView(mMonthView);
            mMonthView = view;
            view.mCalendarView = this;
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            refresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Range mode follows the month view class here. The library takes it from the select mode, set
     * by the select_mode attribute or setSelectRangeMode.
     */
    private boolean isRangeMode() {
        return mMonthView instanceof RangeMonthView;
    }

    boolean isInRange(Calendar calendar) {
        return calendar.compareTo(mMin) >= 0 && calendar.compareTo(mMax) <= 0;
    }

    boolean isIntercepted(Calendar calendar) {
        return mInterceptListener != null && mInterceptListener.onCalendarIntercept(calendar);
    }

    boolean isInSelectedRange(Calendar calendar) {
        if (mRangeStart == null) return false;
        if (mRangeEnd == null) return calendar.compareTo(mRangeStart) == 0;
        return calendar.compareTo(mRangeStart) >= 0 && calendar.compareTo(mRangeEnd) <= 0;
    }

    private Calendar withScheme(Calendar calendar) {
        calendar.mergeScheme(mSchemes.get(calendar.toString()), mSchemeText);
        return calendar;
    }

    private void refresh() {
        if (mMonthView == null) return;
        Calendar first = of(mYear, mMonth, 1);
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(mYear, mMonth - 1, 1);
        // The grid always starts on the Sunday on or before the 1st: a month whose 1st is a
        // Wednesday has DAY_OF_WEEK 4, so the grid starts 3 days earlier. The library can also
        // start weeks on Monday or Saturday.
        Calendar day = addDays(first, -(c.get(java.util.Calendar.DAY_OF_WEEK) - 1));
        mMonthView.mItems.clear();
        for (int i = 0; i < 42; i++, day = addDays(day, 1)) {
            day.setCurrentMonth(day.getMonth() == mMonth);
            day.setCurrentDay(day.equals(mToday));
            mMonthView.mItems.add(withScheme(day));
        }
        mMonthView.invalidate();
    }

    private void showMonth(int year, int month, boolean select) {
        if (year * 12 + month < mMin.getYear() * 12 + mMin.getMonth() || year * 12 + month > mMax.getYear() * 12 + mMax.getMonth()) return;
        boolean changed = year != mYear || month != mMonth;
        mYear = year;
        mMonth = month;
        refresh();
        if (changed && mMonthChangeListener != null) mMonthChangeListener.onMonthChange(year, month);
        if (changed && select && !isRangeMode()) {
            Calendar picked = mToday.isSameMonth(of(year, month, 1)) ? of(year, month, mToday.getDay()) : of(year, month, 1);
            mSelected = picked.compareTo(mMin) < 0 ? of(mMin.getYear(), mMin.getMonth(), mMin.getDay())
                    : picked.compareTo(mMax) > 0 ? of(mMax.getYear(), mMax.getMonth(), mMax.getDay()) : picked;
            if (mSelectListener != null) mSelectListener.onCalendarSelect(getSelectedCalendar(), false);
        }
    }

    /**
     * smoothScroll is ignored here and in scrollToNext and scrollToCalendar, so the month changes
     * at once. The library animates its pager when the flag is true.
     */
    public void scrollToPre(boolean smoothScroll) {
        showMonth(mMonth == 1 ? mYear - 1 : mYear, mMonth == 1 ? 12 : mMonth - 1, true);
    }

    public void scrollToNext(boolean smoothScroll) {
        showMonth(mMonth == 12 ? mYear + 1 : mYear, mMonth == 12 ? 1 : mMonth + 1, true);
    }

    public void scrollToCalendar(int year, int month, int day) {
        scrollToCalendar(year, month, day, false);
    }

    public void scrollToCalendar(int year, int month, int day, boolean smoothScroll) {
        Calendar calendar = of(year, month, day);
        if (!isInRange(calendar)) return;
        if (isIntercepted(calendar)) {
            mInterceptListener.onCalendarInterceptClick(calendar, false);
            return;
        }
        showMonth(year, month, false);
        if (!isRangeMode()) {
            mSelected = calendar;
            if (mSelectListener != null) mSelectListener.onCalendarSelect(getSelectedCalendar(), false);
        }
        refresh();
    }

    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        mMin = of(minYear, minMonth, minDay);
        mMax = of(maxYear, maxMonth, maxDay);
        if (!isInRange(mSelected)) mSelected = of(minYear, minMonth, minDay);
        mYear = mSelected.getYear();
        mMonth = mSelected.getMonth();
        refresh();
    }

    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        mSchemes = schemeDates == null ? new HashMap<>() : new HashMap<>(schemeDates);
        refresh();
    }

    public Calendar getSelectedCalendar() {
        return withScheme(mSelected);
    }

    public List<Calendar> getSelectCalendarRange() {
        if (!isRangeMode() || mRangeStart == null || mRangeEnd == null) return null;
        List<Calendar> list = new ArrayList<>();
        for (Calendar day = mRangeStart; day.compareTo(mRangeEnd) <= 0; day = addDays(day, 1)) {
            list.add(withScheme(of(day.getYear(), day.getMonth(), day.getDay())));
        }
        return list;
    }

    public void setSelectCalendarRange(Calendar startCalendar, Calendar endCalendar) {
        if (!isRangeMode() || startCalendar == null || endCalendar == null || endCalendar.compareTo(startCalendar) < 0) return;
        if (!isInRange(startCalendar) || !isInRange(endCalendar)) return;
        mRangeStart = of(startCalendar.getYear(), startCalendar.getMonth(), startCalendar.getDay());
        mRangeEnd = of(endCalendar.getYear(), endCalendar.getMonth(), endCalendar.getDay());
        mSelected = mRangeStart;
        scrollToCalendar(startCalendar.getYear(), startCalendar.getMonth(), startCalendar.getDay());
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mMonthChangeListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mSelectListener = listener;
        if (listener != null && !isRangeMode() && isInRange(mSelected)) listener.onCalendarSelect(getSelectedCalendar(), false);
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        mInterceptListener = listener;
        refresh();
    }

    void onDayClicked(Calendar calendar) {
        if (isIntercepted(calendar)) {
            mInterceptListener.onCalendarInterceptClick(calendar, true);
            return;
        }
        if (!isInRange(calendar)) {
            if (mSelectListener != null) mSelectListener.onCalendarOutOfRange(calendar);
            return;
        }
        Calendar picked = of(calendar.getYear(), calendar.getMonth(), calendar.getDay());
        if (isRangeMode()) {
            if (mRangeStart == null || mRangeEnd != null || picked.compareTo(mRangeStart) < 0) {
                mRangeStart = picked;
                mRangeEnd = null;
            } else {
                mRangeEnd = picked;
            }
        }
        mSelected = picked;
        if (!calendar.isCurrentMonth()) showMonth(picked.getYear(), picked.getMonth(), false);
        if (mSelectListener != null) mSelectListener.onCalendarSelect(getSelectedCalendar(), true);
        refresh();
    }

    /** The month view used when none is set: a filled circle for the selected day, a dot for marked days. */
    public static class DefaultMonthView extends MonthView {
        public DefaultMonthView(Context context) {
            super(context);
        }

        @Override
        protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
            canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f, Math.min(mItemWidth, mItemHeight) / 2f - 4, mSelectedPaint);
            return true;
        }

        @Override
        protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
            canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight * 0.85f, mItemHeight / 14f, mSchemePaint);
        }

        @Override
        protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
            boolean enabled = calendar.isCurrentMonth() && isInRange(calendar) && !onCalendarIntercept(calendar);
            canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, mTextBaseLine + y,
                    isSelected ? mSelectTextPaint : calendar.isCurrentDay() ? mCurDayTextPaint
                            : !enabled ? mOtherMonthTextPaint : hasScheme ? mSchemeTextPaint : mCurMonthTextPaint);
        }
    }
}
