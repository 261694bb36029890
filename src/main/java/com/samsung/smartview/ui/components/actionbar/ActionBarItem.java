package com.samsung.smartview.ui.components.actionbar;

/**
 * One item of the {@link CompanionActionBar}, bound to a view of the bar.
 */
public interface ActionBarItem {

    /**
     * Called when the item's view is clicked. Returning true consumes the click; otherwise it goes on
     * to the activity's onCompanionActionBarItemSelected.
     */
    interface OnActionBarItemClickListener {
        boolean onActionBarItemClick(ActionBarItem actionBarItem);
    }

    int getId();

    void setClickListener(OnActionBarItemClickListener listener);

    void invalidate();
}
