/*
 * Stand-in for com.github.barteksc.pdfviewer.PDFView (android-pdf-viewer). The served viewer renders
 * through pdfium, native code built for Android devices, which does not load on this machine. This
 * view opens the document with OpenPDF, reports its page count and the page it is on, and draws
 * nothing.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.lowagie.text.pdf.PdfReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PDFView extends View {

    private int pageCount;
    private int currentPage;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromFile(File file) {
        return new Configurator(() -> new FileInputStream(file));
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(() -> getContext().getContentResolver().openInputStream(uri));
    }

    /** Pages shown: those of the document, or of the pages(...) given. */
    public int getPageCount() {
        return pageCount;
    }

    /** The page shown, from 0, among the pages shown. */
    public int getCurrentPage() {
        return currentPage;
    }

    private interface DocumentSource {
        InputStream open() throws IOException;
    }

    public class Configurator {

        private final DocumentSource source;
        private String password;
        private int defaultPage;
        private int[] pages;

        private Configurator(DocumentSource source) {
            this.source = source;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        /** Shows only these pages of the document (from 0), in this order. */
        public Configurator pages(int... pages) {
            this.pages = pages;
            return this;
        }

        // Nothing is drawn, so swiping between pages and the space between them have nothing to
        // act on.
        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public void load() {
            try (InputStream in = source.open()) {
                PdfReader reader = new PdfReader(in, password == null ? null : password.getBytes());
                pageCount = pages == null ? reader.getNumberOfPages() : pages.length;
                reader.close();
                currentPage = Math.max(0, Math.min(defaultPage, pageCount - 1));
            } catch (IOException e) {
                Log.e("PDFView", "load pdf error", e);
                pageCount = 0;
                currentPage = 0;
            }
        }
    }
}
