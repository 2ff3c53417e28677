// Stand-in for MPAndroidChart's IDataSet: entry access and value-text settings shared by data sets.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {
    int getEntryCount();

    T getEntryForIndex(int index);

    int getEntryIndex(Entry e);

    void setDrawValues(boolean enabled);

    void setValueTextSize(float sizeDp);
}
