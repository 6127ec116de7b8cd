/*
 * Stand-in for com.esign.text.pdf.security.MakeSignature of the PDF library (iText 5 under a renamed
 * package) that no registry serves: prepares a signature with OpenPDF (reserved /Contents, real
 * /ByteRange) and later writes the PKCS#7 made over that range into the reserved space.
 */
package com.esign.text.pdf.security;

import com.esign.text.DocumentException;
import com.esign.text.pdf.PdfDictionary;
import com.esign.text.pdf.PdfReader;
import com.esign.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.RandomAccessFileOrArray;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

public class MakeSignature {

    /**
     * Closes the document with estimatedSize bytes reserved for the signature and the container's
     * signature (zeros for a blank one) written there.
     */
    public static void signExternalContainer(PdfSignatureAppearance sap, ExternalSignatureContainer externalSignatureContainer, int estimatedSize) throws GeneralSecurityException, IOException {
        com.lowagie.text.pdf.PdfSignatureAppearance appearance = sap.getOpenPdfAppearance();
        PdfDictionary dic = new PdfDictionary();
        dic.put(PdfName.TYPE, PdfName.SIG);
        if (appearance.getReason() != null) {
            dic.put(PdfName.REASON, new PdfString(appearance.getReason(), PdfObject.TEXT_UNICODE));
        }
        if (appearance.getLocation() != null) {
            dic.put(PdfName.LOCATION, new PdfString(appearance.getLocation(), PdfObject.TEXT_UNICODE));
        }
        dic.put(PdfName.M, new PdfDate(appearance.getSignDateNullSafe()));
        externalSignatureContainer.modifySigningDictionary(dic);
        appearance.setCryptoDictionary(dic);
        sap.addPageStamps();

        Map<PdfName, Integer> exclusions = new HashMap<>();
        exclusions.put(PdfName.CONTENTS, estimatedSize * 2 + 2);
        appearance.preClose(exclusions);

        byte[] encodedSig = externalSignatureContainer.sign(appearance.getRangeStream());
        if (estimatedSize < encodedSig.length) {
            throw new IOException("Not enough space");
        }
        byte[] paddedSig = new byte[estimatedSize];
        System.arraycopy(encodedSig, 0, paddedSig, 0, encodedSig.length);
        com.lowagie.text.pdf.PdfDictionary update = new com.lowagie.text.pdf.PdfDictionary();
        update.put(PdfName.CONTENTS, new PdfString(paddedSig).setHexWriting(true));
        appearance.close(update);
    }

    /**
     * Writes the document of the reader to outs with the container's signature in the reserved space
     * of the signature field fieldName, which must be the last revision of the document.
     */
    public static void signDeferred(PdfReader reader, String fieldName, OutputStream outs, ExternalSignatureContainer externalSignatureContainer) throws GeneralSecurityException, IOException {
        com.lowagie.text.pdf.AcroFields fields = reader.getOpenPdfReader().getAcroFields();
        com.lowagie.text.pdf.PdfDictionary v = fields.getSignatureDictionary(fieldName);
        if (v == null) {
            throw new DocumentException("No field");
        }
        if (!fields.signatureCoversWholeDocument(fieldName)) {
            throw new DocumentException("Not the last signature");
        }
        PdfArray range = v.getAsArray(PdfName.BYTERANGE);
        if (range.size() != 4 || range.getAsNumber(0).intValue() != 0) {
            throw new DocumentException("Single exclusion space supported");
        }
        int gapStart = range.getAsNumber(1).intValue();
        int gapEnd = range.getAsNumber(2).intValue();
        int end = gapEnd + range.getAsNumber(3).intValue();

        RandomAccessFileOrArray file = reader.getOpenPdfReader().getSafeFile();
        byte[] bytes = new byte[end];
        file.reOpen();
        try {
            file.seek(0);
            file.readFully(bytes);
        } finally {
            file.close();
        }

        byte[] signedContent = externalSignatureContainer.sign(new SequenceInputStream(
                new ByteArrayInputStream(bytes, 0, gapStart), new ByteArrayInputStream(bytes, gapEnd, end - gapEnd)));
        // The gap is "<" hex digits ">", two digits a byte.
        int spaceAvailable = gapEnd - gapStart - 2;
        if ((spaceAvailable & 1) != 0) {
            throw new DocumentException("Gap is not a multiple of 2");
        }
        if (spaceAvailable / 2 < signedContent.length) {
            throw new DocumentException("Not enough space");
        }
        StringBuilder hex = new StringBuilder(spaceAvailable);
        for (byte b : signedContent) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        while (hex.length() < spaceAvailable) {
            hex.append('0');
        }
        outs.write(bytes, 0, gapStart + 1);
        outs.write(hex.toString().getBytes(StandardCharsets.US_ASCII));
        outs.write(bytes, gapEnd - 1, end - gapEnd + 1);
    }
}
