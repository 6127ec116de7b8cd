/*
 * Pairs a display label with an index, and toString returns the label so a list adapter shows only
 * the label text.
 */
package com.dalvetix.esignpdf.postlogin.uimodels;

public class SpinnerItem {
    public String label;
    public int index;

    public SpinnerItem(String label, int index) {
        this.label = label;
        this.index = index;
    }

    @Override
    public String toString() {
        return label;
    }
}
