/*
 * Metadata for a container object; it adds nothing to MediaObjectMetadata and only passes the
 * bookmark up.
 */
package com.pv.twonky.metadata;

import com.pv.twonky.mediacontrol.Bookmark;

/**
 * Container Metadata Class
 */
public class MediaContainerMetadata extends MediaObjectMetadata
{
	public MediaContainerMetadata(Bookmark bookmark)
	{
		super(bookmark);
	}
}
