// Stand-in for MPAndroidChart's IndexAxisValueFormatter: the label at the value's rounded index, "" outside.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

import java.util.Collection;

public class IndexAxisValueFormatter implements IAxisValueFormatter {
    private final String[] values;

    public IndexAxisValueFormatter(String[] values) {
        this.values = values;
    }

    public IndexAxisValueFormatter(Collection<String> values) {
        this(values.toArray(new String[0]));
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // Here 0.6 yields label 1. MPAndroidChart yields "" whenever rounding and truncation
        // disagree.
        int index = Math.round(value);
        return index < 0 || index >= values.length ? "" : values[index];
    }
}
