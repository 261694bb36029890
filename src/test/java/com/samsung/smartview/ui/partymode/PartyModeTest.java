package com.samsung.smartview.ui.partymode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.samsung.multiscreen.Error;
import com.samsung.multiscreen.Result;
import com.samsung.multiscreen.Service;
import com.samsung.multiscreen.msf20.multimedia.sort.MusicSortingOption;
import com.samsung.smartview.app.CompanionApplication;
import com.samsung.smartview.app.ProgramBScreens;
import com.samsung.smartview.app.ProgramBTestRunner;
import com.samsung.smartview.app.SmartViewService;
import com.samsung.smartview.app.SmartViewServiceBinding;
import com.samsung.smartview.app.StandInTvs;
import com.samsung.smartview.multimedia.model.util.AudioMediaStore;
import com.samsung.smartview.partymode.control.MultiScreenController;
import com.samsung.smartview.ui.multimedia.activity.MultiMediaActivity;
import com.samsung.smartview.ui.partymode.activity.PartyModeActivity;
import com.samsung.smartview.ui.partymode.activity.PartyModeGuideActivity;
import com.samsung.smartview.ui.partymode.activity.PartyModePlayer;
import com.samsung.smartview.util.CompanionUtils;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartviewad.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Party mode: from the main screen's menu the user opens party mode, picks a song on the
 * artists page, sees it in the party mini player and sends the list; the TV's party app gets it.
 */
