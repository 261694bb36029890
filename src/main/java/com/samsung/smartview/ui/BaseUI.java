/*
 * Base for a screen drawn into a CompanionActivity: it installs the layout, looks up a shared
 * progress indicator and keeps that indicator's visibility across instance-state saves. The
 * constructor's order matters: content is set, the progress view is found, and only then is saved
 * state restored, because the restore step writes to that view. Lifecycle hooks are empty or
 * return false, so subclasses override only what they need. onDestroy drops the activity
 * reference, which ends any further view or orientation work through this object.
 */
package com.samsung.smartview.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.ui.components.actionbar.CompanionActionBar;
import com.samsung.smartviewad.R;

import java.util.logging.Logger;

public abstract class BaseUI implements UI {

    /**
     * Prefixed with the class name so this key does not collide with other entries in the same
     * saved bundle.
     */
    private static final String EXTRA_PROGRESS_VISIBILITY = BaseUI.class.getName() + ".progress_visibility";

    private final Logger logger = Logger.getLogger(BaseUI.class.getName());

    protected CompanionActivity activity;

    protected View progressBarView;

    /**
     * Subclasses overriding setViewContent or onRestoreInstanceState run that code from here,
     * before their own fields are initialized.
     */
    protected BaseUI(CompanionActivity activity, int viewId, Bundle savedInstanceState) {
        this.activity = activity;
        // setup common view
        setViewContent(viewId);
        // May be null if the layout lacks this id; the save and restore paths check for that,
        // while setProgressViewState does not.
        progressBarView = findViewById(R.id.pb_common_progress);

        onRestoreInstanceState(savedInstanceState);
    }

    protected void setViewContent(int viewId) {
        activity.setContentView(viewId);
    }

    protected <T extends View> T findViewById(int id) {
        return activity.<T> findViewById(id);
    }

    @Override
    public void requestOrientation(int orientation) {
        logger.entering(getClass().getSimpleName(), "requestOrientation");
        activity.setRequestedOrientation(orientation);
    }

    @Override
    public void setProgressViewState(boolean state) {
        logger.entering(getClass().getSimpleName(), "setProgressViewState");
        // INVISIBLE rather than GONE keeps the indicator's space in the layout, so hiding it does
        // not shift other views.
        progressBarView.setVisibility(state ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        // default implementation does nothing
    }

    protected void onRestart() {
    }

    protected void onStart() {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onStop() {
    }

    protected void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Returning false tells the controller the back press was not handled.
     */
    protected boolean onBackPressed() {
        return false;
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (progressBarView != null) {
                // A bundle without the key leaves the indicator INVISIBLE; a null bundle (first
                // creation) leaves the view as inflated.
                progressBarView.setVisibility(savedInstanceState.getInt(EXTRA_PROGRESS_VISIBILITY, View.INVISIBLE));
            }
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        if (progressBarView != null) {
            // Stores the raw visibility constant, which the restore path applies back to the view
            // unchanged.
            outState.putInt(EXTRA_PROGRESS_VISIBILITY, progressBarView.getVisibility());
        }
    }

    protected void onDestroy() {
        activity = null;
    }

    public void onCreateCompanionActionBar(CompanionActionBar actionBar) {}
}
