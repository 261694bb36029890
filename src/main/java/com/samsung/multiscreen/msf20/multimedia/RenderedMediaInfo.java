package com.samsung.multiscreen.msf20.multimedia;

import com.samsung.multiscreen.msf20.multimedia.queue.MediaItem;

/**
 * Store now rendering media information 
 *
 */
public class RenderedMediaInfo {
	
	private static RenderedMediaInfo instance;
	
	/**
	 * Set by a play handler once the TV accepts the request; kept separate from the now-rendering
	 * item.
	 */
	private MediaItem mMediaItemToRender = null;
	private MediaItem mNowRenderingMediaItem = null;
	
	private RenderedMediaInfo(){}
	
	/**
	 * One shared instance, created on first call; play handlers record results in the same fields
	 * through it.
	 */
	public static RenderedMediaInfo getInstance(){
		if(instance == null){
			instance = new RenderedMediaInfo();
		}
		
		return instance;
	}

	/**
	 *  get information which $media is attempting to be rendered now
	 */
	public MediaItem getMediaItemToRender() {
		return mMediaItemToRender;
	}

	/**
	 * Set information which $media is attempting to be rendered now
	 */
	public void setMediaItemToRender(MediaItem mediaItemToRender) {
		this.mMediaItemToRender = mediaItemToRender;
	}

	/**
	 *  get information which $mediaItem is currently rendered on tv
	 */
	public MediaItem getNowRenderingMediaItem() {
		return mNowRenderingMediaItem;
	}

	/**
	 *	set information which $mediaItem is currently rendered on tv
	 */
	public void setNowRenderingMediaItem(MediaItem nowRenderingMediaItem) {
		this.mNowRenderingMediaItem = nowRenderingMediaItem;
	}
	
	/**
	 * Compare now rendering media item with mediaItem
	 * @return true if equals, false otherwise
	 */
	public boolean equalsNowRenderingMediaItem(MediaItem mediaItem){
		// Compares only the wrapped Media and ignores play mode; both the now-rendering item and
		// the argument must be set first.
		return mNowRenderingMediaItem.getMedia().equals(mediaItem.getMedia());
	}
	
	/**
	 * Reset media info
	 */
	public void reset(){
		mMediaItemToRender = null;
		mNowRenderingMediaItem = null;
	}

}
