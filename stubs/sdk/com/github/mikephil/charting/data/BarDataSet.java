// Stand-in for MPAndroidChart's BarDataSet: bar entries plus their gradient fills.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Fill;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    private List<Fill> mFills = new ArrayList<>();

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    public List<Fill> getFills() {
        return mFills;
    }

    public void setFills(List<Fill> fills) {
        mFills = fills == null ? new ArrayList<>() : fills;
    }
}