@RunWith(ProgramBTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PartyModeTest {

    /** What the TV printed ("TV: ..."): the TV may have been started by an earlier test, so its lines are read from the output. */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    /**
     * Decodes the whole captured output on each call and searches it for the text after "TV: ". It
     * locks printed, as the tee's write does, so it never reads a write that is half done.
     */
    private boolean tvGot(String text) {
        synchronized (printed) {
            return new String(printed.toByteArray(), StandardCharsets.UTF_8).contains("TV: " + text);
        }
    }

    /** Taps the list row the view is in: the row's view that takes clicks (the row itself or its touch area). */
    static void tap(View view) {
        // The view must lie inside an AdapterView. The loop climbs to the AdapterView's direct
        // child, which is the row.
        while (!(view.getParent() instanceof android.widget.AdapterView)) {
            view = (View) view.getParent();
        }
        ProgramBScreens.clickable(view).performClick();
    }

    /** The screen the activity started, built and shown as the system would. */
    static Activity next(Activity from) {
        return started(from).get();
    }

    /** The screen the activity started, with the controller that leads it through its life. */
    static ActivityController<? extends Activity> started(Activity from) {
        // Robolectric's getNextStartedActivity takes the intent off the shadow's queue, so each
        // started activity can be built only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The intent is passed to the built activity so it sees the extras. setup() takes the
            // activity through create, start, resume and visible.
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the stand-in TVs and the program with Party Song (and Quiet Song when two songs are
     * asked for) in its media store, pairs the 2015 TV and opens party mode from the main screen's
     * menu, through its guide.
     */
    private static ActivityController<? extends Activity> openPartyScreen(int songCount) throws Exception {
        // The host returned by legacyTv is stored as the paired device's address and given to the
        // controller as its service URI. tv() is started as well, but its return value is not
        // used.
        String host = StandInTvs.legacyTv();
        StandInTvs.tv();
        CompanionApplication app = SmartViewServiceBinding.startApplication();
        // Both storage permissions are granted before the media store is installed and filled.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        AudioMediaStore songs = AudioMediaStore.install(app);
        songs.addSong("Party Song", "Stand-in Band", "Stand-in Album", "Pop");
        // songCount 1 gives only Party Song. 2 adds Quiet Song, which the select-all and drag
        // tests need for a two-row playlist.
        if (songCount > 1) {
            songs.addSong("Quiet Song", "Other Band", "Other Album", "Jazz");
        }
        // As pairing a 2015 TV leaves it: the stored TV, its service, then the party mode support check.
        CompanionSharedPreferences paired = new CompanionSharedPreferences(app);
        paired.setEncryptionState(true);
        // The year is stored as the enum's ordinal written in decimal, not as a calendar year.
        paired.setDeviceYear(String.valueOf(CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2015_TIZEN.ordinal()));
        paired.setDeviceIp(host);
        MultiScreenController controller = MultiScreenController.getInstance();
        controller.setDeviceName("Stand-in Phone");
        controller.setServiceUri(host, app);
        // Only onSuccess counts the latch down. onError does nothing, so a failed connection
        // leaves the wait loop below running until its limit.
        final CountDownLatch ready = new CountDownLatch(1);
        controller.setServiceCallback(new Result<Service>() {
            @Override
            public void onSuccess(Service service) {
                ready.countDown();
            }

            @Override
            public void onError(Error error) {
            }
        });
        controller.setService();
        // Waits up to 100 rounds of 100 ms. The loop does not fail when it times out; the
        // isPartyModeSupported assertion below does.
        for (int i = 0; i < 100 && ready.getCount() > 0; i++) {
            ProgramBScreens.run(100);
        }
        // Runs only after the service wait, keeping the order the comment above gives: stored TV,
        // its service, then the support check.
        app.checkPartyModeRequest(app);
        assertTrue("party mode not supported", controller.isPartyModeSupported());
        SmartViewService service = SmartViewServiceBinding.register();
        // Delivers a start command to the service, as the system would, with flags 0 and start id
        // 1.
        service.onStartCommand(new Intent(app, SmartViewService.class), 0, 1);

        // The main screen's menu: party mode, its guide, then the party screen.
        Activity main = Robolectric.buildActivity(MultiMediaActivity.class).setup().get();
        ProgramBScreens.run(300);
        // Opens the main screen's settings menu. This id comes from the com.pv.twonky R class, not
        // the app's own R.
        main.findViewById(com.pv.twonky.R.id.settings).performClick();
        View partyItem = main.findViewById(R.id.ll_party);
        // The visibility is checked on R.id.party, but the view clicked next is R.id.ll_party.
        assertEquals("no party mode in the menu", View.VISIBLE, main.findViewById(R.id.party).getVisibility());
        partyItem.performClick();
        // next consumes the intent the menu click started, so the guide has to be read before
        // anything else starts an activity.
        Activity guide = next(main);
        assertTrue(guide instanceof PartyModeGuideActivity);
        guide.findViewById(R.id.start_party_btn).performClick();
        // The controller is kept rather than just the activity, so tests can drive its life cycle
        // (pause, stop, recreate).
        ActivityController<? extends Activity> party = started(guide);
        assertTrue(party.get() instanceof PartyModeActivity);
        ProgramBScreens.run(500);
        return party;
    }

    @Test
    public void aSongPickedOnThePartyScreenReachesTheTvsPartyApp() throws Exception {
        // The tee goes in before openPartyScreen, so the TV's lines from setup and from the later
        // send are both captured. The finally block puts the original stream back.
        PrintStream out = System.out;
        System.setOut(new PrintStream(out, true) {
            @Override
            public void write(byte[] buf, int off, int len) {
                super.write(buf, off, len);
                synchronized (printed) {
                    printed.write(buf, off, len);
                }
            }
        });
        try {
            Activity party = openPartyScreen(2).get();

            // The artists page, the artist, then the song.
            party.findViewById(R.id.more).performClick();
            // The more button opens the sorting popup; the shadow application returns the most
            // recently shown popup window.
            View sorting = shadowOf(party.getApplication()).getLatestPopupWindow().getContentView();
            ViewGroup options = (ViewGroup) sorting.findViewById(R.id.multi_media_sorting_popup_list);
            // populateItems makes the ListView build its rows without a layout pass, so getChildAt
            // returns rows.
            shadowOf((android.widget.ListView) options).populateItems();
            // The option's id is also used as its row index in the popup list.
            options.getChildAt(MusicSortingOption.ARTIST_OPT.getId()).performClick();
            ProgramBScreens.run(300);
            GridView list = (GridView) party.findViewById(R.id.party_mode_list_view);
            View artist = ProgramBScreens.withText(list, "Stand-in Band");
            assertTrue("artist not listed", artist != null);
            // The first tap opens the artist, and its songs then appear in the same grid, which is
            // why the song is looked up in list again.
            tap(artist);
            ProgramBScreens.run(300);
            View song = ProgramBScreens.withText(list, "Party Song");
            assertTrue("song not listed", song != null);
            tap(song);
            ProgramBScreens.run(1000);

            View miniPlayer = party.getFragmentManager().findFragmentByTag("PARTY_MODE_MINI_PLAYER").getView();
            TextSwitcher title = (TextSwitcher) miniPlayer.findViewById(R.id.txt_title);
            // A TextSwitcher holds two TextViews, and after a switch either one may be showing, so
            // both are checked.
            assertTrue("the mini player does not show the song", "Party Song".equals(((TextView) title.getChildAt(0)).getText().toString())
                    || "Party Song".equals(((TextView) title.getChildAt(1)).getText().toString()));
            // txt_no_content being gone shows that the mini player has a song to show.
            assertEquals(View.GONE, miniPlayer.findViewById(R.id.txt_no_content).getVisibility());

            // Send: the TV's party app is not running, so the program asks to start it; OK.
            miniPlayer.findViewById(R.id.fl_send).performClick();
            DialogFragment launch = null;
            // Waits up to 50 rounds of 100 ms for the launch dialog fragment, which is looked up
            // by its full tag string.
            for (int i = 0; i < 50 && launch == null; i++) {
                ProgramBScreens.run(100);
                launch = (DialogFragment) party.getFragmentManager().findFragmentByTag(
                        "com.samsung.smartview.ui.partymode.ui.PartyModeMiniPlayerFragment.PARTY_LAUNCH_WIDGET_DLG_TAG");
            }
            assertTrue("no launch question", launch != null);
            launch.getDialog().findViewById(R.id.common_message_dialog_btn_positive).performClick();
            boolean listed = false;
            // Waits up to 100 rounds of 100 ms for the TV's line. The expected text checks both
            // the count 1 and the title in one match.
            for (int i = 0; i < 100 && !listed; i++) {
                ProgramBScreens.run(100);
                listed = tvGot("party list addList 1 [Party Song]");
            }
            assertTrue("the TV's party app got no list", listed);
            // This line carries the device name that openPartyScreen set on the controller.
            assertTrue(tvGot("party checkConnect Stand-in Phone"));
        } finally {
            System.setOut(out);
        }
    }

    /** The user turns down starting the TV's party app: leaving party mode and coming back, Send still works. */
    @Test
    public void aCancelledSendLeavesSendOnForTheNextVisit() throws Exception {
        // One song is enough here; it is tapped straight from the party screen's default list.
        ActivityController<? extends Activity> party = openPartyScreen(1);
        tap(ProgramBScreens.withText(party.get().findViewById(R.id.party_mode_list_view), "Party Song"));
        ProgramBScreens.run(1000);
        party.get().getFragmentManager().findFragmentByTag("PARTY_MODE_MINI_PLAYER").getView().findViewById(R.id.fl_send).performClick();
        DialogFragment launch = null;
        for (int i = 0; i < 50 && launch == null; i++) {
            ProgramBScreens.run(100);
            launch = (DialogFragment) party.get().getFragmentManager().findFragmentByTag(
                    "com.samsung.smartview.ui.partymode.ui.PartyModeMiniPlayerFragment.PARTY_LAUNCH_WIDGET_DLG_TAG");
        }
        assertTrue("no launch question", launch != null);
        // The negative button turns down starting the TV's party app.
        launch.getDialog().findViewById(R.id.common_message_dialog_btn_negative).performClick();
        // The first screen is torn down fully before a new PartyModeActivity is built. The second
        // screen therefore sees only state kept outside the activity, such as the
        // MultiScreenController instance.
        party.pause().stop().destroy();

        Activity again = Robolectric.buildActivity(PartyModeActivity.class).setup().get();
        ProgramBScreens.run(500);
        View send = again.getFragmentManager().findFragmentByTag("PARTY_MODE_MINI_PLAYER").getView().findViewById(R.id.fl_send);
        assertEquals(View.VISIBLE, send.getVisibility());
        // Send has to be both visible and enabled.
        assertTrue("Send is off although nothing was sent", send.isEnabled());
    }

    /** Songs deleted in the playlist and saved with Done: editing again and closing asks nothing. */
    @Test
    public void closingThePlaylistAfterSavedEditsAsksNothing() throws Exception {
        Activity party = openPartyScreen(2).get();
        // Select all puts both songs in the party list, so the playlist opens with two rows.
        party.findViewById(R.id.txt_party_selectall).performClick();
        ProgramBScreens.run(1000);
        party.getFragmentManager().findFragmentByTag("PARTY_MODE_MINI_PLAYER").getView().findViewById(R.id.open_playlist).performClick();
        Activity playlist = next(party);
        assertTrue(playlist instanceof PartyModePlayer);
        ProgramBScreens.run(500);

        playlist.findViewById(R.id.txt_partymode_edit).performClick();
        ListView list = (ListView) playlist.findViewById(R.id.partymode_list);
        ProgramBScreens.run(300);
        // In edit mode, clicking row 0 marks it; delete removes it and done saves the change.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        playlist.findViewById(R.id.txt_partymode_delete).performClick();
        playlist.findViewById(R.id.txt_partymode_done).performClick();
        ProgramBScreens.run(300);
        // One row left shows that done saved the delete.
        assertEquals(1, list.getAdapter().getCount());
        playlist.findViewById(R.id.txt_partymode_edit).performClick();
        // Edit mode is entered again with no change before closing, so a discard question here
        // could only refer to the earlier edit, which was already saved.
        playlist.findViewById(R.id.btn_close).performClick();
        ProgramBScreens.run(300);
        assertFalse("a discard question although the edit was saved",
                playlist.getFragmentManager().findFragmentByTag("DIALOG_EDIT_MODE_ALERT") != null);
        // isFinishing being true shows that close went ahead without a dialog holding the screen
        // open.
        assertTrue("the playlist stays open", playlist.isFinishing());
    }

    /** An album's songs stay on the screen when the user leaves party mode for a while and comes back. */
    @Test
    public void anOpenAlbumStillShowsItsSongsAfterComingBack() throws Exception {
        ActivityController<? extends Activity> party = openPartyScreen(1);
        party.get().findViewById(R.id.more).performClick();
        ViewGroup options = (ViewGroup) shadowOf(party.get().getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.multi_media_sorting_popup_list);
        shadowOf((ListView) options).populateItems();
        // ALBUM_OPT's id is used as its row index, as with the artist option.
        options.getChildAt(MusicSortingOption.ALBUM_OPT.getId()).performClick();
        ProgramBScreens.run(300);
        GridView list = (GridView) party.get().findViewById(R.id.party_mode_list_view);
        tap(ProgramBScreens.withText(list, "Stand-in Album"));
        ProgramBScreens.run(300);
        assertNotNull("album songs not listed", ProgramBScreens.withText(list, "Party Song"));

        // The chain pause, stop, restart, start, resume takes the activity through leaving and
        // coming back without destroying it.
        party.pause().stop().restart().start().resume();
        ProgramBScreens.run(500);
        // The grid is looked up again after coming back, and it must still show the album's song.
        list = (GridView) party.get().findViewById(R.id.party_mode_list_view);
        assertNotNull("the album's songs are gone after coming back", ProgramBScreens.withText(list, "Party Song"));
    }

    /** A delete undone with back, then a song dragged below the next one: Done keeps the new order. */
    @Test
    public void draggingASongAfterAnUndoneDeleteKeepsTheNewOrder() throws Exception {
        Activity party = openPartyScreen(2).get();
        party.findViewById(R.id.txt_party_selectall).performClick();
        ProgramBScreens.run(1000);
        party.getFragmentManager().findFragmentByTag("PARTY_MODE_MINI_PLAYER").getView().findViewById(R.id.open_playlist).performClick();
        Activity playlist = next(party);
        ProgramBScreens.run(500);
        ListView list = (ListView) playlist.findViewById(R.id.partymode_list);

        playlist.findViewById(R.id.txt_partymode_edit).performClick();
        ProgramBScreens.run(300);
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        playlist.findViewById(R.id.txt_partymode_delete).performClick();
        // Back is pressed while in edit mode with a delete pending. The count of 2 below shows
        // that the delete was undone.
        playlist.onBackPressed();
        ProgramBScreens.run(300);
        assertEquals(2, list.getAdapter().getCount());

        // Edit again: a long press on the first song, then the finger moves onto the second and lifts.
        playlist.findViewById(R.id.txt_partymode_edit).performClick();
        ProgramBScreens.run(300);
        // Each row's position in window coordinates gives the point where the drag starts and the
        // point where it ends.
        int[] first = new int[2];
        int[] second = new int[2];
        list.getChildAt(0).getLocationInWindow(first);
        list.getChildAt(1).getLocationInWindow(second);
        // x is the first row's horizontal center; fromY and toY are the vertical centers of the
        // two rows. For example, rows at y 0 and 100, each 100 high, give fromY 50 and toY 150.
        float x = first[0] + list.getChildAt(0).getWidth() / 2f;
        float fromY = first[1] + list.getChildAt(0).getHeight() / 2f;
        float toY = second[1] + list.getChildAt(1).getHeight() / 2f;
        View window = playlist.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        // The events go to the decor view so they pass through the normal dispatch down to the
        // list.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // Waiting 1000 ms with no event between down and move lets the long press fire before the
        // finger moves.
        ProgramBScreens.run(1000);
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, x, toY, 0));
        // The up comes 50 ms after the move, at the same point, ending the drag over the second
        // row.
        window.dispatchTouchEvent(MotionEvent.obtain(down, now + 50, MotionEvent.ACTION_UP, x, toY, 0));
        playlist.findViewById(R.id.txt_partymode_done).performClick();
        ProgramBScreens.run(300);

        // The controller's local items hold the saved order; after the drag, Quiet Song must be
        // first.
        assertEquals("Quiet Song", MultiScreenController.getInstance().getPartyModeListManager().getLocalItems().get(0).getTitle());
        // The first row shown on screen must also read Quiet Song.
        assertNotNull("the playlist does not show the new order", ProgramBScreens.withText(list.getChildAt(0), "Quiet Song"));
    }

    /** The party screen built again by the system (a configuration change) holds one mini player, not two. */
    @Test
    public void aRebuiltPartyScreenHasOneMiniPlayer() throws Exception {
        ActivityController<? extends Activity> party = openPartyScreen(1);
        // recreate destroys and rebuilds the activity as a configuration change does, passing on
        // its saved state.
        party.recreate();
        ProgramBScreens.run(500);
        // The container must hold exactly one child.
        assertEquals(1, ((ViewGroup) party.get().findViewById(R.id.party_fl_mini_player_container)).getChildCount());
    }
}
