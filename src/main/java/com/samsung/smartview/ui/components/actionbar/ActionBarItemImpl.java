package com.samsung.smartview.ui.components.actionbar;

import com.samsung.smartview.app.CompanionActivity;

/**
 * Item of {@link CompanionActionBarImpl}: a click goes to its listener first, then to the activity.
 */
public class ActionBarItemImpl implements ActionBarItem {

    private final CompanionActivity activity;

    private final CompanionActionBarImpl actionBar;

    private final int id;

    private OnActionBarItemClickListener clickListener;

    public ActionBarItemImpl(CompanionActivity activity, CompanionActionBarImpl actionBar, int id) {
        this.activity = activity;
        this.actionBar = actionBar;
        this.id = id;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setClickListener(OnActionBarItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void invalidate() {
        // Nothing is cached in the item; its view is refreshed by ActionBarItemView.
    }

    boolean performClick() {
        if (clickListener != null && clickListener.onActionBarItemClick(this)) {
            return true;
        }
        return actionBar.dispatchMenuItemSelected(this);
    }
}
