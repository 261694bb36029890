/*
 * Shows the phone's music library in a fragment, split into playlists, albums, artists, genres or
 * songs, which the user picks with a spinner. When storage read permission is missing,
 * onCreateView shows a panel instead, and its button opens the system app settings page. Once
 * permission is granted and tracks exist, the spinner's selection callback queries MusicUtil
 * through the content resolver and swaps the recycler view's layout manager and adapter. Only the
 * song view builds a lettered index bar. Touches on that bar pass their height through mIndexY to
 * displayListItem, which scrolls to the matching section using the positions stored in mMapIndex.
 */
package com.samsung.multiscreen.msf20.fragments.Media;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import com.bumptech.glide.Glide;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.adapters.music.MusicAlbumAdapter;
import com.samsung.multiscreen.msf20.adapters.music.MusicArtistAdapter;
import com.samsung.multiscreen.msf20.adapters.music.MusicCategoryAdapter;
import com.samsung.multiscreen.msf20.adapters.music.MusicGenreAdapter;
import com.samsung.multiscreen.msf20.adapters.music.MusicPlaylistAdapter;
import com.samsung.multiscreen.msf20.adapters.music.MyMusicAdapter;
import com.samsung.multiscreen.msf20.multimedia.sort.MusicSortCategory;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.utils.Log;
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

