/*
 * Stand-in for com.esign.text.DocumentException of the PDF library (iText 5 under a renamed package)
 * that no registry serves. It is OpenPDF's DocumentException; the stand-ins turn the ones OpenPDF
 * throws into this one, so the callers' catch clauses see them.
 */
package com.esign.text;

public class DocumentException extends com.lowagie.text.DocumentException {

    public DocumentException(String message) {
        super(message);
    }

    public DocumentException(Exception cause) {
        super(cause);
    }
}
