package com.pv.twonky.metadata;

import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.ObjectType;

/**
 * Metadata for a renderer device.
 */
public class RendererMetadata extends DeviceMetadata
{
	public RendererMetadata(final Bookmark bookmark)
	{
		super(bookmark);
	}

	@Override
	public void propertiesChanged()
	{
		super.propertiesChanged();
		// This is set on every change, so the object type stays RENDERER.
		put(OBJECT_TYPE, ObjectType.RENDERER.toString());
	}
}
