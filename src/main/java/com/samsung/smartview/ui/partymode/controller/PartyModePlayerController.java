/*
 * Drives the party mode player screen: it answers clicks and back presses from PartyModePlayerUI,
 * switches between normal and edit mode, and keeps the queue held by PartyModeListManager in step
 * with the TV. Edits are made through the UI's adapter and committed only on Done. Done copies the
 * reordered list into the local items, saves it and sends it through MultiScreenController. A
 * listModified flag on MultiScreenController marks uncommitted deletions and decides whether
 * closing or going back must deal with them. The queue is also written to shared preferences each
 * time the screen pauses.
 */
package com.samsung.smartview.ui.partymode.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.partymode.control.MultiScreenController;
import com.samsung.smartview.partymode.list.PartyModeListManager;
import com.samsung.smartview.partymode.queue.model.ListItem.ListItem;
import com.samsung.smartview.ui.AbstractUiController;
import com.samsung.smartview.ui.dialog.CachedDialogListeners;
import com.samsung.smartview.ui.dialog.messagedialog.MessageDialog;
import com.samsung.smartview.ui.partymode.activity.PartyModePlayer;
import com.samsung.smartview.ui.partymode.ui.PartyModePlayerUI;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartviewad.R;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PartyModePlayerController extends AbstractUiController<PartyModePlayerUI> {

    private static final String DIALOG_EDIT_MODE_ALERT = "DIALOG_EDIT_MODE_ALERT";
    /**
     * True while the select-all button is in its deselect state; it is reset on entering edit mode
     * and can be set from outside through setSelectAll.
     */
    private boolean isSelectAll;
    private CompanionSharedPreferences sharedPreferences;
    private PartyModeListManager partyModeListManager;
    private PartyModePlayer activity;
    private PartyModePlayerUI ui;

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Positive button of the discard-changes dialog: finishes the player without
            // committing the edits.
            if (v.getId() == R.id.common_message_dialog_btn_positive) {
                activity.finish();
            }
        }
    };

    /**
     * Constructor of that accepts CompanionActivity and UI class as parameters.
     *
     * @param activity {@link CompanionActivity}
     * @param ui {@link PartyModePlayerUI}
     */
    public PartyModePlayerController(CompanionActivity activity, PartyModePlayerUI ui) {
        super(activity, ui);
        this.activity = (PartyModePlayer) activity;
        this.ui = ui;
        partyModeListManager = MultiScreenController.getInstance().getPartyModeListManager();
        // Reset list modified flag
        MultiScreenController.getInstance().setListModified(false);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        ui.setUiEventListener(this);
        // sharedPreferences is only created here, so init must run before onPause calls
        // saveQueueItems.
        sharedPreferences = new CompanionSharedPreferences(activity);
        ui.startPlayerAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        saveQueueItems();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Handles clicks on the player views.
     *
     * @param v View that was clicked
     */
    public void onClick(final View v) {
        switch (v.getId()) {

            case R.id.btn_close:
            case R.id.party_mode_main_layout:
            case R.id.close_bar_area:
                // Closing while edit mode holds uncommitted changes asks for confirmation first;
                // otherwise the activity finishes at once.
                if (ui.isEditModeEnabled() && MultiScreenController.getInstance().isListModified()) {
                    showEditModeAlertDialog();
                } else {
                    activity.finish();
                }
                break;

            case R.id.txt_partymode_edit:
                isSelectAll = false;
                ui.showEditMode();
                break;

            case R.id.txt_partymode_select_all:
                // Toggles between selecting and clearing every local queue item, keeping the
                // button text and the delete button in step with isSelectAll.
                if (!isSelectAll) {
                    ui.getAdapter().addAll(partyModeListManager.getLocalItems());
                    ui.getSelectAllView().setText(R.string.COM_SID_DESELECT_ALL_KR_CANCEL_ALL);
                    ui.enableDeleteButton();
                    isSelectAll = true;
                } else {
                    ui.getAdapter().removeAll(partyModeListManager.getLocalItems());
                    ui.getSelectAllView().setText(R.string.COM_SID_SELECT_ALL);
                    ui.disableDeleteButton();
                    isSelectAll = false;
                }
                break;

            case R.id.txt_partymode_done:
                // Clears the local list in place and refills it from the UI's reordered list, then
                // saves it before sending it, so the stored queue and the sent queue match.
                partyModeListManager.getLocalItems().clear();
                partyModeListManager.getLocalItems().addAll(ui.getReOrderedList());
                saveQueueItems();
                MultiScreenController.getInstance().sendList(partyModeListManager.getLocalItems());
                String total = activity.getResources().getString(R.string.COM_TV_SID_MIX_TOTAL_KR_SONG);
                total = String.format(total, MultiScreenController.getInstance().getPartyModeListManager()
                        .getLocalItems()
                        .size());
                ui.setTotalCount(total);
                MultiScreenController.getInstance().setListModified(false);
                ui.showNormalMode();

                // An empty queue after committing shows a short notice and leaves the player.
                if (partyModeListManager.getLocalItems().size() == 0) {
                    Toast.makeText(activity, R.string.MAPP_SID_PLAYLIST_BEEN_DELETED, Toast.LENGTH_SHORT).show();
                    activity.onBackPressed();
                }
                break;

            case R.id.txt_partymode_delete:
                ui.getAdapter().removeSeletedItems();
                // Marks the list as modified so that close and back treat the deletion as
                // uncommitted until Done clears the flag.
                MultiScreenController.getInstance().setListModified(true);
                if (ui.getAdapter().getCount() == 0) {
                    ui.getSelectAllView().setVisibility(View.GONE);
                }
                ui.disableDeleteButton();
                break;
        }
    }

    private void showEditModeAlertDialog() {
        CachedDialogListeners cachedDialogListeners = (CachedDialogListeners) activity
                .getSystemService("com.samsung.companion.COMPANION_CACHED_DIALOG_LISTENERS");
        // The listener is stored under the same tag the dialog is shown with, which ties the
        // dialog's buttons to onClickListener.
        cachedDialogListeners.putListener(DIALOG_EDIT_MODE_ALERT, onClickListener);
        MessageDialog editModeAlertDialog = new MessageDialog();
        editModeAlertDialog.message(R.string.MAPP_SID_CAHGNES_DISCARDED_CONTINU);
        editModeAlertDialog.positiveButton(R.string.COM_SID_OK);
        editModeAlertDialog.negativeButton(R.string.COM_SID_CANCEL);
        editModeAlertDialog.show(activity.getFragmentManager(), DIALOG_EDIT_MODE_ALERT);
    }

    @Override
    public boolean onBackPressed() {
        boolean handled;
        // In edit mode, back calls initPlaylistItems when there are uncommitted changes, clears
        // the flag, returns to normal mode and consumes the event.
        if (ui.isEditModeEnabled()) {
            if (MultiScreenController.getInstance().isListModified()) {
                ui.initPlaylistItems();
                MultiScreenController.getInstance().setListModified(false);
            }
            ui.showNormalMode();
            handled = true;
        } else {
            handled = super.onBackPressed();
        }

        return handled;
    }

    private void saveQueueItems() {
        List<ListItem> items = partyModeListManager.getLocalItems();
        int numberOfQueueItems = items.size();
        Set<String> setOfQueueItems = new LinkedHashSet<String>();
        for (int positionInQueue = 0; positionInQueue < numberOfQueueItems; positionInQueue++) {
            ListItem item = items.get(positionInQueue);
            // Each entry is the position, then the separator $*? and then the path; the position
            // prefix keeps repeated paths as separate set entries and records each item's place in
            // the queue.
            setOfQueueItems.add(positionInQueue + "$*?" + item.getPath());
        }
        sharedPreferences.putPartyQueueSet(CompanionSharedPreferences.PARTY_MODE_QUEUE_ITEMS, setOfQueueItems);
    }

    public void setSelectAll(boolean selectAll) {
        // Lets other code align the toggle state, so that the next select-all click acts in the
        // matching direction.
        isSelectAll = selectAll;
    }
}
