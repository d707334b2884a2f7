// Replacement for MPAndroidChart, which no registry here serves: only the members this app calls,
// written from its calls.
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Turns taps on a pie chart into picks: a tap on a slice picks it, a tap off the slices or a
 * second tap on the last picked slice picks nothing.
 */
public class ChartTouchListener implements View.OnTouchListener {
    private final PieChart mChart;
    private Highlight mLastHighlighted;
    private float mDownX, mDownY;

    public ChartTouchListener(PieChart chart) {
        mChart = chart;
    }

    public void setLastHighlighted(Highlight highlight) {
        mLastHighlighted = highlight;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Drags are ignored here; MPAndroidChart's pie chart turns with a drag by default.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) <= ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
            Highlight highlight = mChart.getHighlightByTouchPoint(event.getX(), event.getY());
            if (highlight != null && highlight.equals(mLastHighlighted))
                highlight = null;
            mLastHighlighted = highlight;
            mChart.highlightValue(highlight);
        }
        return true;
    }
}
