/*
 * Shows one album's local photos in a RecyclerView grid and lets the user tick up to three photos
 * in total, counted across albums. Each tap flips that photo's flag in mCheckerArray, adjusts
 * mSelectedImageCount and reports the position and album through
 * FragmentCommunication.respondToUserAction. Reaching three ticks, or dropping back to two, also
 * sends FrameTVConstants.REFRESH_CHECKER_REQUEST so the empty checkboxes can be hidden or shown
 * again. The selection map arrives through updateSelectedMap, and updateAlbumName rebuilds the
 * flags from it when the album changes. mFirst keeps a selection made in the constructor from
 * being rebuilt away.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.collageview.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.FragmentCommunication;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.smartview.multimedia.model.Media;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FrameTVImageSelectAdapter extends RecyclerView.Adapter<FrameTVImageSelectAdapter.ViewHolder> {

    private final static String TAG = FrameTVImageSelectAdapter.class.getSimpleName();
    /**
     * Both thumbnail dimensions come from the same width dimension, so the requested images are
     * square.
     */
    private static final int DEVICE_PHOTOS_DEFAULT_WIDTH = Utils.convertWidthPixelValue(R.dimen.dimen_150dp_w);
    private static final int DEVICE_PHOTOS_DEFAULT_HEIGHT = Utils.convertWidthPixelValue(R.dimen.dimen_150dp_w);
    private final int SELECT_3_TIMES = 3;
    private final int SELECT_2_ITMES = 2;
    private List<Media> mMedia;
    private String mAlbumName;
    private FragmentCommunication mCommunicator;
    private Context mContext;
    /**
     * One flag per photo of the current album, true when that photo is ticked; the array is
     * replaced whenever the album changes.
     */
    private boolean[] mCheckerArray;
    /**
     * Maps an album name to its ticked positions; set from outside through updateSelectedMap and
     * read when ticks are restored or removed.
     */
    private Map<String, List<Integer>> mSelectedImagesMap;
    /**
     * Albums this adapter counts as holding at least one ticked photo.
     */
    private List<String> mAlreadySelectedAlbums = new ArrayList<>();
    /**
     * Ticked photos across all albums; the three-photo limit is checked against this value.
     */
    private int mSelectedImageCount = FrameTVConstants.FIRST_INDEX_VALUE;
    /**
     * Set by a pre-selection in the constructor; cleared by a tap, by updateSelectedMap, or by
     * updateAlbumName for the pre-selected album.
     */
    private boolean mFirst;
    private int count;

    public FrameTVImageSelectAdapter(Context context, String albumName, FragmentCommunication communication, int alreadySelectedPosition, String alreadySelectedAlbumName) {
        super();
        Log.d(TAG, "albumName " + albumName);
        mMedia = FrameTVContentsDataManager.getmLocalPhotosMap(albumName);
        Log.d(TAG, "mMedia.size(): " + mMedia.size());
        mContext = context;
        mCheckerArray = new boolean[mMedia.size()];
        mCommunicator = communication;
        mAlbumName = albumName;
        // A position above -1 means a photo arrives already ticked. It counts as one selection,
        // its album is tracked, the communicator is told it is selected, and mFirst is set. The
        // position indexes this album's photo list, so it must be smaller than that list's size.
        // Example: position 4 raises mSelectedImageCount by one and sets mCheckerArray[4] true.
        if (alreadySelectedPosition > -1) {
            mSelectedImageCount++;
            count++;
            Log.d(TAG, "alreadySelected " + alreadySelectedPosition);
            mAlreadySelectedAlbums.add(alreadySelectedAlbumName);
            mCheckerArray[alreadySelectedPosition] = true;
            mCommunicator.respondToUserAction(alreadySelectedPosition, alreadySelectedAlbumName, true);
            mFirst = true;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View contactView = inflater.inflate(R.layout.frametv_myphoto_grid_item, parent, false);

        return new ViewHolder(contactView, mCommunicator);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        Log.d(TAG, "onBindViewHolder: position " + position);

        final ImageView imageView = viewHolder.imageView;
        final ImageView checker = viewHolder.mChecker;
        final FragmentCommunication communication = viewHolder.mCommunication;


        imageView.setClickable(true);
        imageView.setTag(String.valueOf(position));
        Log.d(TAG, "checker " + mCheckerArray[position]);

        // The checker has three states: ticked; an empty checkbox while fewer than three photos
        // are ticked; otherwise FrameTVConstants.INT_ZERO instead of the empty checkbox, so no
        // further photo looks selectable once the limit is reached.
        if (mCheckerArray[position]) {
            checker.setImageDrawable(mContext.getResources().getDrawable(R.drawable.checkbox_on));
        } else if (mSelectedImageCount < SELECT_3_TIMES) {
            checker.setImageDrawable(mContext.getResources().getDrawable(R.drawable.checkbox));
        } else {
            checker.setImageResource(FrameTVConstants.INT_ZERO);
        }

        // A new listener is attached on every bind, so a recycled cell always acts on the position
        // it now shows.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.d(TAG, "count : " + mSelectedImageCount);
                Log.d(TAG, "image clicked");
                Log.d(TAG, "check " + mCheckerArray[position]);

                // Untick: clear the flag, lower the count and report the removal before reading
                // the map. The album stays tracked only while mSelectedImagesMap still lists two
                // or more positions for it. When the album is tracked, this needs the map to have
                // been set through updateSelectedMap.
                if (mCheckerArray[position]) {
                    mCheckerArray[position] = false;
                    checker.setImageDrawable(mContext.getResources().getDrawable(R.drawable.checkbox));
                    mSelectedImageCount--;
                    count--;
                    communication.respondToUserAction(position, mAlbumName, false);
                    mFirst = false;
                    if (mAlreadySelectedAlbums.contains(mAlbumName) && mSelectedImagesMap.get(mAlbumName).size() < 2) {
                        mAlreadySelectedAlbums.remove(mAlreadySelectedAlbums.indexOf(mAlbumName));
                    }

                    // Example: going from three ticks down to two requests a refresh, so untouched
                    // cells show the empty checkbox again.
                    if (mSelectedImageCount == SELECT_2_ITMES) {
                        communication.respondToUserAction(FrameTVConstants.REFRESH_CHECKER_REQUEST, null, true);
                    }

                } else if (mSelectedImageCount < SELECT_3_TIMES) {
                    // Tick, allowed only below three: set the flag, raise the count, report it,
                    // and track the album without adding it twice.
                    mCheckerArray[position] = true;
                    checker.setImageDrawable(mContext.getResources().getDrawable(R.drawable.checkbox_on));
                    count++;
                    mSelectedImageCount++;
                    communication.respondToUserAction(position, mAlbumName, true);
                    mFirst = false;
                    if (!mAlreadySelectedAlbums.contains(mAlbumName)) {
                        mAlreadySelectedAlbums.add(mAlbumName);
                    }

                    // The third tick requests a refresh, so the other cells drop their empty
                    // checkbox.
                    if (mSelectedImageCount == SELECT_3_TIMES) {
                        communication.respondToUserAction(FrameTVConstants.REFRESH_CHECKER_REQUEST, null, true);
                    }
                } else {
                    // At the limit, a tap on an unticked photo changes nothing.
                    Log.d(TAG, "max count reached for image selection");
                }
            }
        });

        //load photos
        FrameTVImageLoader.setImageWithGlide(mContext, imageView, mMedia.get(position).getPath(), DEVICE_PHOTOS_DEFAULT_WIDTH, DEVICE_PHOTOS_DEFAULT_HEIGHT);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        Log.d(TAG, "onViewRecycled:Position : " + holder.getAdapterPosition());
        // An adapter position of -1 (RecyclerView.NO_POSITION) means the holder is no longer bound
        // to an item; otherwise its Glide request is cleared and Glide's whole memory cache is
        // emptied.
        if (holder.getAdapterPosition() >= 0) {
            Glide.clear(holder.imageView);
            Glide.get(mContext).clearMemory();
        }
    }

    @Override
    public int getItemCount() {
        // A null photo list gives an empty grid.
        return mMedia != null ? mMedia.size() : 0;
    }

    /**
     * Takes the caller's album-to-positions map and stops tracking albumName once the map has no
     * entry for it; it also clears mFirst, so the next updateAlbumName rebuilds ticks from the
     * map.
     */
    public void updateSelectedMap(Map<String, List<Integer>> selectedImagesMap, String albumName) {
        mFirst = false;
        mSelectedImagesMap = selectedImagesMap;
        if (!selectedImagesMap.containsKey(albumName)) {
            mAlreadySelectedAlbums.remove(albumName);
        }
    }

    /**
     * With mFirst clear, a switch resets the count to the given total, reloads the album's photos
     * and re-ticks the positions the map lists for it, when the album is tracked and the map is
     * set; each listed position must fit the new photo list. With mFirst set, any other album
     * loads without re-ticking, while the pre-selected album keeps the constructor's ticks and
     * clears mFirst. Example: built with position 4 in album A, then updateAlbumName(A, 1) leaves
     * mCheckerArray[4] true.
     */
    public void updateAlbumName(String albumName, int selectedImagesCnt) {
        Log.d(TAG, "update album to " + albumName);
        if (!mFirst) {
            mAlbumName = albumName;
            mSelectedImageCount = selectedImagesCnt;
            mMedia = FrameTVContentsDataManager.getmLocalPhotosMap(albumName);
            mCheckerArray = new boolean[mMedia.size()];
            if (mAlreadySelectedAlbums.contains(albumName) && mSelectedImagesMap != null) {
                for (int selectedPosition : mSelectedImagesMap.get(albumName)) {
                    mCheckerArray[selectedPosition] = true;
                }
            }
        } else {
            if (!mAlreadySelectedAlbums.contains(albumName)) {
                mAlbumName = albumName;
                mMedia = FrameTVContentsDataManager.getmLocalPhotosMap(mAlbumName);
                mCheckerArray = new boolean[mMedia.size()];
                mSelectedImageCount = selectedImagesCnt;
            } else {
                mFirst = false;
            }
        }
    }

    /**
     * Handles a removal made elsewhere. The count always drops by one, and the tick is cleared
     * only when albumName matches the current album, ignoring case. Every cell is then rebound so
     * the checkers match the new count. When the names match, index must be valid for the current
     * album.
     */
    public void updateDeselect(String albumName, int index) {
        Log.d(TAG, "updateDeselect:" + albumName + ":" + index);
        if (mAlbumName.equalsIgnoreCase(albumName)) {
            Log.d(TAG, "updateDeselect un checking check mark " + index);
            mCheckerArray[index] = false;
        }
        mSelectedImageCount--;
        notifyDataSetChanged();
    }

    /**
     * Holds the photo and checker views of one grid cell plus the communicator passed from the
     * adapter; the checker is made visible once here, and its image is set again on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageView mChecker;
        FragmentCommunication mCommunication;

        public ViewHolder(View itemView, FragmentCommunication communication) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_eden_content);
            mChecker = (ImageView) itemView.findViewById(R.id.frametv_photo_checker);
            mChecker.setVisibility(View.VISIBLE);
            mCommunication = communication;
        }
    }
}
