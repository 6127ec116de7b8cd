package com.dalvetix.esignpdf.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A box of a fixed size that the user drags over the page shown beneath it, kept inside the page.
 * Its place, in the view's pixels, is reported when it is set up and after each drag.
 */
public class DragRectView extends View {

    public interface OnRectChangedListener {
        void onRectChanged(Rect rect);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect rect = new Rect();
    private int pageWidth, pageHeight;
    private OnRectChangedListener listener;
    private boolean dragging;
    private float lastX, lastY;

    public DragRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(0xFFE53935);
    }

    /**
     * Puts the box in the bottom left corner of a page of pageWidth by pageHeight pixels. The zoom
     * buttons and the context are the caller's; the box does not use them.
     */
    public void initialize(FloatingActionButton zoomInButton, FloatingActionButton zoomOutButton, int pageHeight, int pageWidth,
                           int rectHeight, int rectWidth, Context context, OnRectChangedListener listener) {
        this.pageHeight = pageHeight;
        this.pageWidth = pageWidth;
        this.listener = listener;
        rect.set(0, pageHeight - rectHeight, rectWidth, pageHeight);
        invalidate();
        listener.onRectChanged(new Rect(rect));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = listener != null && rect.contains((int) event.getX(), (int) event.getY());
                lastX = event.getX();
                lastY = event.getY();
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    int dx = Math.round(event.getX() - lastX);
                    int dy = Math.round(event.getY() - lastY);
                    lastX += dx;
                    lastY += dy;
                    rect.offset(Math.max(-rect.left, Math.min(dx, pageWidth - rect.right)),
                            Math.max(-rect.top, Math.min(dy, pageHeight - rect.bottom)));
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    listener.onRectChanged(new Rect(rect));
                    return true;
                }
                return false;
            default:
                return dragging;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (listener != null) {
            canvas.drawRect(rect, paint);
        }
    }
}
