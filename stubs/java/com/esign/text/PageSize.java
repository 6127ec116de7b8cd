/*
 * Stand-in for com.esign.text.PageSize of the PDF library (iText 5 under a renamed package) that no
 * registry serves: OpenPDF's page sizes (A4 and the others are inherited).
 */
package com.esign.text;

public class PageSize extends com.lowagie.text.PageSize {
}
