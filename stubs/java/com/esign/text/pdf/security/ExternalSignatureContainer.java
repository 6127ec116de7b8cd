/*
 * Stand-in for com.esign.text.pdf.security.ExternalSignatureContainer of the PDF library (iText 5 under
 * a renamed package) that no registry serves: what MakeSignature asks for the signature bytes.
 */
package com.esign.text.pdf.security;

import com.esign.text.pdf.PdfDictionary;

import java.io.InputStream;
import java.security.GeneralSecurityException;

public interface ExternalSignatureContainer {

    /** The encoded signature (a PKCS#7) over the data, which is the signed byte range. */
    byte[] sign(InputStream data) throws GeneralSecurityException;

    /** Adds what this container needs (filter, subfilter) to the signature dictionary. */
    void modifySigningDictionary(PdfDictionary signDic);
}
