/*
 * Builds one MediaCastingGallerySingleItemFragment per media item for a paged view. Each fragment
 * gets the item under "media" and its index under "position" in its arguments bundle, and the
 * shared click listener is set on it directly. The listener goes through a method call rather than
 * the bundle, so only the instance created in getItem carries it. The page count follows the size
 * of the list, which is held by reference.
 */
package com.samsung.multiscreen.msf20.adapters.Media;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.samsung.multiscreen.msf20.fragments.Media.MediaCastingGallerySingleItemFragment;
import com.samsung.smartview.multimedia.model.Media;

import java.util.List;

public class MediaGalleryViewPagerAdapter extends FragmentStatePagerAdapter {  
	
	private List<? extends Media> localMedia;
	MediaGalleryViewPagerOnClickListener listener;
	
	public MediaGalleryViewPagerAdapter(FragmentManager fragmentManager,	List<? extends Media> localMedia ,MediaGalleryViewPagerOnClickListener listener) {
		super(fragmentManager);
		this.localMedia = localMedia;
		this.listener = listener;
	}

	@Override
	public Fragment getItem(int position) {  
	    Fragment fragment = new MediaCastingGallerySingleItemFragment();  
	    Bundle args = new Bundle();  
	    // putParcelable needs each Media to be Parcelable; position is passed as well, so the
	    // fragment knows its index when it reports clicks.
	    args.putParcelable("media", localMedia.get(position)); 
	    args.putInt("position", position);	    
	    fragment.setArguments(args); 
	    ((MediaCastingGallerySingleItemFragment)fragment).setOnClickListener(listener);
	    return fragment;  
	}  
	  
	@Override  
	public int getCount() {  
	    // Reads the live list size, so pages added to the caller's list appear only after the
	    // pager is told the data changed.
	    return localMedia.size();  
	} 
}
