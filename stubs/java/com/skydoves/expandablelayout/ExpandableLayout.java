/*
 * Stand-in for com.skydoves.expandablelayout.ExpandableLayout (skydoves' ExpandableLayout, not served):
 * a vertical layout whose first child is the parent layout, always shown, and whose last child is the
 * second layout, shown or hidden on each toggle. A single child is the second layout. The second
 * layout's visibility in the layout file is the state it starts in.
 */
package com.skydoves.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ExpandableLayout extends LinearLayout {

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void toggleLayout() {
        View secondLayout = getChildAt(getChildCount() - 1);
        if (secondLayout != null) {
            secondLayout.setVisibility(secondLayout.getVisibility() == VISIBLE ? GONE : VISIBLE);
        }
    }
}
