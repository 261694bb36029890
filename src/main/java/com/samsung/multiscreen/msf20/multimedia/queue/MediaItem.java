/*
 * Pairs a Media object with the mode, queue or push, in which it is to be played;
 * RenderedMediaInfo holds such items as the pending and the now-rendering media.
 */
package com.samsung.multiscreen.msf20.multimedia.queue;

import com.samsung.smartview.multimedia.model.Media;

public class MediaItem {
	
	private Media mMedia;
	private PlayMode mPlayMode;
	
	public enum PlayMode 
	{
		QUEUE_MODE, PUSH_MODE;
	}
	
	public MediaItem(Media media, PlayMode playMode) {
		mMedia = media;
		mPlayMode = playMode;
	}
	public Media getMedia() {
		return mMedia;
	}
	public void setMedia(Media media) {
		this.mMedia = media;
	}
	public PlayMode getPlayMode() {
		return mPlayMode;
	}
	public void setPlayMode(PlayMode playMode) {
		this.mPlayMode = playMode;
	}
	
	public String toString(){
		return mMedia.getType() + ", " + mMedia.getName() + ", "+ mMedia.getPath() + ", " +  mPlayMode;
	}
	
	/**
	 * Compares by media alone, so two items that differ only in play mode count as equal.
	 */
	public boolean equals(MediaItem mediaItem) {
		return mMedia.equals(mediaItem.getMedia());
	}

}
