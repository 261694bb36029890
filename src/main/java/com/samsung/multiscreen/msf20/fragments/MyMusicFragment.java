/*
 * Shows the phone's music library in a RecyclerView, with the category picked from a spinner, once
 * read access to external storage is granted. Without that permission it shows a prompt whose
 * button opens the system app-details screen; with the permission but no tracks, it shows a
 * no-music message instead. Each spinner choice rebuilds the layout manager and adapter from
 * MusicUtil queries. Only the songs view gets header rows and a side index from '#' to 'Z'.
 * Touches on that index map to a letter and scroll through mMapIndex, which is filled when those
 * rows are built. onResume recreates the view once after music casting, driven by a
 * shared-preferences flag.
 */
package com.samsung.multiscreen.msf20.fragments;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.adapters.MusicAlbumAdapter;
import com.samsung.multiscreen.msf20.adapters.MusicArtistAdapter;
import com.samsung.multiscreen.msf20.adapters.music.MusicCategoryAdapter;
import com.samsung.multiscreen.msf20.adapters.MusicGenreAdapter;
import com.samsung.multiscreen.msf20.adapters.music.MusicPlaylistAdapter;
import com.samsung.multiscreen.msf20.adapters.music.MyMusicAdapter;
import com.samsung.multiscreen.msf20.multimedia.sort.MusicSortCategory;
import com.samsung.multiscreen.msf20.multiscreen.wow.Util;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.multimedia.model.Artist;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.Playlist;
import com.samsung.smartview.multimedia.model.util.MusicUtil;
import com.samsung.smartview.util.CompatibilityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the album Comparator, ordering albums by song count; onItemSelected sorts with a
 * fresh instance of this class.
 */
