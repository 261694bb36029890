/*
 * Shows the photos and videos on device storage as a four-column grid, one album at a time, with
 * the album chosen from a spinner. Without read access to external storage it shows a prompt whose
 * button opens the system app-details screen. If there is no media at all, a message replaces the
 * grid. The grid adapter starts empty and is filled by setAlbumToDisplay whenever the spinner
 * reports a selection. Shared preferences hold a saved album index, restored on the first
 * selection callback, and a casting flag that makes onResume recreate the view once.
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
import android.support.v4.content.PermissionChecker;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.adapters.AlbumAdapter;
import com.samsung.multiscreen.msf20.adapters.ImageMediaAdapter;
import com.samsung.multiscreen.msf20.models.CustomMedia;
import com.samsung.multiscreen.msf20.multimedia.MediaUtils;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.util.ImageUtil;
import com.samsung.smartview.multimedia.model.util.VideoUtil;

import java.util.ArrayList;
import java.util.List;

public class MyPhotosFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener
{
    private static final String TAG = MyPhotosFragment.class.getSimpleName();

    /**
     * Column count of the media grid.
     */
    private static final int MAX_SPAN_COUNT = 4;

    private static final int MARGIN = ResourceUtils.getDimension(R.dimen.dimen_5dp_w);
    TextView600 noPhotosTextView;
    ContentResolver contentResolver;
    AlbumAdapter arrayAdapter;
    /**
     * Backs the spinner adapter and the position lookups in updateAlbum; initAlbumPicker replaces
     * it.
     */
    List<CustomMedia> albumNames = new ArrayList<>();
    Spinner albumPicker;
    ImageMediaAdapter adapter;
    private boolean isStoragePermissionAllowed;
    /**
     * Counts onItemSelected callbacks since the view was built. Zero marks the first callback, the
     * only one that consults the saved album.
     */
    private int spinnerAdapterListenerCount = 0;

    public static Fragment getInstance()
    {
        Log.d(TAG, "getInstance");
        return new MyPhotosFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.myphone, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        albumPicker = (Spinner) view.findViewById(R.id.lv_album_picker);
        noPhotosTextView = (TextView600) view.findViewById(R.id.no_media);
        final Context context = getContext();

        //Check for Storage permission
        if (!isStoragePermissionGranted())
        {
            ((Spinner) view.findViewById(R.id.lv_album_picker)).setVisibility(View.GONE);
            // Everything built in the else branch depends on this permission; without it the
            // adapter and album list stay unset.
            recyclerView.setVisibility(View.GONE);

            RelativeLayout permissionDenyLayout = (RelativeLayout) view.findViewById(R.id.rl_permission_deny);
            permissionDenyLayout.setVisibility(View.VISIBLE);

            Button appSettings = (Button) view.findViewById(R.id.button_goto_app_settings);
            appSettings.setText(R.string.MAPP_SID_ENABLE_PHOTO_ACCESS);
            appSettings.setTransformationMethod(null);
            appSettings.setOnClickListener(this);

            ((TextView) view.findViewById(R.id.title)).setText(R.string.MAPP_SID_ALLOW_ACCESS_UR_PHOTOS);
            ((TextView) view.findViewById(R.id.message)).setText(R.string.MAPP_SID_ALLOW_DISPLAY_PHOTOS_VIDEOS_UR_TV);
        }
        else
        {
            // Get all media entries of type photos or video in one sorted list
            contentResolver = context.getContentResolver();
            // The combined list is fetched only to test whether any media exists; it is not shown.
            List<? extends Media> photos = MediaUtils.getFullListByDate(contentResolver);
            if (photos.size() > 0)
            {

                // Use nice, visually-appealing grid
                GridLayoutManager layoutManager = new GridLayoutManager(context, MAX_SPAN_COUNT);
                recyclerView.setLayoutManager(layoutManager);

                recyclerView.addItemDecoration(new MyPhotosFragment.ItemDecoration());

                // Empty adapter, filled once an album is selected
                adapter = new ImageMediaAdapter(context, null);
                recyclerView.setAdapter(adapter);
                // Declares that content changes do not change the RecyclerView's own size.
                recyclerView.setHasFixedSize(true);
                // Reset so the first selection in the new view checks the saved album again.
                spinnerAdapterListenerCount = 0;
                //Start Listening
                initAlbumPicker(view);
            }
            else
            {
                // No Photos
                albumPicker.setVisibility(View.GONE);
                noPhotosTextView.setVisibility(View.VISIBLE);
                noPhotosTextView.setText(ResourceUtils.getString(R.string.MAPP_SID_NO_PHOTOS_OR_VIDEOS));
            }
        }

        return view;
    }

    private boolean isStoragePermissionGranted()
    {
        return PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED;
    }

    private void initAlbumPicker(View view)
    {

        // A fresh list, so addAll returns true exactly when at least one album was found.
        albumNames = new ArrayList<>();
        boolean add = albumNames.addAll(MediaUtils.getFullAlbumList(contentResolver));
        arrayAdapter = new AlbumAdapter(getContext(), albumNames);

        albumPicker.setAdapter(arrayAdapter);
        albumPicker.setOnItemSelectedListener(this);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        boolean isAlbumSelected = sharedPrefs.getBoolean("IsAnyAlbumSelected", false);
        // -1 means no saved album; a saved index is used only if it is below the current album
        // count.
        int albumSelected = sharedPrefs.getInt("AlbumSelected", -1);

        if (isAlbumSelected && albumSelected != -1 && albumSelected < albumNames.size())
        {
            albumPicker.setSelection(albumSelected);
        }
        else if (add || albumNames.size() > 0)
        {
            // Without a usable saved index, the first album is selected.
            albumPicker.setSelection(0);
        }
    }

    /**
     * arranges the adapter in accordance with the selected album.
     *
     * @param albumToDisplay the album whose media is shown
     */
    private void setAlbumToDisplay(CustomMedia albumToDisplay)
    {
        List<Media> mediaList = null;
        switch (albumToDisplay.getType())
        {
            case IMAGE:
                mediaList = new ArrayList<>();
                // Photos are looked up by the album's id.
                mediaList.addAll(ImageUtil.getPhotosInBucket(contentResolver, albumToDisplay.getId()));
                if (albumToDisplay.isMoreMediaExists())
                {
                    // Videos in the same album are looked up by getMediaAlbumId, added to the
                    // photos and then re-sorted, so photos and videos appear together in date
                    // order.
                    mediaList.addAll(VideoUtil.getVideosInBucketOrderByDate(contentResolver, albumToDisplay.getMediaAlbumId()));
                }
                MediaUtils.sortListByDate(mediaList);
                adapter.setMediaList(mediaList);
                adapter.setAlbumName(albumToDisplay.getName());
                break;
            case VIDEO:
                adapter.setMediaList(VideoUtil.getVideosInBucketOrderByDate(contentResolver, albumToDisplay.getId()));
                adapter.setAlbumName(albumToDisplay.getName());
                break;
            default:
                // Any other type shows photos only.
                adapter.setMediaList(ImageUtil.getPhotosInBucket(contentResolver, albumToDisplay.getId()));
                adapter.setAlbumName(albumToDisplay.getName());
        }
        // Needed because setMediaList replaces the data without the grid knowing.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        if (spinnerAdapterListenerCount == 0)
        {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            boolean isAlbumSelected = sharedPrefs.getBoolean("IsAnyAlbumSelected", false);
            int albumSelected = sharedPrefs.getInt("AlbumSelected", -1);

            spinnerAdapterListenerCount++;

            if (isAlbumSelected && albumSelected != -1 && albumSelected < albumNames.size())
            {
                // commit() writes synchronously, so the flag is gone before any later callback and
                // the restore happens once; "AlbumSelected" itself is kept.
                sharedPrefs.edit().remove("IsAnyAlbumSelected").commit(); //remove it

                // Moves the spinner to the restored album. The return skips the second increment,
                // so the count ends at 1.
                albumPicker.setSelection(albumSelected);
                updateAlbum(albumSelected);
                return;
            }
            else
                updateAlbum(position);

        }
        else
        {
            updateAlbum(position);
        }
        spinnerAdapterListenerCount++;
    }

    private void updateAlbum(int position)
    {
        // Spinner positions match albumNames indexes because the spinner adapter was built from
        // the same list.
        setAlbumToDisplay(albumNames.get(position));
        arrayAdapter.setSelected(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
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

    @Override
    public void onResume()
    {
        Log.d(TAG, "onResume");
        super.onResume();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        SharedPreferences.Editor editor = sharedPrefs.edit();

        reloadFragment(sharedPrefs, editor); //To reload this fragment when returning from casting
    }

    private void reloadFragment(SharedPreferences sharedPrefs, SharedPreferences.Editor editor)
    {
        // Set elsewhere when photo casting ends; with the default of false, a normal resume does
        // nothing.
        if (sharedPrefs.getBoolean("ReturningFromPhotosCasting", false))
        {
            Log.d(TAG, "Fragemnt reloaded");
            // Reload current fragment
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // Detaching and reattaching recreates the view, so onCreateView re-queries media and
            // the saved album is checked again.
            ft.detach(this).attach(this).commit();

            editor.putBoolean("ReturningFromPhotosCasting", false);
            editor.apply();
        }
    }

    private void startAppInfoActivity()
    {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getContext().getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        getContext().startActivity(intent);
    }

    private static class ItemDecoration extends RecyclerView.ItemDecoration
    {
        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state)
        {
            // Adds a gap of MARGIN under every grid cell.
            outRect.bottom = MARGIN;
        }
    }
}
