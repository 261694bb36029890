package com.samsung.smartview.ui.components.actionbar;

/**
 * The screen's own action bar: the items are the children of action_bar_home, looked up by view id.
 */
public interface CompanionActionBar {

    ActionBarItem getActionBarItem(int id);

    void invalidate();
}
