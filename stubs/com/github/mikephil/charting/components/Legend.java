// Replacement for MPAndroidChart, which no registry here serves: only the members this app calls,
// written from its calls.
package com.github.mikephil.charting.components;

/** The chart's legend; this chart draws none, so its settings change nothing. */
public class Legend {
    public void setTextColor(int color) {
    }

    public void setWordWrapEnabled(boolean enabled) {
    }
}
