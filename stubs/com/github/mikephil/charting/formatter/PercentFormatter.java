// Replacement for MPAndroidChart, which no registry here serves: only the members this app calls,
// written from its calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.PieChart;

import java.util.Locale;

/** Formats a slice's value with one decimal, and a percent sign when the chart shows percents. */
public class PercentFormatter {
    private final PieChart mChart;

    public PercentFormatter(PieChart chart) {
        mChart = chart;
    }

    public String getFormattedValue(float value) {
        return String.format(Locale.getDefault(), mChart.isUsePercentValuesEnabled() ? "%.1f %%" : "%.1f", value);
    }
}
