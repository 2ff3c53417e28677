// Stand-in for MPAndroidChart's DataSet: the entries and the style shared by line and bar sets.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    protected final List<T> mEntries;
    private int mColor = 0xFF8CEAFF;
    private boolean mDrawValues = true;
    private float mValueTextSize = Utils.convertDpToPixel(9f);
    private int mHighLightColor = 0xFFFFBB73;
    private IValueFormatter mValueFormatter;

    public DataSet(List<T> entries, String label) {
        // The label argument is dropped here. MPAndroidChart's data sets keep it for getLabel and
        // the legend.
        mEntries = entries == null ? new ArrayList<>() : entries;
    }

    @Override
    public int getEntryCount() {
        return mEntries.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    @Override
    public int getEntryIndex(Entry e) {
        return mEntries.indexOf(e);
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    @Override
    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    @Override
    public void setValueTextSize(float sizeDp) {
        mValueTextSize = Utils.convertDpToPixel(sizeDp);
    }

    public int getHighLightColor() {
        return mHighLightColor;
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }

    public IValueFormatter getValueFormatter() {
        if (mValueFormatter == null) {
            // Uses %.1f without the digit grouping of MPAndroidChart's default formatter, so
            // 1234.5 gives 1234.5 here, not 1,234.5.
            mValueFormatter = (value, entry, index, handler) -> String.format("%.1f", value);
        }
        return mValueFormatter;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        mValueFormatter = formatter;
    }
}
