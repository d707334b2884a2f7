// Replacement for MPAndroidChart, which no registry here serves: only the members this app calls,
// written from its calls.
package com.github.mikephil.charting.data;

/** One value of a chart. */
public class Entry {
    private final float mY;

    public Entry(float y) {
        mY = y;
    }

    public float getY() {
        return mY;
    }
}
