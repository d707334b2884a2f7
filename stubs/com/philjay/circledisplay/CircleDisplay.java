// Replacement for the CircleDisplay library, which no registry here serves: only the members this
// app calls, written from its calls.
package com.philjay.circledisplay;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Locale;

/** Shows a value as a share of a total: a ring filled in proportion, with the value as text. */
public class CircleDisplay extends View {
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mAnimDuration = 1000;
    private float mValueWidthPercent = 50f;
    private boolean mDrawText = true;
    private boolean mDrawInnerCircle = true;
    private int mFormatDigits = 0;
    private String mUnit = "%";
    private float mShown;
    private float mTotal = 100f;

    public CircleDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint.setColor(Color.rgb(224, 224, 224));
        mValuePaint.setColor(Color.rgb(21, 101, 192));
        mInnerPaint.setColor(Color.WHITE);
        mTextPaint.setColor(Color.rgb(33, 33, 33));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAnimDuration(int durationMillis) {
        mAnimDuration = durationMillis;
    }

    /** The width of the value ring, in percent of the radius. */
    public void setValueWidthPercent(float percent) {
        mValueWidthPercent = percent;
    }

    /** The text size in dp. */
    public void setTextSize(float size) {
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics()));
    }

    public void setDrawText(boolean drawText) {
        mDrawText = drawText;
    }

    public void setDrawInnerCircle(boolean drawInnerCircle) {
        mDrawInnerCircle = drawInnerCircle;
    }

    public void setFormatDigits(int digits) {
        mFormatDigits = digits;
    }

    /** Touch input is not handled, so this changes nothing. */
    public void setTouchEnabled(boolean enabled) {
    }

    public void setUnit(String unit) {
        mUnit = unit;
    }

    /** The step of values picked by touch, which is not handled, so this changes nothing. */
    public void setStepSize(float stepSize) {
    }

    /** Shows toShow out of total, filling the ring over the animation's duration when animated. */
    public void showValue(float toShow, float total, boolean animated) {
        mTotal = total;
        if (!animated) {
            mShown = toShow;
            invalidate();
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, toShow);
        animator.setDuration(mAnimDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mShown = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, mRingPaint);
        float share = mTotal == 0 || Float.isNaN(mShown) ? 0f : mShown / mTotal;
        canvas.drawArc(mOval, -90f, 360f * share, true, mValuePaint);
        if (mDrawInnerCircle)
            canvas.drawCircle(cx, cy, radius * (1 - mValueWidthPercent / 100f), mInnerPaint);
        if (mDrawText) {
            String text = String.format(Locale.getDefault(), "%." + mFormatDigits + "f %s", mShown, mUnit);
            canvas.drawText(text, cx, cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
        }
    }
}
