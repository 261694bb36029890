/*
 * Shows the device's photos or videos in a scrolling grid, with a spinner for choosing which album
 * fills it. The type comes from arguments set by getInstance. onCreateView first checks read
 * access to storage and, without it, shows only a panel whose button opens the system settings for
 * this app. Otherwise it builds the grid and an initially empty adapter, then initAlbumPicker
 * fills the spinner, and the spinner's selection callback (onItemSelected, then updateAlbum, then
 * setAlbumToDisplay) loads the chosen album into the grid. Default shared preferences carry a
 * saved album position and a flag that makes onResume rebuild the view.
 */
package com.samsung.multiscreen.msf20.fragments.Media;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.adapters.Media.MediaAlbumSpinnerAdapter;
import com.samsung.multiscreen.msf20.adapters.Media.MediaGridImageAdapter;
import com.samsung.multiscreen.msf20.models.CustomMedia;
import com.samsung.multiscreen.msf20.multimedia.MediaUtils;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.util.ImageUtil;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.multimedia.model.util.VideoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own spinner selection listener and as the click listener for the settings button.
 */
public class MediaMyPhotosFragment extends Fragment
        implements AdapterView.OnItemSelectedListener,
        View.OnClickListener {

    private static final String TAG = MediaMyPhotosFragment.class.getSimpleName();

    /**
     * Argument key under which getInstance stores the MediaType and onCreate reads it back.
     */
    private static final String MEDIA_TYPE = "media_type";

    /**
     * Grid columns for images; videos use SPAN_COUNT_VIDEO, one per row. The chosen value is also
     * passed to the grid adapter.
     */
    private static final int SPAN_COUNT_PHOTO = 4;

    private static final int SPAN_COUNT_VIDEO = 1;

    /**
     * Bottom gap that ItemDecoration gives each grid item, resolved once when the class loads.
     */
    private static final int MARGIN_BOTTOM_PHOTO = ResourceUtils.getDimension(R.dimen.dimen_5dp_w);

    private static final int MARGIN_BOTTOM_VIDEO = ResourceUtils.getDimension(R.dimen.dimen_11dp_w);

    /**
     * Label used as both the id and the name of the synthetic first video album; setAlbumToDisplay
     * matches ids against it, ignoring case, to load every video.
     */
    private static final String ALL_VIDEOS = ResourceUtils.getString(R.string.MAPP_SID_EDEN_ALL_VIDEOS);

    private MediaGridImageAdapter adapter;

    private ContentResolver contentResolver;

    private Spinner albumPicker;

    /**
     * Spinner entries; an index here is the spinner position used by updateAlbum and by the saved
     * "AlbumSelected" preference.
     */
    private List<CustomMedia> albumNames = new ArrayList<>();

    private MediaType mMediaType;

    private MediaAlbumSpinnerAdapter arrayAdapter;

    /**
     * Counts selection callbacks since the view was built; zero marks the first one, which the
     * spinner fires by itself when its adapter and selection are set.
     */
    private int spinnerAdapterListenerCount = 0;

    /**
     * Set in onPause and cleared in onResume, so onResume reloads the current album only when
     * coming back from a pause.
     */
    private boolean retFromOnPause = false;

    public static Fragment getInstance(MediaType mediaType) {
        final Fragment fragment = new MediaMyPhotosFragment();
        final Bundle args = new Bundle();
        args.putSerializable(MEDIA_TYPE, mediaType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through getInstance; without arguments getArguments() returns null.
        mMediaType = (MediaType) getArguments().getSerializable(MEDIA_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: MediaType : " + mMediaType);
        final View root = inflater.inflate(R.layout.myphone, container, false);

        RecyclerView rView = (RecyclerView) root.findViewById(R.id.recycler_view);
        albumPicker = (Spinner) root.findViewById(R.id.lv_album_picker);

        TextView600 noMedia = (TextView600) root.findViewById(R.id.no_media);

        final Context context = getContext();
        boolean isPermissionGranted = isStoragePermissionGranted();
        if (!isPermissionGranted) {
            root.findViewById(R.id.lv_album_picker).setVisibility(View.GONE);
            rView.setVisibility(View.GONE);
            root.findViewById(R.id.rl_permission_deny).setVisibility(View.VISIBLE);
            Button goToSettings = (Button) root.findViewById(R.id.button_goto_app_settings);
            goToSettings.setText(ResourceUtils.getString(mMediaType == MediaType.IMAGE ? R.string
                    .MAPP_SID_ENABLE_PHOTO_ACCESS : R.string.MAPP_SID_EDEN_ENABLE_VIDEOS_ACCESS));
            goToSettings.setTransformationMethod(null);
            goToSettings.setOnClickListener(this);
            ((TextView) root.findViewById(R.id.title)).setText(ResourceUtils.getString(
                    mMediaType == MediaType.IMAGE ? R.string.MAPP_SID_ALLOW_ACCESS_UR_PHOTOS : R.string
                            .MAPP_SID_EDEN_ALLOW_ACCESS_TO_VIDEOSS));
            ((TextView) root.findViewById(R.id.message)).setText(ResourceUtils.getString(
                    mMediaType == MediaType.IMAGE ? R.string.MAPP_SID_EDEN_ALLOW_SMART_VIEW_PHOTOS_SAMSUNG_TV : R
                            .string.MAPP_SID_EDEN_ALLOWS_SMART_VIEW_VIDEOS_SAMSUNG_TV));
            // Early return leaves contentResolver, adapter and arrayAdapter null, which is why
            // onResume checks arrayAdapter before use.
            return root;
        }
        contentResolver = context.getContentResolver();

        // The full list only decides whether anything exists; the grid gets its content from the
        // album selection later.
        List<? extends Media> mediaList = mMediaType == MediaType.IMAGE ? MediaUtils.getPhotosListByDate(contentResolver)
                : MediaUtils.getVideosListByDate(contentResolver);
        final GridLayoutManager layoutManager;
        if (mediaList.size() > 0) {

            int spanCount = SPAN_COUNT_VIDEO;
            if (mMediaType == MediaType.IMAGE) {
                spanCount = SPAN_COUNT_PHOTO;
            }

            layoutManager = new GridLayoutManager(context, spanCount);

            rView.setLayoutManager(layoutManager);
            rView.addItemDecoration(new ItemDecoration());
            // Starts with no media list; setAlbumToDisplay supplies it once the spinner reports a
            // selection.
            adapter = new MediaGridImageAdapter(context, null, spanCount);
            rView.setAdapter(adapter);
            rView.setHasFixedSize(true);

            // Reset so the first callback after a rebuild, such as the detach/attach in
            // reloadFragment, again counts as the creation callback.
            spinnerAdapterListenerCount = 0;

            // Must follow setAdapter on the grid, because the spinner's selection callback goes
            // straight to the grid adapter.
            initAlbumPicker(root);

            rView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Passes the visible range to the adapter on every scroll.
                    adapter.stopPreview(layoutManager.findFirstVisibleItemPosition(),
                            layoutManager.findLastVisibleItemPosition());
                }
            });
        }
        else {
            // With no media, no grid adapter or spinner adapter is created.
            albumPicker.setVisibility(View.GONE);
            noMedia.setVisibility(View.VISIBLE);
            noMedia.setText(ResourceUtils.getString(mMediaType == MediaType.IMAGE ? R.string.
                    MAPP_SID_EDEN_NO_PHOTOS
                    : R.string.MAPP_SID_EDEN_NO_VIDEOS));
        }

        return root;
    }

    private boolean isStoragePermissionGranted() {
        int permissionState = PermissionChecker
                .checkSelfPermission(getContext(), "android.permission.READ_EXTERNAL_STORAGE");
        final boolean isPermissionGranted = permissionState == PermissionChecker.PERMISSION_GRANTED;
        return isPermissionGranted;
    }

    private void initAlbumPicker(View root) {
        // A fresh list on each call keeps repeated view creation from duplicating entries.
        albumNames = new ArrayList<CustomMedia>();
        final boolean addAll = albumNames.addAll(mMediaType == MediaType.IMAGE ? MediaUtils
                .getPhotosAlbumList(contentResolver) : MediaUtils.getVideosAlbumList(contentResolver));

        if (mMediaType == MediaType.VIDEO) {
            // Safe to take index 0 here only because onCreateView calls this method only when the
            // video list is non-empty. The newest video is reused as the carrier for the "all
            // videos" entry, so albums [A, B] become [All, A, B] and position 1 means A.
            Media media = MediaUtils.getVideosListByDate(contentResolver).get(0);
            media.setId(ALL_VIDEOS);
            media.setName(ALL_VIDEOS);
            albumNames.add(0, new CustomMedia(media));
        }

        arrayAdapter = new MediaAlbumSpinnerAdapter(getContext(), albumNames);
        albumPicker.setAdapter(arrayAdapter);
        albumPicker.setOnItemSelectedListener(this);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        boolean isAnyAlbumSelected = pref.getBoolean("IsAnyAlbumSelected", false);
        int albumSelected = pref.getInt("AlbumSelected", -1);

        // Restores the saved position only when it is in range; with three entries a saved 3 falls
        // through to position 0.
        if (isAnyAlbumSelected && albumSelected != -1 && albumSelected < albumNames.size()) {
            albumPicker.setSelection(albumSelected);
        }
        else if (addAll || albumNames.size() > 0) {
            albumPicker.setSelection(0);
        }
    }

    private void setAlbumToDisplay(CustomMedia customMedia) {

        // The default branch loads images the same way as IMAGE.
        switch (customMedia.getType()) {
            case IMAGE:
                adapter.setMediaList(ImageUtil.getPhotosInBucket(contentResolver, customMedia.getId()));
                adapter.setAlbumName(customMedia.getName());
                break;
            case VIDEO:
                if (customMedia.getId().equalsIgnoreCase(ALL_VIDEOS)) {
                    adapter.setMediaList(MediaUtils.getVideosListByDate(contentResolver));
                }
                else {
                    adapter.setMediaList(VideoUtil.getVideosInBucketOrderByDate(contentResolver, customMedia.getId
                            ()));
                }
                adapter.setAlbumName(customMedia.getName());
                break;
            default:
                adapter.setMediaList(ImageUtil.getPhotosInBucket(contentResolver, customMedia.getId()));
                adapter.setAlbumName(customMedia.getName());
        }
        // Needed because setMediaList alone is followed here by an explicit full refresh of the
        // grid.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        //Workaround as spinner automatically calls the listener on creation due to which album is displayed
        //in erroneous manner when spinner is not visible.
        if (spinnerAdapterListenerCount == 0) {

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity()
                    .getApplicationContext());
            boolean isAnyAlbumSelected = pref.getBoolean("IsAnyAlbumSelected", false);
            int albumSelected = pref.getInt("AlbumSelected", -1);
            spinnerAdapterListenerCount++;
            if (isAnyAlbumSelected && albumSelected != -1 && albumSelected < albumNames.size()) {
                pref.edit().remove("IsAnyAlbumSelected").commit();
                // If the spinner reports this change, that later callback takes the non-zero
                // branch and simply shows the position.
                albumPicker.setSelection(albumSelected);
                updateAlbum(albumSelected);
                return;
            }
            else {
                updateAlbum(position);
            }
        }
        else {
            updateAlbum(position);
        }
        // Only needs to make the counter non-zero; the first-callback path can reach 2 here, which
        // behaves the same.
        spinnerAdapterListenerCount++;
    }

    private void updateAlbum(int position) {
        Log.d(TAG, "Album change: MediaType : " + mMediaType);
        // Clears Glide's in-memory cache before the grid switches to another album.
        Glide.get(getContext()).clearMemory();
        final CustomMedia targetPhoto = albumNames.get(position);
        setAlbumToDisplay(targetPhoto);
        // The spinner adapter keeps the selected position, which onResume reads back to reload the
        // same album.
        arrayAdapter.setSelected(position);

        adapter.setSelectedAlbumId(albumNames.get(position).getId());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Mandatory implementation
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.button_goto_app_settings) {
            startAppInfoActivity();
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: MediaType : " + mMediaType);
        super.onResume();

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity()
                .getApplicationContext());
        final SharedPreferences.Editor editor = pref.edit();

        // Runs before the album refresh; a detach/attach here rebuilds the view through
        // onCreateView, rechecking permission and media.
        reloadFragment(pref, editor);
        // Reloads the selected album when returning from a pause; arrayAdapter is null when
        // permission was denied or no media existed.
        if (retFromOnPause && arrayAdapter != null) {
            updateAlbum(arrayAdapter.getSelected());
        }
        retFromOnPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        retFromOnPause = true;
    }

    private void reloadFragment(SharedPreferences pref, SharedPreferences.Editor editor) {
        // When the flag is set, the view is rebuilt once and the flag is cleared with an
        // asynchronous apply.
        if ((pref.getBoolean("ReturningFromPhotosCasting", false))) {
            Log.d(TAG, "Fragemnt reloaded");
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
            editor.putBoolean("ReturningFromPhotosCasting", false);
            editor.apply();
        }
    }

    private void startAppInfoActivity() {
        Intent intent = new Intent();
        // Opens the system details screen for this package, where the user can grant storage
        // access. The flags start it in a new task, keep it out of history and exclude it from
        // recents.
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getContext().getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        getContext().startActivity(intent);
    }

    private class ItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every item gets the same bottom gap and no side offsets; the size depends only on
            // the media type.
            outRect.bottom = mMediaType == MediaType.IMAGE ? MARGIN_BOTTOM_PHOTO : MARGIN_BOTTOM_VIDEO;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: MediaType : " + mMediaType);
        // Clears Glide's memory cache again when the fragment goes away, matching the clear done
        // on each album change.
        Glide.get(getContext()).clearMemory();
    }
}
