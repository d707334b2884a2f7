// Replacement for MPAndroidChart, which no registry here serves: only the members this app calls,
// written from its calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.PercentFormatter;

/** The data of a pie chart: one data set and the formatter of its values. */
public class PieData {
    private final PieDataSet mDataSet;
    private PercentFormatter mFormatter;

    public PieData(PieDataSet dataSet) {
        mDataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return mDataSet;
    }

    public void setValueFormatter(PercentFormatter formatter) {
        mFormatter = formatter;
    }

    public PercentFormatter getValueFormatter() {
        return mFormatter;
    }
}
