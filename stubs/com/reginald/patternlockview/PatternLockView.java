/*
 * Stand-in for the PatternLockView library (com.reginald.patternlockview), which is not to be had
 * here. A small working n x n pattern lock usable from layout XML. Nodes sit at the centres of
 * n x n equal cells filling the view's content area, ids 0..n*n-1 row by row. Dragging a finger
 * across them adds each new node once (telling the OnNodeTouchListener); on lift, if any node was
 * touched, the CallBack gets the Password, the path is shown green (CODE_PASSWORD_CORRECT) or red
 * (anything else) for a moment, then cleared.
 */
package com.reginald.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {

    public interface CallBack {
        int CODE_PASSWORD_CORRECT = 1;
        int CODE_PASSWORD_ERROR = 2;

        int onFinish(Password password);
    }

    public interface OnNodeTouchListener {
        void onNodeTouched(int nodeId);
    }

    public static class Password {
        public final List<Integer> list;
        public final String string;

        public Password(List<Integer> ids) {
            list = new ArrayList<>(ids);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) sb.append(',');
                sb.append(list.get(i));
            }
            string = sb.toString();
        }
    }

    private static final int COLOR_DRAW = Color.rgb(0x3F, 0x51, 0xB5);
    private static final int COLOR_CORRECT = Color.rgb(0x4C, 0xAF, 0x50);
    private static final int COLOR_ERROR = Color.rgb(0xF4, 0x43, 0x36);

    private int size = 3;
    private CallBack callBack;
    private OnNodeTouchListener nodeListener;
    private final List<Integer> nodes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pathColor = COLOR_DRAW;
    private float lastX = -1, lastY = -1;   // finger while drawing, -1 when not
    private final Runnable clearer = this::clearPattern;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSize(int n) {
        size = Math.max(1, n);
        clearPattern();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void setOnNodeTouchListener(OnNodeTouchListener listener) {
        this.nodeListener = listener;
    }

    private float cellW() {
        return (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / size;
    }

    private float cellH() {
        return (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / size;
    }

    private float nodeX(int id) {
        return getPaddingLeft() + (id % size + 0.5f) * cellW();
    }

    private float nodeY(int id) {
        return getPaddingTop() + (id / size + 0.5f) * cellH();
    }

    private float hitRadius() {
        return 0.35f * Math.min(cellW(), cellH());
    }

    private void clearPattern() {
        removeCallbacks(clearer);
        nodes.clear();
        pathColor = COLOR_DRAW;
        lastX = lastY = -1;
        invalidate();
    }

    /** Adds any new node within the hit radius of points along the segment from the last point. */
    private void touchAlong(float x, float y) {
        float fromX = lastX < 0 ? x : lastX, fromY = lastY < 0 ? y : lastY;
        float step = Math.max(1f, hitRadius() / 2);
        int steps = (int) Math.ceil(Math.hypot(x - fromX, y - fromY) / step);
        float r = hitRadius();
        for (int s = 0; s <= steps; s++) {
            float px = steps == 0 ? x : fromX + (x - fromX) * s / steps;
            float py = steps == 0 ? y : fromY + (y - fromY) * s / steps;
            for (int id = 0; id < size * size; id++) {
                if (!nodes.contains(id) && Math.hypot(px - nodeX(id), py - nodeY(id)) <= r) {
                    nodes.add(id);
                    if (nodeListener != null) nodeListener.onNodeTouched(id);
                }
            }
        }
        lastX = x;
        lastY = y;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                touchAlong(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                for (int h = 0; h < event.getHistorySize(); h++) {
                    touchAlong(event.getHistoricalX(h), event.getHistoricalY(h));
                }
                touchAlong(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                touchAlong(event.getX(), event.getY());
                lastX = lastY = -1;
                performClick();
                if (nodes.isEmpty() || callBack == null) {
                    clearPattern();
                    return true;
                }
                int code = callBack.onFinish(new Password(nodes));
                pathColor = code == CallBack.CODE_PASSWORD_CORRECT ? COLOR_CORRECT : COLOR_ERROR;
                invalidate();
                postDelayed(clearer, 600);
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int side = (int) (240 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(side, widthMeasureSpec), resolveSize(side, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dot = 0.12f * Math.min(cellW(), cellH());
        paint.setStrokeWidth(dot / 2);
        paint.setColor(pathColor);
        for (int i = 1; i < nodes.size(); i++) {
            int a = nodes.get(i - 1), b = nodes.get(i);
            canvas.drawLine(nodeX(a), nodeY(a), nodeX(b), nodeY(b), paint);
        }
        if (!nodes.isEmpty() && lastX >= 0) {
            int last = nodes.get(nodes.size() - 1);
            canvas.drawLine(nodeX(last), nodeY(last), lastX, lastY, paint);
        }
        for (int id = 0; id < size * size; id++) {
            paint.setColor(nodes.contains(id) ? pathColor : Color.GRAY);
            canvas.drawCircle(nodeX(id), nodeY(id), nodes.contains(id) ? dot * 1.5f : dot, paint);
        }
    }
}
