/*
 * Keeps three numbers, minValue, maxValue and currentValue, and both setters clamp currentValue
 * into min..max. onDraw maps the value to a share of the arc, and valueAt does the reverse,
 * turning a touch point into an angle and then a whole-numbered value. onTouchEvent feeds valueAt
 * into setCurrentValue on down and move, and on up reports once to the listener.
 */
package com.dorreren.creat.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 温度表盘: a 270 degree arc from min to max with the current value filled in and written in the
 * middle. Dragging (when touch is on) moves the value; lifting the finger reports it once.
 * setCurrentValue only redraws.
 */
public class TptDialView extends View {

    public interface OnTouchUpListener {
        /** index: the value's step from min; value: the chosen value, min..max. */
        void onTouchUp(int index, float value);
    }

    /**
     * Canvas angles run clockwise from three o'clock, so 135 is lower left and the arc ends at 135
     * + 270 = 405, that is 45, lower right, leaving a 90 degree gap at the bottom.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP = 270f;

    private int minValue = 0;
    private int maxValue = 100;
    private float currentValue = 0;
    private boolean canTouch = true;
    private boolean dragging;
    private OnTouchUpListener onTouchUpListener;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    public TptDialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(12 * density);
        trackPaint.setColor(Color.LTGRAY);
        valuePaint.setStyle(Paint.Style.STROKE);
        valuePaint.setStrokeWidth(12 * density);
        valuePaint.setColor(Color.rgb(0xFF, 0x70, 0x43));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(36 * density);
    }

    public void setDialValue(int min, int max) {
        minValue = min;
        // A max below min is raised to min, so (30, 20) gives the range 30..30; the old value is
        // then clamped again, so 50 with 16..30 becomes 30.
        maxValue = Math.max(min, max);
        currentValue = clamp(currentValue);
        invalidate();
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setCurrentValue(float value) {
        currentValue = clamp(value);
        invalidate();
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    public void setOnTouchUpListener(OnTouchUpListener listener) {
        onTouchUpListener = listener;
    }

    private float clamp(float value) {
        return Math.max(minValue, Math.min(maxValue, value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = trackPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        arcRect.set((getWidth() - size) / 2 + inset, (getHeight() - size) / 2 + inset,
                (getWidth() + size) / 2 - inset, (getHeight() + size) / 2 - inset);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP, false, trackPaint);
        // A range of zero width draws no value arc instead of dividing by zero; 16..30 with value
        // 23 gives 7/14 = 0.5, a 135 degree fill.
        float fraction = maxValue == minValue ? 0 : (currentValue - minValue) / (maxValue - minValue);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP * fraction, false, valuePaint);
        canvas.drawText(String.valueOf(Math.round(currentValue)), getWidth() / 2f,
                getHeight() / 2f + textPaint.getTextSize() / 3, textPaint);
    }

    /** The value under a touch point: the angle from the start of the arc, as a share of its sweep. */
    private float valueAt(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // Adding 720 keeps the sum positive before %. Straight up is -90, giving (-90 - 135 + 720)
        // % 360 = 135, half the sweep, so 50 on a 0..100 dial.
        double fromStart = (angle - START_ANGLE + 720) % 360;
        if (fromStart > SWEEP) {
            // in the gap at the bottom: the nearer end
            fromStart = fromStart - SWEEP < (360 - SWEEP) / 2 ? SWEEP : 0;
        }
        // Rounds, so a touch always gives a whole number even though the field is a float.
        return Math.round(minValue + (maxValue - minValue) * (float) (fromStart / SWEEP));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canTouch || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                setCurrentValue(valueAt(event.getX(), event.getY()));
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    setCurrentValue(valueAt(event.getX(), event.getY()));
                    if (onTouchUpListener != null) {
                        // index counts steps from min: with min 16 and value 20 it is 4.
                        onTouchUpListener.onTouchUp(Math.round(currentValue) - minValue, currentValue);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
