package com.dalvetix.esignpdf.helper.totphelper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal bar showing a value from 0 to 1, e.g. the part of a TOTP period gone by.
 */
public class ProgressIndicator extends ProgressBar {

    private static final int STEPS = 1000;

    public ProgressIndicator(Context context) {
        this(context, null);
    }

    public ProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(STEPS);
    }

    public void setValue(float value) {
        setProgress(Math.round(value * STEPS));
    }
}
