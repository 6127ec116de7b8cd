/*
 * Stand-in for com.esign.text.pdf.PdfName of the PDF library (iText 5 under a renamed package) that no
 * registry serves: OpenPDF's PdfName, with the names the app uses taken from OpenPDF.
 */
package com.esign.text.pdf;

public class PdfName extends com.lowagie.text.pdf.PdfName {

    public static final PdfName CONTENTS = new PdfName(com.lowagie.text.pdf.PdfName.CONTENTS);
    public static final PdfName ADOBE_PPKLITE = new PdfName(com.lowagie.text.pdf.PdfName.ADOBE_PPKLITE);
    public static final PdfName ADBE_PKCS7_DETACHED = new PdfName(com.lowagie.text.pdf.PdfName.ADBE_PKCS7_DETACHED);

    private PdfName(com.lowagie.text.pdf.PdfName name) {
        super(name.getBytes());
    }
}
