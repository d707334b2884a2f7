// Replacement for MPAndroidChart, which no registry here serves: only the members this app calls,
// written from its calls.
package com.github.mikephil.charting.components;

/** The chart's description text; this chart draws none, so its settings change nothing. */
public class Description {
    public void setEnabled(boolean enabled) {
    }
}
