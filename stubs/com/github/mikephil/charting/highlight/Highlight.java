// Replacement for MPAndroidChart, which no registry here serves: only the members this app calls,
// written from its calls.
package com.github.mikephil.charting.highlight;

/** A picked slice, by its index in the data set. */
public class Highlight {
    private final int mIndex;

    public Highlight(int index) {
        mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Highlight && ((Highlight) other).mIndex == mIndex;
    }

    @Override
    public int hashCode() {
        return mIndex;
    }
}
