// Replacement for MPAndroidChart, which no registry here serves: only the members this app calls,
// written from its calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * A pie chart: one slice per entry in proportion to its value, clockwise from the top, with a hole
 * holding the centre text, centred in the view less the extra right offset; a tap on a slice
 * calls the value-selected listener with that slice's entry.
 */
public class PieChart extends View {
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private final ChartTouchListener mTouchListener = new ChartTouchListener(this);
    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCenterTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private PieData mData;
    private CharSequence mCenterText = "";
    private boolean mUsePercentValues;
    private boolean mDrawHole = true;
    private float mHoleRadiusPercent = 50f;
    private float mExtraRightOffset;
    private Highlight mHighlighted;
    private OnChartValueSelectedListener mListener;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHolePaint.setColor(Color.WHITE);
        mCenterTextPaint.setTextAlign(Paint.Align.CENTER);
        mCenterTextPaint.setTextSize(dp(12f));
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        mLabelPaint.setTextSize(dp(10f));
        mValuePaint.setTextAlign(Paint.Align.CENTER);
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public ChartTouchListener getOnTouchListener() {
        return mTouchListener;
    }

    public void setData(PieData data) {
        mData = data;
        invalidate();
    }

    public PieData getData() {
        return mData;
    }

    /** Called after the data set's entries changed; the next drawing reads them anew. */
    public void notifyDataSetChanged() {
        // The library recomputes the chart's values, offsets and legend here. This stub only drops
        // a highlight whose slice no longer exists, and relies on onDraw reading the entries on
        // every drawing.
        if (mHighlighted != null && (mData == null || mHighlighted.getIndex() >= entries().size()))
            mHighlighted = null;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mListener = listener;
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text;
        invalidate();
    }

    public CharSequence getCenterText() {
        return mCenterText;
    }

    public void setCenterTextSize(float size) {
        mCenterTextPaint.setTextSize(dp(size));
    }

    public void setCenterTextTypeface(Typeface typeface) {
        mCenterTextPaint.setTypeface(typeface);
    }

    public void setCenterTextColor(int color) {
        mCenterTextPaint.setColor(color);
    }

    public void setEntryLabelColor(int color) {
        mLabelPaint.setColor(color);
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return mUsePercentValues;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColor(int color) {
        mHolePaint.setColor(color);
    }

    /** The hole's radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    /** Space left free at the right of the pie, in dp. */
    public void setExtraRightOffset(float offset) {
        mExtraRightOffset = offset;
    }

    /** Marks the given slices as picked; null or empty picks none. */
    public void highlightValues(Highlight[] highlights) {
        // The library highlights every slice it is given; this stub keeps only the first one.
        mHighlighted = highlights == null || highlights.length == 0 ? null : highlights[0];
        invalidate();
    }

    /** Marks one slice, or none, as picked and tells the listener. */
    public void highlightValue(Highlight highlight) {
        // In the library, the one-argument highlightValue does not call the listener. This stub
        // always does, and calls onNothingSelected when the highlight is null.
        mHighlighted = highlight;
        invalidate();
        if (mListener == null)
            return;
        if (highlight == null)
            mListener.onNothingSelected();
        else
            mListener.onValueSelected(entries().get(highlight.getIndex()), highlight);
    }

    /** The slice under a point, or null off the slices or in the hole. */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        float radius = radius();
        double dx = x - centerX(), dy = y - getHeight() / 2f;
        double distance = Math.hypot(dx, dy);
        float total = total();
        if (distance > radius || (mDrawHole && distance < radius * mHoleRadiusPercent / 100f) || total <= 0)
            return null;
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 450) % 360;
        float start = 0;
        List<PieEntry> entries = entries();
        for (int i = 0; i < entries.size(); i++) {
            start += entries.get(i).getY() / total * 360f;
            if (angle < start)
                return new Highlight(i);
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mTouchListener.onTouch(this, event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = radius(), cx = centerX(), cy = getHeight() / 2f, total = total();
        if (total > 0) {
            List<PieEntry> entries = entries();
            PieDataSet dataSet = mData.getDataSet();
            boolean labelsOutside = dataSet.getXValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
            mValuePaint.setTextSize(dp(dataSet.getValueTextSize()));
            mValuePaint.setColor(dataSet.getValueTextColor());
            float start = -90f;
            for (int i = 0; i < entries.size(); i++) {
                PieEntry entry = entries.get(i);
                float sweep = entry.getY() / total * 360f;
                // The library draws every slice at full radius and pushes the highlighted slice
                // outward by a selection shift. In this stub the other slices shrink to 95 percent
                // of the radius instead.
                float r = new Highlight(i).equals(mHighlighted) ? radius : radius * 0.95f;
                mOval.set(cx - r, cy - r, cx + r, cy + r);
                mSlicePaint.setColor(dataSet.getColor(i));
                canvas.drawArc(mOval, start, sweep, true, mSlicePaint);
                double middle = Math.toRadians(start + sweep / 2);
                float cos = (float) Math.cos(middle), sin = (float) Math.sin(middle);
                float valueAt = radius * (mDrawHole ? (1 + mHoleRadiusPercent / 100f) / 2 : 0.6f);
                float value = mUsePercentValues ? entry.getY() / total * 100f : entry.getY();
                String text = mData.getValueFormatter() == null ? String.valueOf(value) : mData.getValueFormatter().getFormattedValue(value);
                canvas.drawText(text, cx + cos * valueAt, cy + sin * valueAt, mValuePaint);
                String label = entry.getLabel() == null ? "" : entry.getLabel().split("\n")[0];
                float labelAt = labelsOutside ? radius * 1.1f : valueAt;
                float labelY = cy + sin * labelAt + (labelsOutside ? 0 : mValuePaint.getTextSize());
                if (labelsOutside) {
                    mSlicePaint.setColor(dataSet.getValueLineColor());
                    canvas.drawLine(cx + cos * radius, cy + sin * radius, cx + cos * labelAt, cy + sin * labelAt, mSlicePaint);
                }
                canvas.drawText(label, cx + cos * labelAt, labelY, mLabelPaint);
                start += sweep;
            }
        }
        if (mDrawHole)
            canvas.drawCircle(cx, cy, radius * mHoleRadiusPercent / 100f, mHolePaint);
        canvas.drawText(mCenterText.toString(), cx, cy - (mCenterTextPaint.descent() + mCenterTextPaint.ascent()) / 2, mCenterTextPaint);
    }

    private List<PieEntry> entries() {
        return getData().getDataSet().getEntries();
    }

    private float total() {
        float total = 0;
        if (mData != null)
            for (PieEntry entry : entries())
                total += entry.getY();
        return total;
    }

    private float centerX() {
        return (getWidth() - dp(mExtraRightOffset)) / 2f;
    }

    private float radius() {
        // Four fifths of the free space, leaving room for labels drawn outside the slices.
        return Math.min(getWidth() - dp(mExtraRightOffset), getHeight()) * 0.4f;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
