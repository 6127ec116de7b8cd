/*
 * Stand-in for com.esign.text.Image of the PDF library (iText 5 under a renamed package) that no
 * registry serves: a copy of the OpenPDF image that OpenPDF reads from the bytes.
 */
package com.esign.text;

import java.io.IOException;

public class Image extends com.lowagie.text.Image {

    /** A copy of the image; OpenPDF copies images through this constructor. */
    public Image(com.lowagie.text.Image image) {
        super(image);
    }

    public static Image getInstance(byte[] imgb) throws IOException {
        try {
            return new Image(com.lowagie.text.Image.getInstance(imgb));
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
