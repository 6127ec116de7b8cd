/*
 * Stand-in for com.esign.text.pdf.PdfWriter of the PDF library (iText 5 under a renamed package) that
 * no registry serves: an OpenPDF writer.
 */
package com.esign.text.pdf;

import com.esign.text.Document;
import com.esign.text.DocumentException;

import java.io.OutputStream;

public class PdfWriter {

    private final com.lowagie.text.pdf.PdfWriter writer;

    private PdfWriter(com.lowagie.text.pdf.PdfWriter writer) {
        this.writer = writer;
    }

    public static PdfWriter getInstance(Document document, OutputStream os) {
        try {
            return new PdfWriter(com.lowagie.text.pdf.PdfWriter.getInstance(document, os));
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    public void open() {
        writer.open();
    }

    public void close() {
        writer.close();
    }
}
