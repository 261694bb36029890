/*
 * Wraps a music Media for the party-mode queue list, copying its name, path, thumbnail and artist
 * into fields when built, and treats two items as the same when their paths match.
 */
package com.samsung.smartview.partymode.queue.model.ListItem;

import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.queue.model.QueueItem;

public class ListItem {

	private String title;
	private String path;
	private String thumbnail;
	private String artist;
	private String albumId;
	private String albumName;
	private Media media;
	private QueueItem queueItem;


	/**
	 * The media must be a Music: the cast throws ClassCastException for any other Media, and a
	 * null media throws NullPointerException. The title ends up as getSimpleName(), because the
	 * last assignment replaces the getName() value.
	 */
	public ListItem( Media media) {
		this.media = media;
		this.title = this.media.getName();
		this.path = this.media.getPath();
		this.thumbnail = this.media.getThumb();
		this.artist = ((Music) this.media).getArtist();
		this.title = this.media.getSimpleName();
	}
	public Media getMedia() {
		return media;
	}
	public String getPath() {
		return path;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAlbumId() {
		return albumId;
	}
	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}
	public String getAlbumName() {
		return albumName;
	}
	public String getArtist() {
		return artist;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public QueueItem getQueueItem() {
		return queueItem;
	}
	/**
	 * Items with equal paths are equal, so the same file added twice counts as one item in sets
	 * and contains checks. A null path on this item throws NullPointerException here.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof ListItem) {
			ListItem itemToCompare = (ListItem) o;
			return this.getPath().equals(itemToCompare.getPath());
		}
		return false;
	}
	/**
	 * Hashes the path alone, which matches equals.
	 */
	@Override
	public int hashCode() {
		return this.getPath().hashCode();
	}

}
