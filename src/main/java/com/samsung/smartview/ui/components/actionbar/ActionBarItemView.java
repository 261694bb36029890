/*
 * Pairs one action bar view with its item. The constructor installs a click listener that calls
 * the item's performClick, which tries the item's own listener and then the bar. invalidate
 * refreshes the item first and then asks the view to redraw.
 */
package com.samsung.smartview.ui.components.actionbar;

import android.view.View;

/**
 * Binds a child view of action_bar_home to its {@link ActionBarItemImpl}.
 */
class ActionBarItemView {

    final View view;

    final ActionBarItemImpl actionBarItem;

    ActionBarItemView(View view, ActionBarItemImpl actionBarItem) {
        this.view = view;
        this.actionBarItem = actionBarItem;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionBarItemView.this.actionBarItem.performClick();
            }
        });
    }

    void invalidate() {
        actionBarItem.invalidate();
        view.invalidate();
    }
}
