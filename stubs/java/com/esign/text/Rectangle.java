/*
 * Stand-in for com.esign.text.Rectangle of the PDF library (iText 5 under a renamed package) that no
 * registry serves: OpenPDF's Rectangle.
 */
package com.esign.text;

public class Rectangle extends com.lowagie.text.Rectangle {

    public Rectangle(float llx, float lly, float urx, float ury) {
        super(llx, lly, urx, ury);
    }
}
