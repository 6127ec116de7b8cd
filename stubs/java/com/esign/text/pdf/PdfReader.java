/*
 * Stand-in for com.esign.text.pdf.PdfReader of the PDF library (iText 5 under a renamed package) that
 * no registry serves: an OpenPDF reader.
 */
package com.esign.text.pdf;

import com.lowagie.text.Rectangle;

import java.io.IOException;
import java.io.InputStream;

public class PdfReader {

    /** iText 5's switch that lets a document opened without its owner password be stamped. */
    public static boolean unethicalreading;

    private final com.lowagie.text.pdf.PdfReader reader;

    public PdfReader(String filename) throws IOException {
        reader = new com.lowagie.text.pdf.PdfReader(filename);
    }

    public PdfReader(String filename, byte[] ownerPassword) throws IOException {
        reader = new com.lowagie.text.pdf.PdfReader(filename, ownerPassword);
    }

    public PdfReader(byte[] pdfIn) throws IOException {
        reader = new com.lowagie.text.pdf.PdfReader(pdfIn);
    }

    public PdfReader(byte[] pdfIn, byte[] ownerPassword) throws IOException {
        reader = new com.lowagie.text.pdf.PdfReader(pdfIn, ownerPassword);
    }

    public PdfReader(InputStream is) throws IOException {
        reader = new com.lowagie.text.pdf.PdfReader(is);
    }

    public PdfReader(InputStream is, byte[] ownerPassword) throws IOException {
        reader = new com.lowagie.text.pdf.PdfReader(is, ownerPassword);
    }

    public Rectangle getPageSize(int index) {
        return reader.getPageSize(index);
    }

    public int getNumberOfPages() {
        return reader.getNumberOfPages();
    }

    public AcroFields getAcroFields() {
        return new AcroFields(reader.getAcroFields());
    }

    /** The OpenPDF reader, for PdfStamper and MakeSignature. */
    public com.lowagie.text.pdf.PdfReader getOpenPdfReader() {
        return reader;
    }

    public void close() {
        reader.close();
    }
}
