/*
 * Stand-in for com.esign.text.pdf.AcroFields of the PDF library (iText 5 under a renamed package) that
 * no registry serves: the form of an OpenPDF reader.
 */
package com.esign.text.pdf;

import java.util.ArrayList;

public class AcroFields {

    private final com.lowagie.text.pdf.AcroFields fields;

    AcroFields(com.lowagie.text.pdf.AcroFields fields) {
        this.fields = fields;
    }

    /** The names of the signature fields that hold a signature (a blank one counts). */
    public ArrayList<String> getSignatureNames() {
        return new ArrayList<>(fields.getSignedFieldNames());
    }
}
