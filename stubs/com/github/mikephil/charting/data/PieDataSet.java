// Replacement for MPAndroidChart, which no registry here serves: only the members this app calls,
// written from its calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/**
 * The slices of a pie. It keeps the very list it was given, so a caller that refills that list
 * and tells the chart changes the slices.
 */
public class PieDataSet {
    public enum ValuePosition {
        INSIDE_SLICE,
        OUTSIDE_SLICE
    }

    private final List<PieEntry> mEntries;
    private int[] mColors = {Color.GRAY};
    private float mValueTextSize = 13f;
    private int mValueTextColor = Color.BLACK;
    private int mValueLineColor = Color.BLACK;
    private ValuePosition mXValuePosition = ValuePosition.INSIDE_SLICE;

    public PieDataSet(List<PieEntry> entries, String label) {
        // The label is dropped here, unlike MPAndroidChart, where the set keeps it.
        mEntries = entries;
    }

    public List<PieEntry> getEntries() {
        return mEntries;
    }

    public void setColors(int... colors) {
        mColors = colors;
    }

    public int getColor(int index) {
        return mColors[index % mColors.length];
    }

    /** The size of the value texts, in dp. */
    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }

    /** The colour of the line from a slice to its label drawn outside. */
    public void setValueLineColor(int color) {
        mValueLineColor = color;
    }

    public int getValueLineColor() {
        return mValueLineColor;
    }

    /** Lines to outside labels are drawn straight, so this changes nothing. */
    public void setValueLineVariableLength(boolean variableLength) {
    }

    /** Where the entries' labels are drawn. */
    public void setXValuePosition(ValuePosition position) {
        mXValuePosition = position;
    }

    public ValuePosition getXValuePosition() {
        return mXValuePosition;
    }
}
