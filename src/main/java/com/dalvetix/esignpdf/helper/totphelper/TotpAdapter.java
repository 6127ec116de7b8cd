/*
 * Builds each authenticator row in code as a vertical LinearLayout: a label text, a large code
 * text and a ProgressIndicator. A recycled row has those three children refilled from its
 * TotpEntry. The screen supplies entries and the selection. It finds each row's progress bar by
 * its id to update it, since getView sets only the texts and the highlight.
 */
package com.dalvetix.esignpdf.helper.totphelper;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvetix.esignpdf.R;

import java.util.ArrayList;

/**
 * The rows of the authenticator list: each entry's label, its current code and the progress of the
 * code's period (the ProgressIndicator determinate_progress_indicator4, which the screen updates).
 * The selected entry's row is highlighted.
 */
public class TotpAdapter extends BaseAdapter {

    /** Implemented by the screen that shows the list. */
    public interface Listener {
    }

    private final Context context;
    /**
     * Starts empty, so getCount is 0 until setEntries.
     */
    private ArrayList<TotpEntry> entries = new ArrayList<>();
    /**
     * Compared by reference in getView, so it must be an object from entries.
     */
    private TotpEntry selected;

    public TotpAdapter(Context context) {
        this.context = context;
    }

    public void setEntries(ArrayList<TotpEntry> entries) {
        // Keeps the given list itself, and notifyDataSetChanged redraws the rows.
        this.entries = entries;
        notifyDataSetChanged();
    }

    public void setSelected(TotpEntry selected) {
        // No redraw here, so the highlight moves only when rows are next bound.
        this.selected = selected;
    }

    public TotpEntry getSelected() {
        return selected;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public TotpEntry getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is assumed to be a row built below: child 0 label, child 1 code, child 2
        // progress.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            // 16 dp in pixels, e.g. density 2 gives 32 px at the sides and 16 at top and bottom.
            int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding / 2, padding, padding / 2);
            row.addView(new TextView(context));
            TextView code = new TextView(context);
            code.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            row.addView(code);
            ProgressIndicator progress = new ProgressIndicator(context);
            progress.setId(R.id.determinate_progress_indicator4);
            row.addView(progress);
        }
        TotpEntry entry = getItem(position);
        ((TextView) row.getChildAt(0)).setText(entry.getLabel());
        ((TextView) row.getChildAt(1)).setText(entry.getCode());
        // 0 is transparent, which clears a recycled row's old highlight.
        row.setBackgroundColor(entry == selected ? 0x22000000 : 0);
        return row;
    }
}
