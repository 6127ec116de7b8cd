package com.dalvetix.esignpdf.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one of which is drawn larger in turn while the progress runs.
 */
public class DotProgressBar extends View {

    private static final int DOT_COUNT = 3;
    private static final long STEP_MILLIS = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int activeDot = -1;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            activeDot = (activeDot + 1) % DOT_COUNT;
            invalidate();
            postDelayed(this, STEP_MILLIS);
        }
    };

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF808080);
    }

    public void startProgress() {
        removeCallbacks(step);
        post(step);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dots sit at the centres of DOT_COUNT equal cells across the middle of the view.
        float cell = getWidth() / (float) (DOT_COUNT + 2);
        float radius = Math.min(cell, getHeight()) / 6f;
        for (int i = 0; i < DOT_COUNT; i++) {
            canvas.drawCircle(cell * (i + 1.5f), getHeight() / 2f, i == activeDot ? radius * 1.6f : radius, paint);
        }
    }
}
