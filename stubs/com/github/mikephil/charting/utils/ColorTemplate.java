// Replacement for MPAndroidChart, which no registry here serves: only the members this app calls,
// written from its calls.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/**
 * Its colour values differ from MPAndroidChart's.
 */
public class ColorTemplate {
    /** Bright colours, each dark enough for white text on it. */
    public static final int[] JOYFUL_COLORS = {
            Color.rgb(216, 27, 96), Color.rgb(245, 124, 0), Color.rgb(124, 179, 66),
            Color.rgb(0, 137, 123), Color.rgb(57, 73, 171)
    };

    private ColorTemplate() {
    }
}
