package com.dalvetix.esignpdf.helper;

/**
 * Told which compound drawable of a dalveTixPreloginEditText was tapped.
 */
public interface DrawableClickListener {

    enum DrawableSide {
        LEFT, RIGHT
    }

    void onClick(DrawableSide target);
}
