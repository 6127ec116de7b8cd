package com.dalvetix.esignpdf.helper.expansionpanel.viewgroup;

import com.dalvetix.esignpdf.helper.expansionpanel.ExpansionLayout;

import java.util.Collection;
import java.util.HashSet;

/**
 * Wrapper for a group of expansion panels, which can be configured as exclusive
 */
public class ExpansionLayoutGroup {

    /**
     * Because this is a set, registering the same layout again does not add a second member.
     */
    public final Collection<ExpansionLayout> expansionLayouts = new HashSet<>();

    /**
     * Changing this does not collapse panels that are already open. It only takes effect the next
     * time a panel expands.
     */
    public boolean exclusive = true;

    public final ExpansionLayout.Listener expansionListener = new ExpansionLayout.Listener() {
        @Override
        public void onExpansionChanged(ExpansionLayout layout, boolean expanded) {
            // In exclusive mode, expanding one member collapses every other member. Collapsing
            // never triggers this, since the expanded flag must be true.
            if (expanded && exclusive) {
                for (ExpansionLayout layoutItem : expansionLayouts) {
                    if (layoutItem != layout) {
                        layoutItem.collapse(true);
                    }
                }
            }
        }
    };

    /**
     * Register an expansion layout to the group
     *
     * @param layout An expansion layout component
     * @return The updated group
     */
    public ExpansionLayoutGroup addLayout(ExpansionLayout layout) {
        // The listener is added on every call, even when the layout is already in the set.
        this.expansionLayouts.add(layout);
        layout.addListener(this.expansionListener);

        return this;
    }

    /**
     * Change the exclusive flag, which ensures that only a single expansion layout may be expanded at a single time.
     *
     * @param exclusive whether the group should be exclusive
     * @return The updated group
     */
    public ExpansionLayoutGroup setExclusive(boolean exclusive) {
        this.exclusive = exclusive;

        return this;
    }
}
