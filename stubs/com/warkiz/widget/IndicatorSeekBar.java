/*
 * Stand-in for the IndicatorSeekBar library (com.warkiz.widget), which is not to be had here.
 * A small working seek bar usable from layout XML: whole-number progress from 0 to 10, drawn as
 * a track with tick marks, a thumb, and the value above the thumb. Touching or dragging sets the
 * progress and tells the OnSeekChangeListener (start, seeking with fromUser = true, stop);
 * setProgress() from code tells it onSeeking with fromUser = false when the value changes.
 */
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public class IndicatorSeekBar extends View {

    /**
     * The range is fixed at 0 to 10, and no range set in layout XML is read. In the library the
     * range comes from attributes or setters and defaults to 0 to 100.
     */
    private static final int MIN = 0;
    private static final int MAX = 10;

    private int progress = MIN;
    private OnSeekChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * density);
    }

    public void setProgress(float value) {
        int p = Math.max(MIN, Math.min(MAX, Math.round(value)));
        if (p != progress) {
            progress = p;
            invalidate();
            if (listener != null) {
                listener.onSeeking(new SeekParams(this, progress, false));
            }
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    private float thumbRadius() {
        return 8 * density;
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius();
    }

    private float trackEnd() {
        return Math.max(trackStart(), getWidth() - getPaddingRight() - thumbRadius());
    }

    private float trackY() {
        return getHeight() - getPaddingBottom() - thumbRadius() - 2 * density;
    }

    private float xOf(int value) {
        return trackStart() + (trackEnd() - trackStart()) * (value - MIN) / (MAX - MIN);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getPaddingLeft() + getPaddingRight() + (int) (200 * density);
        int h = getPaddingTop() + getPaddingBottom() + (int) (2 * thumbRadius() + 24 * density);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = trackY();
        float thumbX = xOf(progress);
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(trackStart(), y, trackEnd(), y, paint);
        paint.setColor(Color.rgb(0x3F, 0x51, 0xB5));
        canvas.drawLine(trackStart(), y, thumbX, y, paint);
        for (int i = MIN; i <= MAX; i++) {
            canvas.drawCircle(xOf(i), y, 2 * density, paint);
        }
        canvas.drawCircle(thumbX, y, thumbRadius(), paint);
        canvas.drawText(String.valueOf(progress), thumbX, y - thumbRadius() - 6 * density, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                seekTo(event.getX());
                performClick();
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void seekTo(float x) {
        float span = trackEnd() - trackStart();
        float f = span > 0 ? (x - trackStart()) / span : 0f;
        int p = Math.max(MIN, Math.min(MAX, Math.round(MIN + f * (MAX - MIN))));
        if (p != progress) {
            progress = p;
            invalidate();
            if (listener != null) {
                listener.onSeeking(new SeekParams(this, progress, true));
            }
        }
    }
}
