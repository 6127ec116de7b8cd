package com.dalvetix.emvideorecordersdk;

import com.dalvetix.esignpdf.R;

/**
 * Drawable resources of the video module, read through the app's R under the same names. The
 * fields are compile-time constants, like the R fields they copy.
 */
public class DrawableIds {
    public static final int em_btn_neutral = R.drawable.em_btn_neutral;
    public static final int em_btn_positive = R.drawable.em_btn_positive;
    public static final int em_ic_flash_off = R.drawable.em_ic_flash_off;
    public static final int em_ic_flash_on = R.drawable.em_ic_flash_on;
}
