/*
 * Lets the user pick device photos from albums shown in a three-column grid and collects the picks
 * in a footer of up to three slots for a collage. The grid adapter reports each tap through the
 * communication callback, which updates a per-album map of selected grid positions and appends
 * newly chosen Media to an ordered list. A parallel list of ImageReference records holds each
 * pick's album and position. Slot order is list order: loadPhotos draws entry 0 into the first
 * slot, 1 into the second and 2 into the third, so deselecting shifts later entries left and
 * dragging swaps entries in both lists together. The activity's Next button is shown when the
 * count reaches two or three and hidden when it drops below two.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments;

import android.content.ClipData;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.bumptech.glide.request.target.SimpleTarget;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.FragmentCommunication;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.FrameTVCollageActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.adapters.FrameTVCollageAlbumSpinnerAdapter;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.adapters.FrameTVImageSelectAdapter;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.smartview.multimedia.model.Media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FrameTVCollageImageSelectFragment extends Fragment {

    private static final String TAG = "FrameTVCollageImageSelectFragment";
    /**
     * Column count for the photo grid's GridLayoutManager.
     */
    private final int MY_PHOTOS_NUM_OF_COL = 3;
    private List<String> mAlbums;
    private Spinner mAlbumSpinner;
    private View mParent;
    private String mCurrentAlbum;
    private FrameTVCollageAlbumSpinnerAdapter mFrameTVAlbumSpinnerAdapter;
    private FrameTVImageSelectAdapter mFrameTVImageSelectAdapter;
    private RecyclerView mRecyclerView;
    /**
     * An empty name means no album was passed in, so onCreateView falls back to the first album.
     */
    private String mAlreadySelectedAlbum = "";
    /**
     * Index into the album list, resolved by findAlbumIndex; it is 0 when the passed album is not
     * found.
     */
    private int mAlreadySelected = -1;
    private RelativeLayout footer;
    private RelativeLayout mFirstImageLayout;
    private RelativeLayout mSecondImageLayout;
    private RelativeLayout mThirdImageLayout;

    /**
     * Maps an album name to the grid positions selected in it; the adapter receives this map to
     * mark selected cells.
     */
    private Map<String,List<Integer>> mSelectedImagesMap;
    /**
     * Ordered picks; index 0, 1 and 2 correspond to the first, second and third footer slot.
     */
    private List<Media> mSelectedImages;
    /**
     * Kept parallel to mSelectedImages: entries are removed at the same index and swapped
     * together, so index i in both lists describes the same slot.
     */
    private List<ImageReference> mSelectedImageReference;

    private ImageView mFirstCancelBn;
    private ImageView mSecondCancelBn;
    private ImageView mThirdCancelBn;

    private ImageView mFirstSelection;
    private ImageView mSecondSelection;
    private ImageView mThirdSelection;
    private View mFrameGridView;
    private List<SimpleTarget> targets = new ArrayList<>();
    /**
     * Passed to the image adapter; it stays at the default unless getInstance received a position
     * above -1.
     */
    private int mSelectedImagePosition = FrameTVConstants.DEFAULT_INDEX_VALUE;
    /**
     * Starts at FIRST_INDEX_VALUE, is reset from the list size after each adapter callback, drops
     * by one on each footer deselect, and is passed to the adapter when the album changes.
     */
    private int mSelectedImageCount;

    public FrameTVCollageImageSelectFragment() {

    }

    /**
     * The album is always stored, but the position is stored only when it is above -1, so a -1
     * leaves the fragment's default index in place.
     */
    public static FrameTVCollageImageSelectFragment getInstance(String alreadySelectedAlbum,int alreadySelectedPosition) {
        FrameTVCollageImageSelectFragment frameTVImageSelectFragment = new FrameTVCollageImageSelectFragment();
        Log.d(TAG, "selected album: " + alreadySelectedAlbum);
        Bundle bundle=new Bundle();
        bundle.putString("selected_album",alreadySelectedAlbum);
        if(alreadySelectedPosition >-1)
            bundle.putInt("selected_image_position",alreadySelectedPosition);
        frameTVImageSelectFragment.setArguments(bundle);
        return frameTVImageSelectFragment;
    }

    /**
     * Fetches the album names again and searches them linearly; a missing name yields INT_ZERO, so
     * the first album is used.
     */
    private int findAlbumIndex(String alreadySelectedAlbum) {
        List<String> mAlbums = FrameTVContentsDataManager.getDevicePhotosCategoryNames();
        for (int i = 0; i < mAlbums.size(); i++) {
            if (mAlbums.get(i).equals(alreadySelectedAlbum)) {
                return i;
            }
        }
        return FrameTVConstants.INT_ZERO;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Locks the host activity to portrait while this view is created.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mParent = inflater.inflate(R.layout.frametv_collage_select_image, container, false);

        if(getArguments() != null && getArguments().containsKey("selected_album")) {
            mAlreadySelectedAlbum = getArguments().getString("selected_album");
            Log.d(TAG, "alreadySelectedAlbum" + mAlreadySelectedAlbum);
        }
        if(getArguments() != null && getArguments().containsKey("selected_image_position")) {
            mSelectedImagePosition = getArguments().getInt("selected_image_position");
            Log.d(TAG, "alreadySelectedPosition" + mSelectedImagePosition);
        }
        // Resolved before the album list is checked, so an unknown album falls back to index 0.
        mAlreadySelected = findAlbumIndex(mAlreadySelectedAlbum);
        mSelectedImageCount = FrameTVConstants.FIRST_INDEX_VALUE;

        // The root takes focus so its key listener receives events; it consumes every key-down and
        // returns false for other key actions.
        mParent.setFocusableInTouchMode(true);
        mParent.requestFocus();
        mParent.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        footer = (RelativeLayout) mParent.findViewById(R.id.footer);
        // Consumes all touches on the footer so they stop there.
        footer.setOnTouchListener(new CollageFooterTouchListener());
        // Handles drops that land on the footer outside the slot views themselves.
        footer.setOnDragListener(new FooterDragListener());

        mFirstImageLayout = (RelativeLayout) mParent.findViewById(R.id.first_image_selected_layout);
        mSecondImageLayout = (RelativeLayout) mParent.findViewById(R.id.second_image_selected_layout);
        mThirdImageLayout = (RelativeLayout) mParent.findViewById(R.id.third_image_selected_layout);

        mFirstSelection = (ImageView) mParent.findViewById(R.id.first_image_selected);
        // Each slot gets its own touch listener instance because ImageTouchListener keeps
        // per-gesture state in fields.
        mFirstSelection.setOnTouchListener(new ImageTouchListener());
        mFirstSelection.setOnDragListener(new ImageDragListener());
        mFirstCancelBn = (ImageView)mParent.findViewById(R.id.first_image_cancel);

        mSecondSelection = (ImageView) mParent.findViewById(R.id.second_image_selected);
        mSecondSelection.setOnTouchListener(new ImageTouchListener());
        mSecondSelection.setOnDragListener(new ImageDragListener());
        mSecondCancelBn = (ImageView)mParent.findViewById(R.id.second_image_cancel);

        mThirdSelection =  (ImageView) mParent.findViewById(R.id.third_image_selected);
        mThirdSelection.setOnTouchListener(new ImageTouchListener());
        mThirdSelection.setOnDragListener(new ImageDragListener());
        mThirdCancelBn = (ImageView)mParent.findViewById(R.id.third_image_cancel);

        mAlbumSpinner = (Spinner) mParent.findViewById(R.id.frametv_album_spinner);
        mAlbums = FrameTVContentsDataManager.getDevicePhotosCategoryNames();
        // With no albums the fragment returns early, leaving adapters, lists and the map unset.
        if (mAlbums == null || mAlbums.isEmpty()) {
            Log.i(TAG, "Check storage permission");
            return mParent;
        }
        // The current album is the one at mAlreadySelected, which is 0 when no album was passed or
        // it was not found.
        mCurrentAlbum = mAlbums.get(mAlreadySelected);
        String[] categories = new String[mAlbums.size()];
        mAlbums.toArray(categories);

        mSelectedImagesMap  = new HashMap<String, List<Integer>>();
        mSelectedImages = new ArrayList<Media>();
        mSelectedImageReference = new ArrayList<ImageReference>();

        // The spinner adapter is created with the initially selected album name.
        mFrameTVAlbumSpinnerAdapter = new FrameTVCollageAlbumSpinnerAdapter(getContext(), categories, mAlbums.get(mAlreadySelected));
        mAlbumSpinner.setAdapter(mFrameTVAlbumSpinnerAdapter);

        mRecyclerView = (RecyclerView) mParent.findViewById(R.id.rv_content_body);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Up to 20 off-screen grid cells are kept bound, so scrolling back does not rebind them.
        mRecyclerView.setItemViewCacheSize(20);

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(BaseActivity.getActivity().getApplicationContext(), MY_PHOTOS_NUM_OF_COL);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.addItemDecoration(new ItemDecoration());
        // With album "Camera" passed in, "Camera" is shown; with "" the first album in the list is
        // used.
        String selectedAlbum = mAlreadySelectedAlbum.length()>0?mAlreadySelectedAlbum:mAlbums.get(0);
        Log.d(TAG, "selecting album: " + selectedAlbum);

        mFrameTVImageSelectAdapter = new FrameTVImageSelectAdapter(getContext(), selectedAlbum, communication,mSelectedImagePosition,mAlreadySelectedAlbum);
        mRecyclerView.setAdapter(mFrameTVImageSelectAdapter);
        // Moves the spinner to the chosen album by its index in the list.
        mAlbumSpinner.setSelection(mAlbums.indexOf(selectedAlbum));
        mAlbumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The spinner adapter records the new position and returns that album's name,
                // which becomes the current album.
                mCurrentAlbum = mFrameTVAlbumSpinnerAdapter.setSelectedPosition(position);
                // The grid adapter switches to the new album and gets the current pick count;
                // notifyDataSetChanged then rebinds every cell.
                mFrameTVImageSelectAdapter.updateAlbumName(mCurrentAlbum,mSelectedImageCount);
                mFrameTVImageSelectAdapter.notifyDataSetChanged();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        return mParent;
    }

    /**
     * Returns the fragment's own list, so later deselects and drag swaps show up in it.
     */
    public List<Media> getSelectedImages(){
        return mSelectedImages;
    }

    /**
     * Scales the photo to 300 by 300 via Utils, draws the original bitmap on that canvas with an
     * identity matrix, then centers the cancel icon. With a 300-pixel result and a 60-pixel icon,
     * the icon's left edge is at (300-60)/2 = 120. The slot gets the composite and the shadow
     * drawable as background.
     */
    public void drawPhotosWithCancelIcon(final Bitmap bitmap, ImageView image){
        Bitmap cancelCircle = BitmapFactory.decodeResource(getResources(),R.drawable.cancel_icon);
        Bitmap overlayed = Utils.getResizedBitmap(bitmap, 300, 300);
        Canvas canvas = new Canvas(overlayed);
        canvas.drawBitmap(bitmap,new Matrix(),null);
        canvas.drawBitmap(cancelCircle, (overlayed.getWidth()-cancelCircle.getWidth())/2, (overlayed.getHeight() - cancelCircle.getHeight())/2, new Paint());
        image.setImageBitmap(overlayed);
        image.setBackground(getResources().getDrawable(R.drawable.shadow));
    }

    // Consumes all touches on the footer
    private static class CollageFooterTouchListener implements View.OnTouchListener{
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }
    }


    /**
     * Handles a tap on a footer slot: reads that slot's album and position, removes the entry from
     * both lists at the slot's index, shifts later drawables one slot left, then clears the
     * position in the map and the adapter. With three picks and the first slot tapped, two remain,
     * so the second and third drawables move to slots one and two, and the third slot is blanked
     * and hidden.
     */
    private void deselectImage(int viewId){
        for(ImageReference ref: mSelectedImageReference){
            Log.d(TAG, "deselectImage:"+ref.mAlbumName);
        }
        String currentAlbumName = "";
        int currentIndex = 0;
        switch(viewId){
            case R.id.first_image_selected:
                Log.d(TAG, "deselect first image");
                currentAlbumName = mSelectedImageReference.get(FrameTVConstants.FIRST_INDEX_VALUE).mAlbumName;
                currentIndex = mSelectedImageReference.get(FrameTVConstants.FIRST_INDEX_VALUE).mImageIndex;
                mSelectedImages.remove(FrameTVConstants.FIRST_INDEX_VALUE);
                mSelectedImageReference.remove(FrameTVConstants.FIRST_INDEX_VALUE);
                // After removing the only pick the first slot is reset to the shadow and the whole
                // footer is hidden.
                if(mSelectedImages.size() == FrameTVConstants.INT_ZERO){
                    mFirstSelection.setImageDrawable(getResources().getDrawable(R.drawable.shadow));
                    footer.setVisibility(View.GONE);
                } else if (mSelectedImages.size() == FrameTVConstants.INT_ONE) {
                    mFirstSelection.setImageDrawable(mSecondSelection.getDrawable());
                    mSecondSelection.setImageDrawable(getResources().getDrawable(R.drawable.shadow));
                    setBottomSelectionVisibility(true,false,false);
                }else{
                    mFirstSelection.setImageDrawable(mSecondSelection.getDrawable());
                    mSecondSelection.setImageDrawable(mThirdSelection.getDrawable());
                    mThirdSelection.setImageDrawable(getResources().getDrawable(R.drawable.shadow));
                    setBottomSelectionVisibility(true,true,false);
                }
                break;

            case R.id.second_image_selected:
                Log.d(TAG, "deselect second image");
                currentAlbumName = mSelectedImageReference.get(FrameTVConstants.SECOND_INDEX_VALUE).mAlbumName;
                currentIndex = mSelectedImageReference.get(FrameTVConstants.SECOND_INDEX_VALUE).mImageIndex;
                mSelectedImages.remove(FrameTVConstants.SECOND_INDEX_VALUE);
                mSelectedImageReference.remove(FrameTVConstants.SECOND_INDEX_VALUE);
                // Two left after removing the second means a third existed, so it moves into the
                // second slot; otherwise only the first remains.
                if(mSelectedImages.size() == FrameTVConstants.INT_TWO) {
                    mSecondSelection.setImageDrawable(mThirdSelection.getDrawable());
                    mThirdSelection.setImageDrawable(getResources().getDrawable(R.drawable.shadow));
                    setBottomSelectionVisibility(true,true,false);
                }
                else{
                    mSecondSelection.setImageDrawable(getResources().getDrawable(R.drawable.shadow));
                    setBottomSelectionVisibility(true,false,false);
                }
                break;
            // Removing the third slot always leaves the first two, so no drawables move.
            case R.id.third_image_selected:
                Log.d(TAG, "deselect third image");
                currentAlbumName = mSelectedImageReference.get(FrameTVConstants.THIRD_INDEX_VALUE).mAlbumName;
                currentIndex = mSelectedImageReference.get(FrameTVConstants.THIRD_INDEX_VALUE).mImageIndex;
                mSelectedImages.remove(FrameTVConstants.THIRD_INDEX_VALUE);
                mSelectedImageReference.remove(FrameTVConstants.THIRD_INDEX_VALUE);
                mThirdSelection.setImageDrawable(getResources().getDrawable(R.drawable.shadow));
                setBottomSelectionVisibility(true,true,false);
                break;
        }


        // Looks up the removed pick's album; the list index is found with indexOf so remove(int)
        // drops the matching entry rather than treating the Integer as an index.
        List<Integer> indexList = mSelectedImagesMap.get(currentAlbumName);
        if(indexList.contains(currentIndex)) {
            indexList.remove(indexList.indexOf(currentIndex));
            // Albums whose last pick was removed are dropped from the map.
            if (indexList.size() > 0)
                mSelectedImagesMap.put(currentAlbumName,indexList);
            else
                mSelectedImagesMap.remove(currentAlbumName);
        }
        // The adapter gets the updated map and the exact position to unmark in the album.
        mFrameTVImageSelectAdapter.updateSelectedMap(mSelectedImagesMap, currentAlbumName);
        mFrameTVImageSelectAdapter.updateDeselect(currentAlbumName, currentIndex);
        // The count never goes below zero; once fewer than two picks remain, the activity's Next
        // button is hidden.
        if(mSelectedImageCount > 0){
            mSelectedImageCount --;
            if(mSelectedImageCount < 2)
                ((FrameTVCollageActivity) getActivity()).mNext.setVisibility(View.GONE);

        }
        footer.invalidate();
    }

    /**
     * Shows or hides the three slot layouts; a visible slot's cancel icon is brought to the front
     * so it draws above the photo.
     */
    private void setBottomSelectionVisibility(boolean firstVisible, boolean secondVisible, boolean thirdVisible){
        int first = View.GONE;
        int second = View.GONE;
        int third = View.GONE;
        if(firstVisible){
            first = View.VISIBLE;
            mFirstCancelBn.bringToFront();
        }
        if(secondVisible){
            second = View.VISIBLE;
            mSecondCancelBn.bringToFront();
        }
        if(thirdVisible){
            third = View.VISIBLE;
            mThirdCancelBn.bringToFront();
        }
        mFirstImageLayout.setVisibility(first);
        mSecondImageLayout.setVisibility(second);
        mThirdImageLayout.setVisibility(third);
    }

    /**
     * Tells a tap from a drag with a 10-pixel threshold on either axis. A down at (50, 50) then a
     * move to (55, 62) gives dy = 12 > 10, so it counts as a drag. Returning true keeps the view
     * receiving the move and up events.
     */
    private class ImageTouchListener implements View.OnTouchListener{
        private boolean isOnClick;
        private final float SCROLL_THRESHOLD = 10;
        private float mDownX;
        private float mDownY;
        public boolean onTouch(View v, MotionEvent me) {
            switch (me.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.d(TAG, "ACTION_DOWN");
                    mDownX = me.getX();
                    mDownY = me.getY();
                    isOnClick = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // isOnClick is cleared on the first move past the threshold, so a drag starts
                    // at most once per gesture.
                    if(isOnClick && (Math.abs(mDownX - me.getX()) > SCROLL_THRESHOLD || Math.abs(mDownY - me.getY()) > SCROLL_THRESHOLD)) {
                        Log.i(TAG, "movement detected");
                        isOnClick = false;
                        // moving: only start the drag
                        if(mSelectedImages.size() > 1) {
                            // A drag is only started when there is more than one pick, because
                            // reordering needs a second slot.
                            ClipData data = ClipData.newPlainText("", "");
                            DragShadow dragShadow = new DragShadow(v);
                            // The touched slot view is passed as local state, which both drop
                            // listeners read back to know which slot was dragged.
                            v.startDrag(data, dragShadow, v, 0);
                        }
                    }
                    break;
                // A cancelled gesture is not a tap and leaves the image selected.
                case MotionEvent.ACTION_UP:
                    // An up with no drag in between counts as a tap and removes that slot's pick.
                    if (isOnClick){
                        Log.i(TAG, "onClick ");
                        deselectImage(v.getId());
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    isOnClick = false;
                    break;
            }
            return true;
        }
    }


    /**
     * Handles a drop onto a slot view by swapping the two slots' drawables and the matching
     * entries in both lists. Dragging the third slot onto the first swaps indices 0 and 2;
     * dropping a slot on itself swaps an index with itself and changes nothing. Returning true for
     * DRAG_STARTED is what lets the view receive the later drag events.
     */
    class ImageDragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    Log.i(TAG, "Entered");
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    Log.i(TAG, "Exited");
                    break;
                case DragEvent.ACTION_DROP:
                    ImageView newDropTarget = (ImageView) v;
                    int droppedImageIndex = 0;
                    switch(newDropTarget.getId()){
                        case R.id.first_image_selected:
                            droppedImageIndex = 0;
                            break;
                        case R.id.second_image_selected:
                            droppedImageIndex = 1;
                            break;
                        case R.id.third_image_selected:
                            droppedImageIndex = 2;
                            break;
                    }
                    // The local state is the slot view given to startDrag in ImageTouchListener.
                    ImageView draggedImage = (ImageView) event.getLocalState();
                    int draggedImageIndex = 0;
                    switch(draggedImage.getId()){
                        case R.id.first_image_selected:
                            draggedImageIndex = 0;
                            break;
                        case R.id.second_image_selected:
                            draggedImageIndex = 1;
                            break;
                        case R.id.third_image_selected:
                            draggedImageIndex = 2;
                            break;
                    }
                    Drawable newDroppedImage = newDropTarget.getDrawable();
                    Drawable draggedDrawable = draggedImage.getDrawable();
                    draggedImage.setImageDrawable(newDroppedImage);
                    newDropTarget.setImageDrawable(draggedDrawable);
                    // Both lists are swapped with the same indices to keep them parallel with the
                    // slots.
                    Collections.swap(mSelectedImages, droppedImageIndex, draggedImageIndex);
                    Collections.swap(mSelectedImageReference, droppedImageIndex, draggedImageIndex);
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Picks a target slot for drops on the footer from the last drag x position, compared with
     * screen-width bands. With a 1080-pixel screen, x < 486 means the first slot, x > 594 the
     * third, and anything between the second.
     */
    private class FooterDragListener implements View.OnDragListener{

        /**
         * Last band seen during ACTION_DRAG_LOCATION, kept across events so ACTION_DROP can use
         * it; it starts at 0, the first slot.
         */
        private byte mMoveSide = 0;
        @Override
        public boolean onDrag(View v, DragEvent event) {
            Context c = SmartViewApplication.getInstance().getApplicationContext();
            int screenWidth = c.getResources().getDisplayMetrics().widthPixels;
            float x;
            int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_LOCATION:
                    x = event.getX();
                    if(x < screenWidth*0.45f)
                        mMoveSide = 0;
                    else if(x > screenWidth*0.55f)
                        mMoveSide = 2;
                    else
                        mMoveSide = 1;
                    break;
                case DragEvent.ACTION_DROP:
                    ImageView droppedImageTarget;
                    int droppedImageIndex = 0;
                    switch(mMoveSide){
                        case 0:
                            droppedImageTarget = mFirstSelection;
                            droppedImageIndex = 0;
                            break;
                        case 1:
                            droppedImageTarget = mSecondSelection;
                            droppedImageIndex = 1;
                            break;
                        case 2:
                        default:
                            droppedImageTarget = mThirdSelection;
                            droppedImageIndex = 2;
                            break;
                    }
                    ImageView draggedImage = (ImageView) event.getLocalState();
                    int draggedImageIndex = 0;
                    switch(draggedImage.getId()){
                        case R.id.first_image_selected:
                            draggedImageIndex = 0;
                            break;
                        case R.id.second_image_selected:
                            draggedImageIndex = 1;
                            break;
                        case R.id.third_image_selected:
                            draggedImageIndex = 2;
                            break;
                    }
                    // With only two picks the third slot is hidden, so a drop on the right band
                    // goes to the second slot.
                    if(mSelectedImages.size() == 2 && droppedImageIndex ==2 ) {
                        droppedImageIndex = 1;
                        droppedImageTarget = mSecondSelection;
                    }
                    // When the target is the dragged slot itself, nothing is swapped.
                    if(droppedImageIndex!=draggedImageIndex){
                        Drawable newDroppedImage = droppedImageTarget.getDrawable();
                        Drawable draggedDrawable = draggedImage.getDrawable();
                        draggedImage.setImageDrawable(newDroppedImage);
                        droppedImageTarget.setImageDrawable(draggedDrawable);
                        Collections.swap(mSelectedImages, droppedImageIndex, draggedImageIndex);
                        Collections.swap(mSelectedImageReference, droppedImageIndex, draggedImageIndex);
                    }
                    break;
            }
            return true;
        }
    }


    /**
     * For each pick, asks Utils for a size fitting within 300 by 300 and loads the file into the
     * slot matching its index via Glide; indices above 2 match no slot. The try wraps the whole
     * loop, so an exception stops loading the remaining picks and is only logged.
     */
    private void loadPhotos(){
        Log.d(TAG, "loadPhotos");
        try {

            for (int index = 0; index < mSelectedImages.size(); index++) {


                String path = mSelectedImages.get(index).getPath();
                Log.d(TAG, "loading " + path);

                Utils.ImageDimension scaled = Utils.getTargetImageDimen(path, 300, 300);
                int requestHeight = scaled.mHeight;
                int requestwidth = scaled.mWidth;
                Log.d(TAG, "resize requested to:" + requestwidth + "x" + requestHeight);

                switch (index){
                    case 0:
                        FrameTVImageLoader.setImageWithGlide(getContext(), mFirstSelection, mSelectedImages.get(index).getPath(), requestwidth, requestHeight);
                        break;
                    case 1:
                        FrameTVImageLoader.setImageWithGlide(getContext(), mSecondSelection, mSelectedImages.get(index).getPath(), requestwidth, requestHeight);
                        break;
                    case 2:
                        FrameTVImageLoader.setImageWithGlide(getContext(), mThirdSelection, mSelectedImages.get(index).getPath(), requestwidth, requestHeight);
                        break;

                }
            }
        } catch (Exception exception){
            exception.printStackTrace();
            Log.e(TAG, "Local Image Loading Exception : " + exception.getMessage());
        }
    }

    /**
     * Drag shadow is a light grey box the size of the dragged view.
     */
    private static class DragShadow extends View.DragShadowBuilder {
        ColorDrawable greyBox;

        public DragShadow(View view) {
            super(view);
            this.greyBox = new ColorDrawable(Color.LTGRAY);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            // Draw the grey ColorDrawable
            greyBox.draw(canvas);
        }

        @Override
        public void onProvideShadowMetrics (Point size, Point touch){
            // A 200 by 200 view gives a 200 by 200 shadow touched at (100, 100).
            View view = getView();
            int height = view.getHeight();
            int width = view.getWidth();

            greyBox.setBounds(0, 0, width, height);

            // Sets the size parameter's width and height values.
            // These get back to the system through the size parameter.
            size.set(width, height);

            // Sets the shadow's touch point to the center of the shadow.
            touch.set(width / 2, height / 2);
        }
    }

    /**
     * Adds a right and bottom gap of dimen_2dp_w after every grid cell.
     */
    private static class ItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = ResourceUtils.getDimension(R.dimen.dimen_2dp_w);
            outRect.bottom = ResourceUtils.getDimension(R.dimen.dimen_2dp_w);
        }
    }

    /**
     * Callback the grid adapter uses on each tap. A selection adds the position to the album's
     * list unless already there; a new album gets a list unless the position is
     * REFRESH_CHECKER_REQUEST, which instead rebinds the whole grid. A deselection removes the
     * position and the matching Media from both lists. Then every mapped position not yet in
     * mSelectedImages is appended, and the footer, slots and Next button are updated from the new
     * count.
     */
    FragmentCommunication communication = new FragmentCommunication() {
        @Override
        public void respondToUserAction(int mImageSelectedPosition , String albumName, boolean isImageSelected) {
            Log.d(TAG, "user action on album : " + albumName + " position " + mImageSelectedPosition);
            Log.d(TAG, "selected Image " + isImageSelected);
            if(isImageSelected) {
                if (mSelectedImagesMap.containsKey(albumName)) {
                    List<Integer> indexList = mSelectedImagesMap.get(albumName);
                    if(!indexList.contains(mImageSelectedPosition)) {
                        indexList.add(mImageSelectedPosition);
                        mSelectedImagesMap.put(albumName, indexList);
                    }
                } else {
                    if(mImageSelectedPosition != FrameTVConstants.REFRESH_CHECKER_REQUEST) {
                        List<Integer> indexList = new ArrayList<Integer>();
                        indexList.add(mImageSelectedPosition);
                        mSelectedImagesMap.put(albumName, indexList);
                    }else{
                        //Invalidate all view since we dont know which was true selection
                        mFrameTVImageSelectAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                if (mSelectedImagesMap.containsKey(albumName)) {
                    List<Integer> indexList = mSelectedImagesMap.get(albumName);
                    if(indexList.contains(mImageSelectedPosition)) {
                        indexList.remove(indexList.indexOf(mImageSelectedPosition));
                        // The Media at this grid position is looked up in the album's photo list.
                        Media pathInfo = FrameTVContentsDataManager.getmLocalPhotosMap(albumName).get(mImageSelectedPosition);
                        // The reference index is taken from mSelectedImages before that Media is
                        // removed, so both lists lose the same entry.
                        mSelectedImageReference.remove(mSelectedImages.indexOf(pathInfo));
                        mSelectedImages.remove(pathInfo);
                        mSelectedImagesMap.put(albumName, indexList);
                    }
                }
            }

            if(mFrameTVImageSelectAdapter != null)
                mFrameTVImageSelectAdapter.updateSelectedMap(mSelectedImagesMap, albumName);

            // New picks are appended after existing ones, so they fill the next free slot; each
            // new reference is tagged with this call's album and position.
            for (Map.Entry<String, List<Integer>> entry : mSelectedImagesMap.entrySet()) {
                String key = entry.getKey();
                List<Integer> value = entry.getValue();
                Log.d(TAG, "images selected in " + key + " : " + value.size());
                List<Media> localPhotos = FrameTVContentsDataManager.getmLocalPhotosMap(key);
                for (Integer i : value) {
                    if(!mSelectedImages.contains(localPhotos.get(i))) {
                        mSelectedImages.add(localPhotos.get(i));
                        mSelectedImageReference.add(new ImageReference(albumName,mImageSelectedPosition));
                    }
                }
            }
            // The count is reset from the list size; the switch covers 0 to 3, and case 0 returns
            // before invalidating the footer.
            mSelectedImageCount = mSelectedImages.size();
            Log.d(TAG,"size :"+mSelectedImageCount);
            switch(mSelectedImageCount){
                case 0:
                    footer.setVisibility(View.GONE);
                    return;
                case 1:
                    ((FrameTVCollageActivity) getActivity()).mNext.setVisibility(View.GONE);
                    footer.setVisibility(View.VISIBLE);
                    setBottomSelectionVisibility(true,false,false);
                    loadPhotos();
                    break;
                case 2:
                    ((FrameTVCollageActivity) getActivity()).showCoachScreen();
                    footer.setVisibility(View.VISIBLE);
                    ((FrameTVCollageActivity) getActivity()).mNext.setVisibility(View.VISIBLE);
                    setBottomSelectionVisibility(true,true,false);
                    loadPhotos();
                    break;
                case 3:
                    footer.setVisibility(View.VISIBLE);
                    ((FrameTVCollageActivity) getActivity()).mNext.setVisibility(View.VISIBLE);
                    setBottomSelectionVisibility(true,true,true);
                    loadPhotos();
                    break;
            }
            footer.invalidate();
        }
    };

    /**
     * Album name and grid position for one pick, read by deselectImage to clear the map entry and
     * the adapter's mark.
     */
    private class ImageReference {
        public String mAlbumName;
        public int mImageIndex;

        public ImageReference(String albumName, int imageIndex){

            mAlbumName = albumName;
            mImageIndex = imageIndex;

        }
    }
}