public class MediaMyMusicFragment extends Fragment
        implements AdapterView.OnItemSelectedListener,
        View.OnClickListener, Comparator<Album>
{
    /**
     * The index constants are character codes: 35 is '#', 65 to 90 are 'A' to 'Z' and 97 to 122
     * are 'a' to 'z'. INDEX_LIST_SIZE counts the rows of the index bar, one '#' plus 26 letters.
     */
    private static final String TAG = MediaMyMusicFragment.class.getSimpleName();
    private static final int INDEX_LIST_SIZE = 27;
    private static final int INDEX_HASH = 35;
    private static final int INDEX_A = 65;
    private static final int INDEX_Z = 90;
    private static final int INDEX_a = 97;
    private static final int INDEX_z = 122;
    private static final int MAX_SPAN_COUNT = 2;
    /**
     * Read once when the class loads, then used as the bottom gap under every recycler view item.
     */
    private static final int MARGIN = ResourceUtils.getDimension(R.dimen.dimen_5dp_w);
    private ContentResolver mContentResolver;
    private Spinner spinner;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private Context mContext;
    private TextView600 noMusicTextView;
    private MusicCategoryAdapter mSpinnerAdapter;
    private LinearLayout mIndexLayout;
    /**
     * Maps each uppercase section label of the song list to the adapter position of its header; it
     * is rebuilt each time the song list is built.
     */
    private Map<String, Integer> mMapIndex;
    /**
     * Last touch height on the index bar, written by the touch listener just before
     * displayListItem reads it.
     */
    private float mIndexY;

    public static Fragment getInstance()
    {
        Log.d(TAG, "getInstance");
        return new MediaMyMusicFragment();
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
        // GIVE APP PERMISSION UI
        boolean isPermissionGranted = Util.isPermissionGranted(getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Without permission the content resolver is never set and the spinner gets no listener,
        // so onItemSelected cannot run on this path.
        if (!isPermissionGranted)
        {
            spinner.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_permission_deny);
            relativeLayout.setVisibility(View.VISIBLE);
            Button button = (Button) view.findViewById(R.id.button_goto_app_settings);
            button.setText(R.string.MAPP_SID_ENABLE_MEDIA_LIBRARY_ACCESS);
            button.setTransformationMethod(null);
            button.setOnClickListener(this);
            TextView textView = (TextView) view.findViewById(R.id.title);
            textView.setText(R.string.MAPP_SID_ALLOW_ACCESS_UR_MUSIC);
            textView = (TextView) view.findViewById(R.id.message);
            textView.setText(R.string.MAPP_SID_ALLOW_PLAY_MUSIC_UR_TV);
        } else
        {
            // The resolver is stored here because every query in onItemSelected depends on it. The
            // full track list is loaded only to decide whether any music exists at all.
            mRecyclerView.addItemDecoration(new ItemDecoration());
            mContentResolver = mContext.getContentResolver();
            List<Music> musicList =
                    MusicUtil.getMusicTracksOrderedByTitle(mContentResolver);
            if (musicList.size() > 0)
            {
                // Setting the spinner adapter and listener leads to an onItemSelected call for the
                // initial position, which fills the list.
                initMusicCategory(view);
            } else
            {
                spinner.setVisibility(View.GONE);
                noMusicTextView.setVisibility(View.VISIBLE);
                noMusicTextView.setText(ResourceUtils.getString(R.string.COM_HTS_SID_NO_MUSIC_LOWER));
            }
        }

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Log.d(TAG, "onResume called");

        // Runs on every resume, but it only acts when the casting flag has been set.
        reloadFragment();
    }

    private void reloadFragment()
    {
        // Reattach the fragment once when returning from music casting
        final SharedPreferences androidPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        final SharedPreferences.Editor editor = androidPrefs.edit();

        boolean isMusicItemSelected = androidPrefs.getBoolean("ReturningFromMusicCasting", false);
        // Detaching and attaching the same fragment makes it build its view again, so the library
        // is queried afresh. Clearing the flag afterwards limits this to one reload per return.
        // commitAllowingStateLoss lets the transaction go through even if state has already been
        // saved.
        if (isMusicItemSelected)
        {
            Log.d(TAG, "Fragemnt reloaded");
            getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
            editor.putBoolean("ReturningFromMusicCasting", false);
            editor.apply();
        }
    }


    /**
     * Orders albums by song count, largest first: counts 3 and 10 return 1, so the 10-song album
     * comes first. getSongs must hold a decimal integer, or Integer.parseInt throws
     * NumberFormatException.
     */
    @Override
    public int compare(Album album, Album album1)
    {
        int songs1 = Integer.parseInt(album.getSongs());
        int songs2 = Integer.parseInt(album1.getSongs());
        if (songs1 == songs2)
            return 0;
        else if (songs1 < songs2)
            return 1;
        else
            return -1;
    }

    private void initMusicCategory(View view)
    {
        String[] sortingSpinnerArray = getResources().getStringArray(R.array.multi_media_music_sorting_options);
        final ArrayList<String> sortingList = new ArrayList<>(Arrays.asList(sortingSpinnerArray));

        // Positions in this string array are later used as indexes into
        // MusicSortCategory.values(), so the array order must match the enum order.
        mSpinnerAdapter = new MusicCategoryAdapter(mContext, sortingList);
        spinner.setDropDownVerticalOffset(ResourceUtils.getDimension(R.dimen.dimen_7dp_w));
        spinner.setAdapter(mSpinnerAdapter);
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        Log.d(TAG, "onItemSelected: Position : " + position);
        // Clears Glide's memory cache before the previous adapter's images are replaced.
        Glide.get(mContext).clearMemory();
        mSpinnerAdapter.setSelected(position);
        MusicSortCategory[] sortCategories = MusicSortCategory.values();
        // The index bar and the empty message are hidden first. Only the SONGS branch shows the
        // bar again, and only showNoMusicUI shows the message.
        mIndexLayout.setVisibility(View.GONE);
        noMusicTextView.setVisibility(View.GONE);
        switch (sortCategories[position])
        {
            case PLAYLISTS:
                // Playlists and albums use a two-column grid. The other categories use a
                // single-column list, which scrollToPosition requires because it casts to
                // LinearLayoutManager.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, MAX_SPAN_COUNT);
                mRecyclerView.setLayoutManager(gridLayoutManager);
                List<Playlist> playlistList =
                        MusicUtil.getPlaylist(mContentResolver);
                if (playlistList.size() > 0)
                {
                    mAdapter = new MusicPlaylistAdapter(mContext, playlistList);
                } else
                {
                    showNoMusicUI(sortCategories[position]);
                }
                break;
            case ALBUMS:
                GridLayoutManager gridLayoutManager1 = new GridLayoutManager(mContext, MAX_SPAN_COUNT);
                mRecyclerView.setLayoutManager(gridLayoutManager1);
                List albumsList =
                        MusicUtil.getAlbumsListOrderedByAlbumName(mContentResolver);
                if (albumsList.size() > 0)
                {
                    // Re-sorts the name-ordered albums by song count through this class's compare.
                    // Collections.sort is stable, so albums with equal counts keep their name
                    // order.
                    Collections.sort(albumsList, new MediaMyMusicFragment());
                    mAdapter = new MusicAlbumAdapter(mContext, albumsList);
                } else
                {
                    showNoMusicUI(sortCategories[position]);
                }
                break;
            case ARTISTS:
                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
                mRecyclerView.setLayoutManager(layoutManager);
                List<Artist> artistList =
                        MusicUtil.getArtistsOrderedByName(mContentResolver);
                if (artistList.size() > 0)
                {
                    mAdapter = new MusicArtistAdapter(mContext, artistList);
                } else
                {
                    showNoMusicUI(sortCategories[position]);
                }
                break;
            case GENRES:
                LinearLayoutManager layoutManager1 = new LinearLayoutManager(mContext);
                mRecyclerView.setLayoutManager(layoutManager1);
                List<Media> genreList =
                        MusicUtil.getMusicGenresOrderedByName(mContentResolver);
                if (genreList.size() > 0)
                {
                    mAdapter = new MusicGenreAdapter(mContext, genreList);
                } else
                {
                    showNoMusicUI(sortCategories[position]);
                }
                break;
            case SONGS:
                LinearLayoutManager layoutManager2 = new LinearLayoutManager(mContext);
                mRecyclerView.setLayoutManager(layoutManager2);

                List<Music> musicTrackList =
                        MusicUtil.getMusicTracksOrderedByTitle(mContentResolver);

                if (musicTrackList.size() > 0)
                {
                    // The adapter gets both the flat list of headers and tracks and the plain
                    // track list. getMusicObjectList also fills mMapIndex, which the index bar
                    // needs.
                    mAdapter = new MyMusicAdapter(mContext, getMusicObjectList(musicTrackList), musicTrackList);
                    displayIndex();
                } else
                {
                    showNoMusicUI(sortCategories[position]);
                }
                break;
            // An unlisted category leaves the previous adapter in mAdapter, and that adapter is
            // set again below.
            default:
                break;
        }
        // After an empty result mAdapter is null, so this clears the list and leaves only the
        // message visible.
        mRecyclerView.setAdapter(mAdapter);
    }

    private void showNoMusicUI(MusicSortCategory sortCategory)
    {
        // Nulling the adapter makes onItemSelected remove the old content from the recycler view.
        mAdapter = null;
        noMusicTextView.setVisibility(View.VISIBLE);
        // The message ends with the category name, with its first letter changed by
        // Util.convertFirstLetterToUpperCase.
        noMusicTextView.setText(ResourceUtils.getString(R.string.no_music_for_folder) +
                Util.convertFirstLetterToUpperCase(sortCategory.toString()));
    }

    private void displayIndex()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        TextView textView;
        textView = (TextView) inflater.inflate(R.layout.mymusic_index_item, null);
        // Height 0 with weight 1 gives each row an equal share of the bar's height.
        // displayListItem depends on these equal rows when it divides the height by 27.
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_10sp : R.dimen.dimen_15sp));

        textView.setText(String.valueOf('#'));
        // Old rows are removed before the new ones are added, so repeated song selections still
        // leave exactly 27 rows.
        mIndexLayout.removeAllViews();
        mIndexLayout.addView(textView);

        for (char alphabet = INDEX_A; alphabet <= INDEX_Z; ++alphabet)
        {
            textView = (TextView) inflater.inflate(R.layout.mymusic_index_item, null);
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_10sp : R.dimen.dimen_15sp));

            textView.setText(String.valueOf(alphabet));
            mIndexLayout.addView(textView);
        }

        mIndexLayout.setVisibility(View.VISIBLE);
        mIndexLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Every touch event, including moves, scrolls the list, so dragging along the bar
                // keeps it in step with the finger.
                mIndexY = event.getY();
                displayListItem();
                return true;
            }
        });
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.button_goto_app_settings)
        {
            startAppInfoActivity();
        }
    }

    private void startAppInfoActivity()
    {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The "package:" URI makes the settings screen open on this app's own details page, where
        // the user can grant the storage permission.
        intent.setData(Uri.parse("package:" + getContext().getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and
        // out of recents once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        getContext().startActivity(intent);
    }

    /**
     * Interleaves uppercase header strings with tracks, which must already be sorted by title.
     * Each title must be non-empty, since charAt(0) is read. Example: "apple", "Avocado", "Banana"
     * gives ["A", apple, Avocado, "B", Banana], and mMapIndex becomes {A=0, B=3}.
     */
    private List<Object> getMusicObjectList(List<Music> musicList)
    {
        List<Object> objects = new ArrayList<>();
        if (musicList.isEmpty()) return objects;

        mMapIndex = new LinkedHashMap<>();

        char curChar = musicList.get(0).getTitle().charAt(0);
        // Any first character outside A–Z or a–z, such as a digit or an accented letter, is
        // grouped under '#'.
        if (curChar < INDEX_A || (curChar > INDEX_Z && curChar < INDEX_a) || curChar > INDEX_z)
        {
            curChar = '#';
        }
        String curCharacter = String.valueOf(curChar);
        objects.add(curCharacter.toUpperCase());
        mMapIndex.put(curCharacter.toUpperCase(), 0);
        objects.add(musicList.get(0));
        for (int i = 1; i < musicList.size(); i++)
        {
            char charTemp = musicList.get(i).getTitle().charAt(0);
            if (charTemp < INDEX_A || (charTemp > INDEX_Z && charTemp < INDEX_a) || charTemp > INDEX_z)
            {
                charTemp = '#';
            }
            // Headers are compared without regard to case, so "apple" and "Avocado" share one "A"
            // section. A new header appears only when the letter differs from the previous track's
            // letter.
            if (!curCharacter.equalsIgnoreCase(String.valueOf(charTemp)))
            {
                curCharacter = String.valueOf(charTemp);
                objects.add(curCharacter.toUpperCase());
            }
            // Only the first header of each letter is recorded. If '#' titles occur in separate
            // runs of the sorted list, the index jumps to the first run.
            if (mMapIndex.get(curCharacter.toUpperCase()) == null)
            {
                // The header was just appended, or belongs to the current run, so size minus one
                // is its position.
                mMapIndex.put(curCharacter.toUpperCase(), objects.size() - 1);
            }
            objects.add(musicList.get(i));
        }
        return objects;
    }

    private void scrollToPosition(String curCharacter)
    {
        // Letters with no tracks have no entry and are ignored, so touching them does nothing.
        if (mMapIndex.get(curCharacter) != null)
        {
            int position = mMapIndex.get(curCharacter);
            LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            int firstVisible = mLayoutManager.findFirstVisibleItemPosition();
            int lastVisible = mLayoutManager.findLastVisibleItemPosition();
            // The gap between the last and first visible positions is passed to
            // scrollToPositionWithOffset as its offset argument.
            int visibleItemCount = lastVisible - firstVisible;
            mLayoutManager.scrollToPositionWithOffset(position, visibleItemCount);
        }
    }

    // Maps the touched row of the index bar to its character and scrolls to that section
    public void displayListItem()
    {
        // Example: a 270-pixel bar gives 10-pixel rows, and a touch at y=25 gives row 2, which
        // adds 64 to make 66, 'B'. Row 0 maps to 35, '#'. A touch below the bar, such as row 27,
        // gives 91. A touch more than one row above the top, such as y=-15, gives row -1 and then
        // 63. Both fail the range check below and are dropped.
        double itemHeight = mIndexLayout.getHeight() / (double) INDEX_LIST_SIZE;
        int itemPosition = (int) (mIndexY / itemHeight);
        if (itemPosition == 0)
        {
            itemPosition = INDEX_HASH;
        } else
        {
            itemPosition += 64;
        }
        char curChar = (char) itemPosition;
        String curCharacter = String.valueOf(curChar);
        if (curChar == '#' || (curChar >= INDEX_A && curChar <= INDEX_Z))
        {
            scrollToPosition(curCharacter);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Releases Glide's cached images once the fragment is finally destroyed.
        Glide.get(mContext).clearMemory();
    }

    /**
     * Static, so it holds no reference to the fragment. It adds only a bottom gap below each item.
     */
    private static class ItemDecoration extends RecyclerView.ItemDecoration
    {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            outRect.bottom = MARGIN;
        }
    }

}
