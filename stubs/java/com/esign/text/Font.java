/*
 * Stand-in for com.esign.text.Font of the PDF library (iText 5 under a renamed package) that no
 * registry serves: OpenPDF's Font, made from iText 5's font family and colour.
 */
package com.esign.text;

public class Font extends com.lowagie.text.Font {

    public enum FontFamily {
        HELVETICA(com.lowagie.text.Font.HELVETICA);

        final int family;

        FontFamily(int family) {
            this.family = family;
        }
    }

    public Font(FontFamily family, float size, int style, BaseColor color) {
        super(family.family, size, style, color);
    }
}
