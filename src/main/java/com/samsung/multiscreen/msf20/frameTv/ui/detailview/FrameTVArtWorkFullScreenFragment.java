/*
 * Shows a single image full screen and closes on any tap by calling the activity's back handling.
 * The caller hands over either a FrameContentItem or a Media through the setters before the view
 * is created. onCreateView prefers the content item: it sizes the view to fit the screen while
 * keeping the item's aspect ratio, then loads the TV image. Otherwise it loads the local media
 * centered.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.detailview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.smartview.multimedia.model.Media;

/**
 * This is a fragment class for framing artwork Full screen view and this
 * class handles the UI events.
 */
public class FrameTVArtWorkFullScreenFragment extends Fragment implements
        View.OnClickListener {

    private static final String TAG = FrameTVArtWorkFullScreenFragment.class.getSimpleName();
    private FrameContentItem mFrameContentItem;
    private Media mMedia;

    public static FrameTVArtWorkFullScreenFragment getInstance() {

        return new FrameTVArtWorkFullScreenFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.frametv_artwork_full_screen, container, false);

        ImageView imageView = (ImageView) v.findViewById(R.id.frametv_artwork_fullscreen);

        // If neither item was set, the view is shown empty; both are held only in fields, not in
        // the arguments.
        if (mFrameContentItem != null) {
            // The item's width and height are converted with an int cast before fitting.
            Dimension dimen = getDimension((int) mFrameContentItem.width, (int) mFrameContentItem.height);
            Log.d(TAG,"Target Width : " + dimen.width + " Target Height : " + dimen.height);
            imageView.getLayoutParams().width = dimen.width;
            imageView.getLayoutParams().height = dimen.height;
            FrameTVImageLoader.loadTVImages(mFrameContentItem, imageView);
            
        } else if (mMedia != null) {
            FrameTVImageLoader.loadLocalCenterImage(mMedia,imageView);
        }

        v.setOnClickListener(this);

        return v;
    }

    public void setFrameContentItem(FrameContentItem mFrameContentItem) {
        this.mFrameContentItem = mFrameContentItem;
    }

    public void setMediaItem(Media mMedia) {
        this.mMedia = mMedia;
    }

    @Override
    public void onClick(View v) {
        getActivity().onBackPressed();
    }

    /**
     * Shrinks the size until it fits the screen, keeping the aspect ratio, and never enlarges it.
     * Each pass fixes the side that overflows, width first. For example, a 2000×8000 file on a
     * 1080×1920 screen becomes 1080×4320, then 480×1920. The loop is needed because fitting the
     * width can leave the height too tall.
     */
    private Dimension getDimension(int width, int height) {
    	
        int deviceWidth = getResources().getDisplayMetrics().widthPixels;
        int deviceHeight = getResources().getDisplayMetrics().heightPixels;

        Log.d(TAG,"Device Width : "+deviceWidth+" Device Height : "+deviceHeight);
        Log.d(TAG,"File Width : "+width+" File Height : "+height);
        
        int targetWidth = width;
        int targetHeight = height;
        
        while(targetWidth > deviceWidth || targetHeight > deviceHeight) {        	
        	if(targetWidth > deviceWidth) {
        		 float ratio = (float) targetHeight / targetWidth;
        		 targetWidth = deviceWidth;
        		 targetHeight = (int) (targetWidth * ratio);
        	}else {
        		float ratio = (float) targetWidth / targetHeight;
       		 	targetHeight = deviceHeight;
       		 	targetWidth = (int) (targetHeight * ratio);
        	}
        }
        
        return new Dimension(targetWidth, targetHeight);
    }

    /**
     * Plain holder for the fitted width and height.
     */
    private class Dimension {
        private int width;
        private int height;

        private Dimension(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
