package com.samsung.smartview.ui.playlist;

/**
 * Tablet counterpart
 * 
 */
public class PlayListActivityTablet extends PlayListActivity {

}
