/*
 * Detects taps on the compound drawables: on finger-up it tests the touch x against the right
 * drawable first, then the left, using the view's width, padding and each drawable's bounds.
 */
package com.dalvetix.esignpdf.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.material.textfield.TextInputEditText;

/**
 * A text field that tells its DrawableClickListener when its left or right compound drawable is
 * tapped; such a tap is not passed on to the text.
 */
public class dalveTixPreloginEditText extends TextInputEditText {

    private DrawableClickListener drawableClickListener;

    public dalveTixPreloginEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.drawableClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only finger-up is tested, and only with a listener set; every other event goes to the
        // normal text handling.
        if (drawableClickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            Drawable[] drawables = getCompoundDrawables();
            int x = (int) event.getX();
            // Index 2 is the right drawable. The hit zone is its width inside the right padding,
            // e.g. width 300, padding 16, drawable 24 gives x ≥ 260.
            if (drawables[2] != null && x >= getWidth() - getPaddingRight() - drawables[2].getBounds().width()) {
                drawableClickListener.onClick(DrawableClickListener.DrawableSide.RIGHT);
                return true;
            }
            // Index 0 is the left drawable, measured from the view's left edge through the left
            // padding.
            if (drawables[0] != null && x <= getPaddingLeft() + drawables[0].getBounds().width()) {
                drawableClickListener.onClick(DrawableClickListener.DrawableSide.LEFT);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
