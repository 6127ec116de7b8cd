/*
 * Stand-in for com.esign.text.BaseColor, the colour class of the PDF library (iText 5 under a renamed
 * package) that no registry serves. OpenPDF (com.lowagie.text) takes java.awt colours, so this is one.
 */
package com.esign.text;

import java.awt.Color;

public class BaseColor extends Color {

    public static final BaseColor BLACK = new BaseColor(0, 0, 0);

    public BaseColor(int red, int green, int blue) {
        super(red, green, blue);
    }
}