public class MyMusicFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener,
        Comparator<Album>
{
    private static final String TAG = MyMusicFragment.class.getSimpleName();
    /**
     * These are the ASCII codes of '#', 'A' and 'Z'. They are used both to classify title initials
     * and to build the side index letters.
     */
    private static final int INDEX_HASH = 35, INDEX_A = 65, INDEX_Z = 90;
    /**
     * Lower-case bounds, so titles starting with 'a' to 'z' count as letters and are folded into
     * the upper-case headers.
     */
    private static final int INDEX_a = 97, INDEX_z = 122;
    private LinearLayout mIndexLayout;
    private Context mContext;
    private TextView600 noMusicTextView;
    private RecyclerView mRecyclerView;
    /**
     * Replaced on each spinner choice. showNoMusicUI sets it to null so that the shared setAdapter
     * call clears the list.
     */
    private RecyclerView.Adapter mAdapter;
    private Spinner spinner;
    private ContentResolver mContentResolver;
    private MusicCategoryAdapter mSpinnerAdapter;
    /**
     * Gap added under every row by ItemDecoration.
     */
    private static final int MARGIN = ResourceUtils.getDimension(R.dimen.dimen_5dp_w);
    /**
     * Column count for the albums and playlists grids.
     */
    private static final int MAX_SPAN_COUNT = 2;
    /**
     * Maps an upper-case letter (or "#") to the adapter position of its first header row. It is
     * rebuilt by getMusicObjectList and read by scrollToPosition, and stays null until the songs
     * view has been built once.
     */
    private Map<String, Integer> mMapIndex;
    /**
     * Last touch y within the side index, in that view's coordinates, passed from the touch
     * listener to displayListItem.
     */
    private float mIndexY;

    /**
     * '#' plus the 26 letters, matching the rows displayIndex adds; displayListItem divides the
     * index height by this.
     */
    private static final int INDEX_LIST_SIZE = 27;

    public static Fragment getInstance()
    {
        Log.d(TAG, "getInstance");
        return new MyMusicFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.myphone, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mIndexLayout = (LinearLayout) view.findViewById(R.id.index_layout);
        spinner = (Spinner) view.findViewById(R.id.lv_album_picker);
        noMusicTextView = (TextView600) view.findViewById(R.id.no_media);
        mContext = getContext();

        //Check for Storage permission
        if (!Util.isPermissionGranted(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE))
        {
            // Every MusicUtil query below depends on this permission. Without it no content
            // resolver is kept and the spinner never gets an adapter.
            spinner.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);

            RelativeLayout permissionDenyLayout = (RelativeLayout) view.findViewById(R.id.rl_permission_deny);
            permissionDenyLayout.setVisibility(View.VISIBLE);

            Button appSettings = (Button) view.findViewById(R.id.button_goto_app_settings);
            appSettings.setText(R.string.MAPP_SID_ENABLE_MEDIA_LIBRARY_ACCESS);
            appSettings.setTransformationMethod(null);
            // onClick handles this button by opening the app settings screen.
            appSettings.setOnClickListener(MyMusicFragment.this);

            ((TextView) view.findViewById(R.id.title)).setText(R.string.MAPP_SID_ALLOW_ACCESS_UR_MUSIC);
            ((TextView) view.findViewById(R.id.message)).setText(R.string.MAPP_SID_ALLOW_PLAY_MUSIC_UR_TV);

        }
        else
        {
            //Draw RecyclerView for Music
            mRecyclerView.addItemDecoration(new MyMusicFragment.ItemDecoration());
            // The resolver is stored for all later category queries in onItemSelected.
            mContentResolver = mContext.getContentResolver();

            //Show List with no Music UI
            if (!(MusicUtil.getMusicTracksOrderedByTitle(mContentResolver).size() > 0))
            {
                // Tracks are fetched here only to test for emptiness. With none, the spinner is
                // never set up and only the generic no-music text shows.
                spinner.setVisibility(View.GONE);
                noMusicTextView.setVisibility(View.VISIBLE);
                noMusicTextView.setText(ResourceUtils.getString(R.string.COM_HTS_SID_NO_MUSIC_LOWER));
            }
            else
                initMusicCategory(view);
        }
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d(TAG, "onResume called");
        // Runs on every resume but only acts when the casting flag is set.
        reloadFragment();
    }

    private void reloadFragment()
    {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        SharedPreferences.Editor editor = sharedPrefs.edit();

        // With the default of false, a normal resume changes nothing.
        if (sharedPrefs.getBoolean("ReturningFromMusicCasting", false))
        {
            Log.d(TAG, "Fragemnt reloaded");
            // Reload current fragment
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // Detaching and reattaching the same fragment destroys and recreates its view, so
            // onCreateView runs again and re-checks permission and library contents.
            // commitAllowingStateLoss lets this go ahead even after state has been saved.
            ft.detach(this).attach(this).commitAllowingStateLoss();

            // Clearing the flag makes the reload happen once per return from casting.
            editor.putBoolean("ReturningFromMusicCasting", false);
            editor.apply();
        }
    }

    @Override
    public int compare(Album lhs, Album rhs)
    {
        // getSongs returns a string; parseInt throws NumberFormatException if it is null or not a
        // number.
        int song1 = Integer.parseInt(lhs.getSongs());
        int song2 = Integer.parseInt(rhs.getSongs());
        // Sorts in descending order of song count: lhs 12 against rhs 5 gives -1, so the 12-song
        // album comes first. Equal counts give 0, and because Collections.sort is stable they keep
        // their name order.
        return song1 == song2 ? 0 : song1 < song2 ? 1 : -1;
    }

    private void initMusicCategory(View view)
    {
        // Label order must match MusicSortCategory.values(), because onItemSelected maps the
        // spinner position straight to an enum constant.
        String[] musicType = getResources().getStringArray(R.array.multi_media_music_sorting_options);
        List<String> musicCategory = new ArrayList<>(Arrays.asList(musicType));
        mSpinnerAdapter = new MusicCategoryAdapter(mContext, musicCategory);
        spinner.setDropDownVerticalOffset(ResourceUtils.getDimension(R.dimen.dimen_7dp_w));
        spinner.setAdapter(mSpinnerAdapter);
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l)
    {
        // Lets the spinner adapter mark the chosen entry.
        mSpinnerAdapter.setSelected(position);
        MusicSortCategory categories[] = MusicSortCategory.values();
        // Index and message are hidden for every category; only the songs branch shows the index
        // again, through displayIndex.
        mIndexLayout.setVisibility(View.GONE);
        noMusicTextView.setVisibility(View.GONE);

        switch (categories[position])
        {
            case ALBUMS:
                GridLayoutManager albumLayoutManager = new GridLayoutManager(mContext, MAX_SPAN_COUNT);
                mRecyclerView.setLayoutManager(albumLayoutManager);
                // Albums arrive in name order and are then reordered by song count below.
                List<Album> albums = MusicUtil.getAlbumsListOrderedByAlbumName(mContentResolver);
                if (albums.size() > 0)
                {
                    // The new fragment instance only supplies compare and is never attached.
                    Collections.sort(albums, new MyMusicFragment());
                    mAdapter = new MusicAlbumAdapter(mContext, albums);
                }
                else
                {
                    showNoMusicUI(categories[position]);
                }
                break;
            case ARTISTS:
                LinearLayoutManager artistLayoutManager = new LinearLayoutManager(mContext);
                mRecyclerView.setLayoutManager(artistLayoutManager);
                List<Artist> artists = MusicUtil.getArtistsOrderedByName(mContentResolver);
                if (artists.size() > 0)
                {
                    mAdapter = new MusicArtistAdapter(mContext, artists);
                }
                else
                {
                    showNoMusicUI(categories[position]);
                }
                break;
            case SONGS:
                LinearLayoutManager songLayoutManager = new LinearLayoutManager(mContext);
                mRecyclerView.setLayoutManager(songLayoutManager);
                List<Music> musicList = MusicUtil.getMusicTracksOrderedByTitle(mContentResolver);
                if (musicList.size() > 0)
                {
                    // The adapter gets the header-and-track list from getMusicObjectList, which
                    // also fills mMapIndex, plus the plain track list. displayIndex runs after
                    // this, so index touches always find the map filled.
                    mAdapter = new MyMusicAdapter(mContext, getMusicObjectList(musicList),musicList);
                    displayIndex();
                }
                else
                {
                    showNoMusicUI(categories[position]);
                }
                break;
            case GENRES:
                LinearLayoutManager genreLayoutManager = new LinearLayoutManager(mContext);
                mRecyclerView.setLayoutManager(genreLayoutManager);
                List<Media> genres = MusicUtil.getMusicGenresOrderedByName(mContentResolver);
                if (genres.size() > 0)
                {
                    mAdapter = new MusicGenreAdapter(mContext, genres);
                }
                else
                {
                    showNoMusicUI(categories[position]);
                }
                break;
            case PLAYLISTS:
                GridLayoutManager playlistsLayoutManager = new GridLayoutManager(mContext, MAX_SPAN_COUNT);
                mRecyclerView.setLayoutManager(playlistsLayoutManager);
                List<Playlist> playlists = MusicUtil.getPlaylist(mContentResolver);
                if (playlists.size() > 0)
                {
                    mAdapter = new MusicPlaylistAdapter(mContext, playlists);
                }
                else
                {
                    showNoMusicUI(categories[position]);
                }
                break;
        }
        // Shared by all branches; after showNoMusicUI, mAdapter is null and the previous list is
        // removed.
        mRecyclerView.setAdapter(mAdapter);
    }

    private void showNoMusicUI(MusicSortCategory category)
    {
        mAdapter = null;
        noMusicTextView.setVisibility(View.VISIBLE);
        // The message is the resource text followed by the category name, with its first letter
        // capitalised by Util.
        noMusicTextView.setText(ResourceUtils.getString(R.string.no_music_for_folder) + Util.convertFirstLetterToUpperCase(category.toString()));
    }

    private void displayIndex()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        TextView textView = (TextView) inflater.inflate(R.layout.mymusic_index_item, null);
        // A height of 0 with weight 1 shares the index height evenly among the 27 rows, which
        // displayListItem relies on when it divides by INDEX_LIST_SIZE.
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_10sp : R.dimen.dimen_15sp));
        char char_index = '#';
        textView.setText(String.valueOf(char_index));
        // Clears the letters from an earlier songs selection, so choosing songs again does not
        // stack duplicate rows.
        mIndexLayout.removeAllViews();
        mIndexLayout.addView(textView);

        // The char loop runs from 65 to 90, adding 'A' through 'Z' after '#'.
        for (char_index = INDEX_A; char_index <= INDEX_Z; char_index++)
        {
            TextView textView1 = (TextView) inflater.inflate(R.layout.mymusic_index_item, null);
            textView1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

            textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_10sp : R.dimen.dimen_15sp));
            textView1.setText(String.valueOf(char_index));
            mIndexLayout.addView(textView1);
        }

        mIndexLayout.setVisibility(View.VISIBLE);

        // Every touch event, including moves, updates mIndexY and scrolls, so dragging along the
        // index scrolls continuously. Returning true keeps the whole gesture for this listener.
        mIndexLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                mIndexY = event.getY();
                displayListItem();
                return true;
            }
        });
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.button_goto_app_settings:
                startAppInfoActivity();
                break;
        }
    }

    private void startAppInfoActivity()
    {
        Intent intent = new Intent();
        // Opens this package's system details page, where the user can grant storage access.
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getContext().getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With these flags, the settings screen is kept out of history and out of the recents
        // list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        getContext().startActivity(intent);
    }

    /**
     * Puts an upper-case header string before each run of tracks sharing a first letter. It also
     * records in mMapIndex where each letter's first header sits. Input must already be in title
     * order, and every title must be non-empty. Example: "apple", "Banana", "bob", "2nd" gives
     * ["A", apple, "B", Banana, bob, "#", 2nd] and map {A:0, B:2, #:5}. Map keys are stored in
     * upper case, matching the side index letters.
     */
    private List<Object> getMusicObjectList(List<Music> musicList)
    {
        List<Object> sortedCombinedList = new ArrayList<>();
        if (!musicList.isEmpty())
        {
            // The map is recreated on every build; LinkedHashMap keeps letters in order of first
            // appearance.
            mMapIndex = new LinkedHashMap<>();
            char initialChar = musicList.get(0).getTitle().charAt(0);
            // Any initial outside A–Z and a–z, such as a digit or an accented letter, is grouped
            // under '#'.
            if (!(initialChar >= INDEX_A && initialChar <= INDEX_Z) && !(initialChar >= INDEX_a && initialChar <= INDEX_z))
                initialChar = INDEX_HASH;

            String initialLetter = String.valueOf(initialChar);
            sortedCombinedList.add(initialLetter.toUpperCase());
            mMapIndex.put(initialLetter.toUpperCase(), 0);
            sortedCombinedList.add(musicList.get(0));
            for (int i = 1; i < musicList.size(); i++)
            {
                char letter = musicList.get(i).getTitle().charAt(0);
                if (!(letter >= INDEX_A && letter <= INDEX_Z) && !(letter >= INDEX_a && letter <= INDEX_z))
                    letter = INDEX_HASH;
                // The case-insensitive comparison keeps "Banana" and "bob" under one "B" header.
                if (!initialLetter.equalsIgnoreCase(String.valueOf(letter)))
                {
                    initialLetter = String.valueOf(letter);
                    sortedCombinedList.add(initialLetter.toUpperCase());
                }
                // Only the first header for a letter is recorded; a later run of the same letter
                // gets another header row, but the map keeps the earlier position.
                if ((mMapIndex.get(initialLetter.toUpperCase()) == null))
                    mMapIndex.put(initialLetter.toUpperCase(), sortedCombinedList.size() - 1);

                sortedCombinedList.add(musicList.get(i));
            }
        }

        return sortedCombinedList;
    }

    private void scrollToPosition(String index)
    {
        // Letters with no tracks have no map entry, so touching them does nothing.
        if (mMapIndex.get(index) != null)
        {
            int scrollTo = mMapIndex.get(index);
            // The index is only shown in the songs view, which uses a LinearLayoutManager.
            LinearLayoutManager layoutManager = ((LinearLayoutManager) mRecyclerView.getLayoutManager());
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            // The count of visible rows is passed as the pixel offset from the top: if rows 10 to
            // 18 are visible, the target row is placed 8 pixels down.
            int visibleItemCount = lastVisibleItemPosition - firstVisibleItemPosition;
            layoutManager.scrollToPositionWithOffset(scrollTo, visibleItemCount);
        }
    }

    // Maps the touched position on the side index to its letter and scrolls the list there
    public void displayListItem()
    {
        // Example: an index 540 px tall gives 20 px per row, and a touch at y 45 gives row 2,
        // which becomes 2 + 64 = 66, the letter 'B'.
        int sideIndexHeight = mIndexLayout.getHeight();
        double indexItemHeight = sideIndexHeight / (double) INDEX_LIST_SIZE;

        // The cast truncates, so row 0 covers the top 1/27 of the index and maps to '#'.
        int indexListSelectedPos = (int) (mIndexY / indexItemHeight);

        if (indexListSelectedPos == 0)
            indexListSelectedPos = INDEX_HASH;
        else
            indexListSelectedPos += 'A' - 1;
        char char_index = (char) indexListSelectedPos;

        // Touches below the last row give row 27 or more, past 'Z', and are ignored.
        if (char_index == '#' || (char_index >= INDEX_A && char_index <= INDEX_Z))
        {
            scrollToPosition(String.valueOf(char_index));
        }
    }


    private static class ItemDecoration extends RecyclerView.ItemDecoration
    {
        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state)
        {
            outRect.bottom = MARGIN;
        }
    }
}
