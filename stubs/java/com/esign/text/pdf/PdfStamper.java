/*
 * Stand-in for com.esign.text.pdf.PdfStamper of the PDF library (iText 5 under a renamed package) that
 * no registry serves: an OpenPDF stamper made to sign.
 */
package com.esign.text.pdf;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class PdfStamper {

    private final PdfSignatureAppearance appearance;

    private PdfStamper(com.lowagie.text.pdf.PdfStamper stamper) {
        appearance = new PdfSignatureAppearance(stamper);
    }

    public static PdfStamper createSignature(PdfReader reader, OutputStream os, char pdfVersion, File tempFile, boolean append) throws IOException {
        reader.getOpenPdfReader().setModificationAllowedWithoutOwnerPassword(PdfReader.unethicalreading);
        return new PdfStamper(com.lowagie.text.pdf.PdfStamper.createSignature(reader.getOpenPdfReader(), os, pdfVersion, tempFile, append));
    }

    public PdfSignatureAppearance getSignatureAppearance() {
        return appearance;
    }
}
