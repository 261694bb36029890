/*
 * Handles the TV's reply to a request to play a local media item. The two-argument constructor
 * makes the optional view visible on the UI thread. onResult later either records the item as the
 * one to render in the shared RenderedMediaInfo singleton, or turns the TV's action error code
 * into a toast or a log line. It then hides the view again, so the view stays visible from
 * construction until a result arrives.
 */
package com.samsung.multiscreen.msf20.multimedia.control;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.multimedia.RenderedMediaInfo;
import com.samsung.multiscreen.msf20.multimedia.queue.MediaItem;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.util.RunUtil;
import com.samsung.smartview.dlna.control.multiscreen.PlayMediaResult;
import com.samsung.smartview.dlna.upnp.exception.UPnPActionException;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;

public class PlayLocalMediaHandler implements MultiMediaControlHandler<PlayMediaResult> {

	private static final String TAG = PlayLocalMediaHandler.class.getSimpleName();
	protected MediaItem mMediaItem;
	protected RenderedMediaInfo mRenderedMediaInfo;
	private final Activity mActivity;
	private View view;

	public PlayLocalMediaHandler(Activity activity) {
		mActivity = activity;
	}

	public PlayLocalMediaHandler(MediaItem item, Activity activity, View view) {
		mActivity = activity;
		mMediaItem = item;
		// Shared singleton: a successful result writes this handler's item into it, where any
		// other reader of RenderedMediaInfo sees it.
		mRenderedMediaInfo = RenderedMediaInfo.getInstance();
		this.view = view;
		
		// The visibility change is posted through RunUtil.runOnUI so that the view is touched on
		// the UI thread whatever thread builds the handler.
		if(view != null) {
			RunUtil.runOnUI(new Runnable() {
				@Override
				public void run() {
					PlayLocalMediaHandler.this.view.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResult(PlayMediaResult result) {
		Log.w(TAG, "Media sent result " + result.toString());
		if (!result.isSuccess()) {
			Log.w(TAG, "ActionError Code " + result.getActionErrorCode());
			// Action error codes reported by the TV
			switch (result.getActionErrorCode()) {
			// This code and the format-not-supported code log and show the same message, so the
			// user cannot tell the two apart.
			case UPnPActionException.ACTION_ERROR_NO_SUPPORTED_OBJECTS:
				Log.d(TAG, "ACTION_ERROR_FORMAT_NOT_SUPPORTED_FOR_PLAYBACK or ACTION_ERROR_NO_SUPPORTED_OBJECTS");
				Toast.makeText(mActivity, R.string.ACTION_ERROR_NO_SUPPORTED_OBJECTS, Toast.LENGTH_SHORT).show();
				break;
			case UPnPActionException.ACTION_ERROR_FORMAT_NOT_SUPPORTED_FOR_PLAYBACK:
				Log.d(TAG, "ACTION_ERROR_FORMAT_NOT_SUPPORTED_FOR_PLAYBACK or ACTION_ERROR_NO_SUPPORTED_OBJECTS");
				Toast.makeText(mActivity, R.string.ACTION_ERROR_NO_SUPPORTED_OBJECTS, Toast.LENGTH_SHORT).show();
				break;
			// Queue and bookmark failures are only logged and show no toast.
			case UPnPActionException.ACTION_ERROR_ADDTOQUEUE_FAILED:
			case UPnPActionException.ACTION_ERROR_GET_TWONKY_BOOKMARK_FAILED:
				Log.w(TAG, "ACTION_ERROR_ADDTOQUEUE_FAILED or ACTION_ERROR_GET_TWONKY_BOOKMARK_FAILED");
				break;
			case UPnPActionException.ACTION_ERROR_TRANSPORT_IS_LOCKED:
				Toast.makeText(mActivity, R.string.ACTION_ERROR_TRANSPORT_IS_LOCKED, Toast.LENGTH_SHORT).show();
				break;
			case UPnPActionException.ACTION_ERROR_TV_NOT_RESPOND:
				Toast.makeText(mActivity, R.string.ACTION_ERROR_TV_NOT_RESPOND, Toast.LENGTH_SHORT).show();
				break;
			case UPnPActionException.ACTION_ERROR_NO_CONTENTS:
				Toast.makeText(mActivity, R.string.ACTION_ERROR_NO_CONTENTS, Toast.LENGTH_SHORT).show();
				break;
			// Logged as success, but only the else branch records the item in RenderedMediaInfo,
			// so this code leaves the item to render unchanged.
			case UPnPActionException.ACTION_ERROR_TRANSITION_NOT_AVAILABLE:
				Log.d(TAG, "ACTION_ERROR_TRANSITION_NOT_AVAILABLE, treat it as success case");
				break;
			// Any code not listed above gets a generic toast.
			default:
				Log.w(TAG, "Unhandled case");
				Toast.makeText(mActivity, R.string.ACTION_ERROR_NOT_HANDLED_CASE, Toast.LENGTH_SHORT).show();
				break;
			}
		} else {
			Log.i(TAG, "PlayLocalMediaHandler onResult Media sent success");
			// Only the item to render is set here; the now-rendering item in RenderedMediaInfo is
			// left as it was.
			mRenderedMediaInfo.setMediaItemToRender(mMediaItem);
		}
		
		// Runs after success and after every failure case, so a non-null view shown by the
		// constructor is hidden once a result arrives.
		if(view != null) {
			RunUtil.runOnUI(new Runnable() {
				@Override
				public void run() {
					PlayLocalMediaHandler.this.view.setVisibility(View.GONE);
				}
			});
		}
	}

}
