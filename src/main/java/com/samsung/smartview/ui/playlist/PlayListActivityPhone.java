package com.samsung.smartview.ui.playlist;

/**
 * Phone counterpart
 * 
 */
public class PlayListActivityPhone extends PlayListActivity {

}
