/*
 * Reads the EXIF orientation tag of the JPEG at the path given to the constructor and turns it
 * into a rotation in degrees of 0, 90, 180 or 270.
 */
package com.pv.twonky.localrenderer.android;

import android.media.ExifInterface;

import com.pv.util.Log;

import java.io.IOException;

class ExifInterfaceWrapper {
	private final String TAG = "ExifInterfaceWrapper";
	
	private String mJpegFilename;

	public ExifInterfaceWrapper(String jpegFilename)
	{
		mJpegFilename = jpegFilename;
	}
	
    public int GetRotationAmount() {
		//get the picture rotation amount (in degrees) from the EXIF data
		int rot = 0;
	    try {
	    	ExifInterface exif = new ExifInterface(mJpegFilename);
	    	// A missing tag reads as ORIENTATION_UNDEFINED, which leaves rot at 0.
	    	int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
	    	Log.d(TAG, "ExifInterface orientation = "+orientation);
	    	
	    	// Only the three pure-rotation values are mapped. Normal, undefined, flipped and
	    	// transposed orientations all fall through and give 0.
	    	switch(orientation) {
	    	case ExifInterface.ORIENTATION_ROTATE_270:
	    		rot = 270;
	    		break;
	    	case ExifInterface.ORIENTATION_ROTATE_180:
	    		rot = 180;
	    		break;
	    	case ExifInterface.ORIENTATION_ROTATE_90:
	    		rot = 90;
	    		break;
	    	}
	    } catch (IOException e) {
			// A file that cannot be read is logged, and the method still returns 0.
			Log.e(TAG, e.toString());
	    }
	    return rot;
	}
}
