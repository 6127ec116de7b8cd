/*
 * Walks a view tree and registers every ExpansionLayout it finds with one shared
 * ExpansionLayoutGroup, whose listener collapses the others when one expands in exclusive mode.
 * refresh rescans from the root given to the constructor, and setExclusive forwards to the group.
 */
package com.dalvetix.esignpdf.helper.expansionpanel.viewgroup;

import android.view.View;
import android.view.ViewGroup;

import com.dalvetix.esignpdf.helper.expansionpanel.ExpansionLayout;

/**
 * Scans a view or view group for containing expansion layouts and registers them to the group manager.
 */
public class ExpansionLayoutScanner {
    public final ViewGroup root;

    public ExpansionLayoutGroup groupManager = new ExpansionLayoutGroup();

    public ExpansionLayoutScanner(ViewGroup root) {
        this.root = root;
    }

    public final void registerLayouts(View v) {
        // Checked before ViewGroup, so the children of an expansion layout are never scanned.
        if (v instanceof ExpansionLayout) {
            groupManager.addLayout((ExpansionLayout) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                registerLayouts(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    public void refresh() {
        this.registerLayouts(this.root);
    }

    public void setExclusive(boolean exclusive) {
        this.groupManager.setExclusive(exclusive);
    }
}
