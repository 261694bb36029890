/*
 * Builds an action bar model from the children of the action_bar_home view group, pairing each
 * child view with an ActionBarItemImpl keyed by the child's id. Item lookups and redraws go
 * through that map, and item selection is handed back to the owning activity through
 * dispatchMenuItemSelected.
 */
package com.samsung.smartview.ui.components.actionbar;

import android.view.View;
import android.view.ViewGroup;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartviewad.R;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class CompanionActionBarImpl implements CompanionActionBar {

    private final Logger logger = Logger.getLogger(CompanionActionBarImpl.class.getName());

    private final Map<Integer, ActionBarItemView> actionBarItems = new HashMap<Integer, ActionBarItemView>();

    private final CompanionActivity activity;

    public CompanionActionBarImpl(CompanionActivity activity) {
        this.activity = activity;
        // When the holder is absent the map stays empty, so every getActionBarItem call returns
        // null and invalidate does nothing.
        ViewGroup itemHolder = (ViewGroup) activity.findViewById(R.id.action_bar_home);
        if (itemHolder != null) {
            int count = itemHolder.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = itemHolder.getChildAt(i);
                ActionBarItemImpl actionBarItem = new ActionBarItemImpl(activity, this, child.getId());
                // Keyed by view id, so children sharing an id leave only the last one in the map.
                actionBarItems.put(child.getId(), new ActionBarItemView(child, actionBarItem));
            }
        }
    }

    @Override
    public ActionBarItem getActionBarItem(int id) {
        ActionBarItemView actionBarItemView = actionBarItems.get(id);
        // Unknown ids yield null rather than an exception.
        return actionBarItemView != null ? actionBarItemView.actionBarItem : null;
    }

    @Override
    public void invalidate() {
        // HashMap iteration order is unspecified, so items must not rely on being invalidated in
        // layout order.
        for (ActionBarItemView actionBarItem : actionBarItems.values()) {
            actionBarItem.invalidate();
        }
    }

    public boolean dispatchMenuItemSelected(ActionBarItem actionBarItem) {
        // The activity's return value decides whether the selection counts as handled.
        return activity.onCompanionActionBarItemSelected(actionBarItem);
    }
}
