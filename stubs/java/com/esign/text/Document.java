/*
 * Stand-in for com.esign.text.Document of the PDF library (iText 5 under a renamed package) that no
 * registry serves: OpenPDF's Document.
 */
package com.esign.text;

import com.lowagie.text.Element;

public class Document extends com.lowagie.text.Document {

    public Document(com.lowagie.text.Rectangle pageSize, float marginLeft, float marginRight, float marginTop, float marginBottom) {
        super(pageSize, marginLeft, marginRight, marginTop, marginBottom);
    }

    @Override
    public boolean add(Element element) {
        try {
            return super.add(element);
        } catch (DocumentException e) {
            throw e;
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
