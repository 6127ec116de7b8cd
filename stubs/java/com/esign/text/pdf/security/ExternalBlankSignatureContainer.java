/*
 * Stand-in for com.esign.text.pdf.security.ExternalBlankSignatureContainer of the PDF library (iText 5
 * under a renamed package) that no registry serves: reserves the signature without making one.
 */
package com.esign.text.pdf.security;

import com.esign.text.pdf.PdfDictionary;
import com.esign.text.pdf.PdfName;

import java.io.InputStream;

public class ExternalBlankSignatureContainer implements ExternalSignatureContainer {

    private final PdfName filter;
    private final PdfName subFilter;

    public ExternalBlankSignatureContainer(PdfName filter, PdfName subFilter) {
        this.filter = filter;
        this.subFilter = subFilter;
    }

    @Override
    public byte[] sign(InputStream data) {
        return new byte[0];
    }

    @Override
    public void modifySigningDictionary(PdfDictionary signDic) {
        signDic.put(com.lowagie.text.pdf.PdfName.FILTER, filter);
        signDic.put(com.lowagie.text.pdf.PdfName.SUBFILTER, subFilter);
    }
}
