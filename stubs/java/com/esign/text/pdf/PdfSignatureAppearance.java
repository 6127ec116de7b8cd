/*
 * Stand-in for com.esign.text.pdf.PdfSignatureAppearance of the PDF library (iText 5 under a renamed
 * package) that no registry serves: the appearance of an OpenPDF stamper made to sign, with the
 * library's own overload that shows the signature on several pages.
 */
package com.esign.text.pdf;

import com.esign.text.Font;
import com.esign.text.Image;
import com.esign.text.Rectangle;
import com.lowagie.text.pdf.PdfAnnotation;

import java.io.InputStream;
import java.util.Calendar;
import java.util.List;

public class PdfSignatureAppearance {

    public static final int NOT_CERTIFIED = com.lowagie.text.pdf.PdfSignatureAppearance.NOT_CERTIFIED;

    public enum RenderingMode {
        GRAPHIC_AND_DESCRIPTION(com.lowagie.text.pdf.PdfSignatureAppearance.SignatureRenderGraphicAndDescription);

        final int render;

        RenderingMode(int render) {
            this.render = render;
        }
    }

    private final com.lowagie.text.pdf.PdfSignatureAppearance appearance;
    private final com.lowagie.text.pdf.PdfStamper stamper;
    private int[] pages = new int[0];
    private List<Rectangle> pageRects;

    PdfSignatureAppearance(com.lowagie.text.pdf.PdfStamper stamper) {
        this.stamper = stamper;
        this.appearance = stamper.getSignatureAppearance();
    }

    public void setReason(String reason) {
        appearance.setReason(reason);
    }

    public String getReason() {
        return appearance.getReason();
    }

    public void setLocation(String location) {
        appearance.setLocation(location);
    }

    public String getLocation() {
        return appearance.getLocation();
    }

    public void setSignDate(Calendar signDate) {
        appearance.setSignDate(signDate);
    }

    public void setRenderingMode(RenderingMode renderingMode) {
        appearance.setRender(renderingMode.render);
    }

    public void setCertificationLevel(int certificationLevel) {
        appearance.setCertificationLevel(certificationLevel);
    }

    public void setSignatureGraphic(Image signatureGraphic) {
        appearance.setSignatureGraphic(signatureGraphic);
    }

    public void setAcro6Layers(boolean acro6Layers) {
        appearance.setAcro6Layers(acro6Layers);
    }

    public void setLayer2Text(String text) {
        appearance.setLayer2Text(text);
    }

    public void setLayer2Font(Font font) {
        appearance.setLayer2Font(font);
    }

    /**
     * The signature field takes pageRect on pages[0]; each further page pages[i] shows the same
     * appearance in pageRects.get(i), as a locked stamp that the signature covers.
     */
    public void setVisibleSignature(Rectangle pageRect, int[] pages, String fieldName, List<Rectangle> pageRects) {
        appearance.setVisibleSignature(pageRect, pages[0], fieldName);
        this.pages = pages;
        this.pageRects = pageRects;
    }

    /** The OpenPDF appearance, for MakeSignature. */
    public com.lowagie.text.pdf.PdfSignatureAppearance getOpenPdfAppearance() {
        return appearance;
    }

    /** Adds the stamps of the further pages; MakeSignature calls it before it closes the document. */
    public void addPageStamps() {
        for (int i = 1; i < pages.length; i++) {
            PdfAnnotation stamp = new PdfAnnotation(stamper.getWriter(), pageRects.get(i));
            stamp.put(com.lowagie.text.pdf.PdfName.SUBTYPE, com.lowagie.text.pdf.PdfName.STAMP);
            stamp.setAppearance(PdfAnnotation.APPEARANCE_NORMAL, appearance.getAppearance());
            stamp.setFlags(PdfAnnotation.FLAGS_PRINT | PdfAnnotation.FLAGS_READONLY | PdfAnnotation.FLAGS_LOCKED);
            stamper.addAnnotation(stamp, pages[i]);
        }
    }

    public InputStream getRangeStream() {
        return appearance.getRangeStream();
    }
}
