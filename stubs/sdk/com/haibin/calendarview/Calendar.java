// Stand-in for haibin CalendarView's Calendar: one day (year, month 1-12, day) with its display flags and scheme
// marks; toString() is "yyyyMMdd", the key of the scheme map. A day counts as marked by schemes, a scheme text or
// a scheme colour.
package com.haibin.calendarview;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class Calendar implements Serializable, Comparable<Calendar> {
    private int year;
    private int month;
    private int day;
    private boolean isCurrentMonth;
    private boolean isCurrentDay;
    private String lunar = "";
    private String scheme;
    private int schemeColor;
    private List<Scheme> schemes = new ArrayList<>();

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public boolean isCurrentMonth() {
        return isCurrentMonth;
    }

    public void setCurrentMonth(boolean currentMonth) {
        isCurrentMonth = currentMonth;
    }

    public boolean isCurrentDay() {
        return isCurrentDay;
    }

    public void setCurrentDay(boolean currentDay) {
        isCurrentDay = currentDay;
    }

    public String getLunar() {
        return lunar;
    }

    public void setLunar(String lunar) {
        this.lunar = lunar == null ? "" : lunar;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public int getSchemeColor() {
        return schemeColor;
    }

    public void setSchemeColor(int schemeColor) {
        this.schemeColor = schemeColor;
    }

    public List<Scheme> getSchemes() {
        return schemes;
    }

    public void setSchemes(List<Scheme> schemes) {
        // Null becomes an empty list, so getSchemes never returns null. The library stores null as
        // given, and its list starts as null.
        this.schemes = schemes == null ? new ArrayList<>() : schemes;
    }

    /**
     * A non-zero schemeColor counts here too. The library's hasScheme looks only at the schemes
     * list and the scheme text, so a colour alone marks a day in this stub but not in the library.
     */
    public boolean hasScheme() {
        return !schemes.isEmpty() || !TextUtils.isEmpty(scheme) || schemeColor != 0;
    }

    void mergeScheme(Calendar from, String defaultScheme) {
        scheme = from == null ? null : TextUtils.isEmpty(from.scheme) ? defaultScheme : from.scheme;
        schemeColor = from == null ? 0 : from.schemeColor;
        schemes = from == null ? new ArrayList<>() : from.schemes;
    }

    public boolean isSameMonth(Calendar calendar) {
        return calendar != null && year == calendar.year && month == calendar.month;
    }

    @Override
    public int compareTo(Calendar calendar) {
        return Integer.compare(year * 10000 + month * 100 + day,
                calendar.year * 10000 + calendar.month * 100 + calendar.day);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Calendar && compareTo((Calendar) o) == 0;
    }

    @Override
    public int hashCode() {
        return year * 10000 + month * 100 + day;
    }

    @Override
    public String toString() {
        return year + (month < 10 ? "0" : "") + month + (day < 10 ? "0" : "") + day;
    }

    public static final class Scheme implements Serializable {
        private Object obj;

        public Object getObj() {
            return obj;
        }

        public void setObj(Object obj) {
            this.obj = obj;
        }
    }
}
