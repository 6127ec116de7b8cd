/*
 * Stand-in for com.esign.text.pdf.PdfDictionary of the PDF library (iText 5 under a renamed package)
 * that no registry serves: OpenPDF's PdfDictionary.
 */
package com.esign.text.pdf;

public class PdfDictionary extends com.lowagie.text.pdf.PdfDictionary {
}
