/*
 * LinearLayout that keeps its ExpansionLayout descendants in one group through an
 * ExpansionLayoutScanner rooted at itself. The XML attribute read in the constructor sets whether
 * the group is exclusive. Every addView call and every attach to a window rescans the whole
 * subtree, so children added from code or by inflation are registered too.
 */
package com.dalvetix.esignpdf.helper.expansionpanel.viewgroup;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvetix.esignpdf.R;

public class ExpansionsViewGroupLinearLayout extends LinearLayout {

    /**
     * Field initializers run before the constructor body, so the scanner exists when
     * applyAttributes uses it.
     */
    public final ExpansionLayoutScanner childScanner = new ExpansionLayoutScanner(this);

    public ExpansionsViewGroupLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    /**
     * Applies the component attributes, provided in the XML layout definition
     *
     * @param context the context to read the attributes from
     * @param attrs   the set of attributes applied on the component
     */
    public final void applyAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ExpansionsViewGroupLinearLayout);
            if (ta != null) {
                // Index 0 is the first attribute of the ExpansionsViewGroupLinearLayout styleable,
                // and the group stays non-exclusive when that attribute is not set.
                this.childScanner.setExclusive(ta.getBoolean(0, false));

                ta.recycle();
            }
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        this.childScanner.refresh();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.childScanner.refresh();
    }
}
