/*
 * Presents a group of LocalRenderer members as one renderer: each media item is routed to the
 * member that can play it, and the members' states are merged into this object's own state.
 * Members live in an observable set, so adding or removing one attaches or detaches a state
 * listener and runs onRendererSetChanged. That method resyncs the protocols, the active-renderer
 * bookkeeping and the current renderer. setCurrentMediaItem records which member owns each
 * Resource, and playback commands go to mCurRenderer. updateState rebuilds the merged state from
 * the current, audio and screen members and fires stateChanged only when some field differs.
 */
package com.pv.twonky.localrenderer;

import android.content.Context;
import android.net.Uri;

import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.MediaType;
import com.pv.twonky.mediacontrol.RendererAction;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.twonky.metadata.MediaResource;
import com.pv.twonky.utils.MediaTypeUtil;
import com.pv.util.Log;
import com.pv.util.LogLevel;
import com.pv.util.ObjectUtils;
import com.pv.util.ObservableSet;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CompositeLocalRenderer extends LocalRenderer {
	private final static String TAG = CompositeLocalRenderer.class.getSimpleName();

	/**
	 * Insertion-ordered, so the member scans in getRendererForItem, ioctl and the fallback
	 * searches follow the order in which renderers were added.
	 */
	private final ObservableSet<LocalRenderer> mRenderers
		= new ObservableSet<>(new LinkedHashSet<LocalRenderer>());

	/**
	 * Member that receives play, pause and stop. A successful setCurrentMediaItem sets it. When it
	 * leaves mRenderers, it becomes the first remaining active renderer, or null.
	 */
	private LocalRenderer mCurRenderer;
	/**
	 * Cache for getProtocolsString. It is nulled whenever the member set changes, so the next call
	 * rebuilds it from the merged protocols.
	 */
	private String mProtocolsString;

	/**
	 * Maps each Resource to the member currently holding it, so one renderer can appear under
	 * several keys. mActiveRendererSet holds the same renderers without duplicates.
	 * setCurrentMediaItem, removeFromActive and onRendererSetChanged keep the two in step.
	 */
	private final Map<Resource, LocalRenderer> mActiveRenderers  = new EnumMap<Resource, LocalRenderer>(Resource.class);
	/**
	 * Read-only view handed out by getActiveRenderers; it reflects later changes to
	 * mActiveRenderers.
	 */
	private final Map<Resource, LocalRenderer> mActiveRenderersRO = Collections.unmodifiableMap(mActiveRenderers);

	private final Set<LocalRenderer> mActiveRendererSet = new HashSet<>();

	/**
	 * Makes onDestroyed run its body once, and suppresses stateChanged notifications after
	 * destruction.
	 */
	private boolean mDestroyed;

	/**
	 * Fallbacks used by getRendererForItem when no member reports canPlay for a resource of the
	 * item's media type. Images use the image default and every other type uses the AV default;
	 * either may still be null if never set.
	 */
	private LocalRenderer mDefaultAVRenderer;
	private LocalRenderer mDefaultImageRenderer;

	/**
	 * Attached to each member when it enters mRenderers and detached when it leaves, through the
	 * observer registered in the constructor.
	 */
	private final LocalRendererListener mRendererListener = new LocalRendererAdapter() {
		@Override
		public void onStateChanged(LocalRenderer renderer,LocalRendererState oldState,
				LocalRendererState newState) {
			// Changes from an active renderer, or any change of the next item, trigger a full
			// recompute. Other changes from an inactive renderer are copied field by field only
			// while no renderer is active.
			if (mActiveRendererSet.contains(renderer) || oldState.getNextItem() != newState.getNextItem())
				updateState();
			else if (mActiveRendererSet.isEmpty() && !oldState.equals(newState))
				updateState(oldState, newState);
		}
	};

	protected CompositeLocalRenderer(Context context, String tag) {
		super(context, tag);

		// Registered before any member is added, so members passed to the other constructor and
		// members added later through renderers() are handled the same way.
		mRenderers.observers().add(new ObservableSet.Listener<LocalRenderer>() {
			@Override
			public void onRemoved(ObservableSet<? extends LocalRenderer> collection, LocalRenderer item) {
				item.removeRendererListener(mRendererListener);
				onRendererSetChanged();
			}

			@Override
			public void onAdded(ObservableSet<? extends LocalRenderer> collection, LocalRenderer item) {
				item.addRendererListener(mRendererListener);
				onRendererSetChanged();
			}
		});
	}

    protected CompositeLocalRenderer(Context context, List<LocalRenderer> renderers, String tag) {
    	this(context, tag);
    	// Goes through the observer, so each added member gets the state listener and triggers its
    	// own onRendererSetChanged.
    	mRenderers.addAll(renderers);
	}

    /** Must be called when a renderer is added or removed from mRenderers,
     * so we can sync up with the change */
	private void onRendererSetChanged() {
		// Drops active renderers that are no longer members. retainAll returns true only if
		// something was removed, and only then are the Resource entries pruned and the full state
		// recomputed.
		boolean activeRenderersChanged = mActiveRendererSet.retainAll(mRenderers);
		if (activeRenderersChanged)
			mActiveRenderers.values().retainAll(mRenderers);

		// protocols() is the inherited set; clearing and refilling it makes it the union of every
		// member's protocols.
		Set<String> protocols = protocols();
		protocols.clear();
		for (LocalRenderer r : mRenderers)
			protocols.addAll(r.protocols());
		mProtocolsString = null;

		// If the current renderer left the set, the first remaining active renderer takes over, or
		// null when none is active.
		if (!mRenderers.contains(mCurRenderer)) {
			Iterator<LocalRenderer> it = mActiveRendererSet.iterator();
			mCurRenderer = it.hasNext() ? it.next() : null;
		}

		// Re-routes the pending next item so it sits on a member that still exists;
		// setNextMediaItem also clears the next item on every other member.
		setNextMediaItem(getState().getNextItem());
		if (activeRenderersChanged)
			updateState();
	}

	/**
	 * Full recompute of the merged state. cur is mCurRenderer, else the AUDIO owner, else the
	 * SCREEN owner, else the first member when nothing is active, else the first active renderer.
	 * Speaker and screen then supply the volume and picture fields.
	 */
	private void updateState() {
		MutableState mutableState = mutableState();

		LocalRenderer speaker = mActiveRenderers.get(Resource.AUDIO);
		LocalRenderer screen  = mActiveRenderers.get(Resource.SCREEN);
		LocalRenderer cur = mCurRenderer;

		if (cur == null) {
			if (speaker != null)
				cur = speaker;
			else if (screen != null)
				cur = screen;
			else if (mRenderers.isEmpty())
				cur = null;
			else if (mActiveRenderers.isEmpty())
				cur = mRenderers.iterator().next();
			else
				cur = mActiveRendererSet.iterator().next();
		}

		// When no member holds AUDIO, the loop has no break, so the last audio-capable member in
		// insertion order becomes the speaker; the screen loop below works the same way.
		if (speaker == null) {
			for (LocalRenderer r : mRenderers) {
				if (r.resources().contains(Resource.AUDIO))
					speaker = r;
			}
		}

		if (screen == null) {
			for (LocalRenderer r : mRenderers) {
				if (r.resources().contains(Resource.SCREEN))
					screen = r;
			}
		}

		// NullState stands in when there is no current renderer, so the reads below need no null
		// checks.
		LocalRendererState curState = (cur == null ? null : cur.getState());
		if (curState == null)
			curState = LocalRendererState.NullState;
		int bufferpercent = curState.getBufferPercent();

		// Without a speaker or screen member these fall back to curState, and the blocks that use
		// them are then skipped by their null checks.
		LocalRendererState speakerState = speaker == null ? curState : speaker.getState();
		LocalRendererState screenState  = screen == null ? curState : screen.getState();

		long duration  = curState.getDuration();
		long contentLength = curState.getContentLength();
		int parentalRating = curState.getParentalRating();
		int width = curState.getWidth();
		int height = curState.getHeight();
		boolean dirty = false;
		if (speaker != null) {
			int volume = speakerState.getVolume();
			if (mutableState.getVolume() != volume) {
				mutableState.setVolume(volume);
				dirty = true;
			}

			boolean muted = speakerState.isMuted();
			if (mutableState.isMuted() != muted) {
				mutableState.setMuted(muted);
				dirty = true;
			}

			boolean loudness = speakerState.isLoud();
			if (mutableState.isLoud() != loudness) {
				mutableState.setLoudness(loudness);
				dirty = true;
			}

			// Zero counts as unknown, so another member's value fills the gap only when it is a
			// different state object. Example: cur is a screen member reporting duration 0 while
			// the audio member reports 120000, so the merged duration becomes 120000.
			if (duration == 0 && curState != speakerState)
				duration = speakerState.getDuration();
			if (contentLength == 0 && curState != speakerState)
				contentLength = speakerState.getContentLength();
			if (parentalRating == 0 && curState != speakerState)
				parentalRating = speakerState.getParentalRating();
		}

		if (screen != null) {
			int contrast = screenState.getContrast();
			if (mutableState.getContrast() != contrast) {
				mutableState.setContrast(contrast);
				dirty = true;
			}

			int brightness = screenState.getBrightness();
			if (mutableState.getBrightness() != brightness) {
				mutableState.setBrightness(brightness);
				dirty = true;
			}

			if (duration == 0 && curState != screenState)
				duration = screenState.getDuration();
			if (contentLength == 0 && curState != screenState)
				contentLength = screenState.getContentLength();
			if (parentalRating == 0 && curState != screenState)
				parentalRating = screenState.getParentalRating();
			// Width and height are taken together from the screen member when either is zero, so
			// the size never mixes dimensions from two renderers.
			if ((width == 0 || height == 0) && curState != screenState) {
				width  = screenState.getWidth();
				height = screenState.getHeight();
			}
		}
		if (mutableState.getDuration() != duration) {
			mutableState.setDuration(duration);
			dirty = true;
		}
		if (mutableState.getContentLength() != contentLength) {
			mutableState.setContentLength(contentLength);
			dirty = true;
		}
		if (mutableState.getParentalRating() != parentalRating) {
			mutableState.setParentalRating(parentalRating);
			dirty = true;
		}
		RendererStatus status = curState.getStatus();
		if (!ObjectUtils.equal(mutableState.getStatus(), status)) {
			mutableState.setStatus(status);
			dirty = true;
		}

		boolean error = curState.hasError();
		if (mutableState.hasError() != error )
		{
			mutableState.setErrorWithStatus(error, curState.getErrorStatus());
			dirty =true;
		}

		MediaResource curItem = curState.getCurrentItem();
		// Once any earlier field has changed, the current item and next item are rewritten even if
		// they are equal.
		if (dirty || !ObjectUtils.equal(mutableState.getCurrentItem(), curItem)) {
			mutableState.setCurrentItem(curItem);
			dirty = true;
		}

		MediaResource nextItem = curState.getNextItem();
		if (dirty || !ObjectUtils.equal(mutableState.getNextItem(), nextItem)) {
			mutableState.setNextItem(nextItem);
			dirty = true;
		}

		// Buffer percent comes only from cur; speaker and screen states never fill it in.
		if (mutableState.bufferpercent != bufferpercent) {
			mutableState.setBufferPercent(bufferpercent);
			dirty = true;
		}

		if (mutableState.getWidth() != width || mutableState.getHeight() != height) {
			mutableState.setSize(width, height);
			dirty = true;
		}

		Set<RendererAction> actions = curState.getAvailableActions();
		Set<RendererAction> currentActions = mutableState.getAvailableActions();
		// The action sets are compared as unordered sets: {PLAY, STOP} against {STOP, PLAY} is not
		// a change. Actions are written and listeners notified once, only when something differed.
		dirty |= !(actions.size() == currentActions.size() && actions.containsAll(currentActions));
		if (dirty) {
			mutableState.setAvailableActions(actions);
			stateChanged();
		}
	}

	/**
	 * Swaps in the item's direct media item only when the subclass allows it and the URL's host is
	 * one of this device's IPv4 addresses.
	 */
	private MediaResource getDirectMediaResourceIfSupported(MediaResource mediaResource) {
		if (isDirectItemSupported(mediaResource) && isLocalHostedUrl(mediaResource.getUrl())) {
			// get local url if available
			mediaResource = mediaResource.getMediaObjectMetadata().getDirectMediaItem();
		}
		return mediaResource;
	}

	/**
	 * Hook for subclasses; the base returns false, so no direct swap happens unless it is
	 * overridden.
	 */
	protected boolean isDirectItemSupported(MediaResource resource) {
		return false;
	}

	/**
	 * Looks at the item's resources that share the item's own media type and returns the first
	 * member, in insertion order, whose canPlay accepts any of them. A null item gives null.
	 */
	protected LocalRenderer getRendererForItem(MediaResource item) {
        if(item!=null) {
            Map<String, MediaResource> resources = item.getMediaObjectMetadata()
                    .getResources();

            MediaType mediaType = MediaTypeUtil.getMediaType(item);

            if (resources != null) {
                for (MediaResource resource : resources.values()) {
                    if (mediaType == resource.getMediaType()) {
                        for (LocalRenderer localRenderer : mRenderers) {
                            if (localRenderer.canPlay(resource))
                                return localRenderer;
                        }
                    }
                }
            }

            if (mediaType.equals(MediaType.IMAGE))
                return getDefaultImageRenderer();
            else
                return getDefaultAVRenderer();
        }else{
            return null;
        }
	}

	/**
	 * Only null counts as illegal. A renderer outside mRenderers, such as a default renderer, is
	 * logged with a stack trace but still accepted.
	 */
	private boolean isIllegalRenderer(LocalRenderer renderer) {
		if (renderer == null)
			return true;
		if (!mRenderers.contains(renderer))
			Log.e(TAG, "isIllegalRenderer an invalid LocalRenderer.", new IllegalStateException());
		return false;
	}

	/**
	 * Walks every network interface and each of its addresses, returning as soon as one matches
	 * the URL's host.
	 */
	private boolean isLocalHostedUrl(String url)
	{
		try {
			Enumeration<NetworkInterface> interfaces;
			interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements())
			{
				Enumeration<InetAddress> inetAddresses = interfaces.nextElement().getInetAddresses();
				while (inetAddresses.hasMoreElements())
				{
					InetAddress inetAddress = inetAddresses.nextElement();
					// Exact match of the URL host against each local IPv4 address. IPv6 addresses
					// are ignored, and a SocketException yields false.
					if (inetAddress instanceof Inet4Address)
						if (((Inet4Address)inetAddress).getHostAddress().equals(Uri.parse(url).getHost()))
							return true;
				}
			}
		} catch (SocketException se) {
			se.printStackTrace();
		}

		return false;
	}

	@Override
	public void setActivity(Object activity) {
		super.setActivity(activity);
		for (LocalRenderer r : mRenderers)
			r.setActivity(activity);
	}

	@Override
	protected void onDestroyed() {
		// Members are destroyed and the set cleared before onRendererSetChanged resyncs, which
		// leaves the active maps empty and mCurRenderer null.
		if (!mDestroyed) {
			mDestroyed = true;
			super.onDestroyed();
			for (LocalRenderer r : mRenderers)
				r.onDestroyed();
			mRenderers.clear();
			onRendererSetChanged();
		}
	}

	@Override
	public String getProtocolsString() {
		if (mProtocolsString == null)
			mProtocolsString = super.getProtocolsString();
		return mProtocolsString;
	}

	@Override
	public MediaControlResult setProperty(String property, int value, String strValue) {
		// Fans the property out to every member and reports SUCCESS whatever the members return.
		super.setProperty(property, value, strValue);
		for (LocalRenderer r : mRenderers)
			r.setProperty(property, value, strValue);
		return MediaControlResult.SUCCESS;
	}

	@Override
	public void setResourceSelectionListener(PremiumResourceSelectionListener rsl) {
		// The listener is only forwarded to the current members; it is not stored here, so members
		// added later don't receive it.
		for (LocalRenderer renderer : renderers()) {
			renderer.setResourceSelectionListener(rsl);
		}
	}

	/**
	 * Returns the live observable set; adding or removing through it changes the members at
	 * runtime and fires the observer.
	 */
	public Set<LocalRenderer> renderers() {
		return mRenderers;
	}

	@Override
	protected void stateChanged() {
		if (!mDestroyed)
			super.stateChanged();
	}

	/**
	 * Zero is treated as no position: if cur reports 0, the first active renderer with a nonzero
	 * value is used, and 0 is returned when none has one.
	 */
	@Override
	public long getPositionMillis() {
		long millis = 0;
		LocalRenderer cur = mCurRenderer;

		if (cur != null)
			millis = cur.getPositionMillis();
		if (millis == 0) {
			for (LocalRenderer r : mActiveRendererSet) {
				millis = r.getPositionMillis();
				if (millis != 0)
					break;
			}
		}
		return millis;
	}

	@Override
	public long getPositionBytes() {
		long bytes = 0;
		LocalRenderer cur = mCurRenderer;

		if (cur != null)
			bytes = cur.getPositionBytes();
		if (bytes == 0) {
			for (LocalRenderer r : mActiveRendererSet) {
				bytes = r.getPositionBytes();
				if (bytes != 0)
					break;
			}
		}
		return bytes;
	}

	@Override
	public MediaControlResult seekBytes(long position) {
		// Every active renderer advertising SEEK_BYTES is asked to seek; the result of the last
		// such call is returned, or ACTION_NOT_IMPLEMENTED if none advertises it.
		MediaControlResult mc = MediaControlResult.ACTION_NOT_IMPLEMENTED;
		for (LocalRenderer r : mActiveRendererSet) {
			if(r.getState().getAvailableActions().contains(RendererAction.SEEK_BYTES)) {
				mc = r.seekBytes(position);
			}
		}

		return mc;
	}

	@Override
	public MediaControlResult seekMillis(long millis) {
		MediaControlResult mc = MediaControlResult.ACTION_NOT_IMPLEMENTED;
		for (LocalRenderer r : mActiveRendererSet) {
			if(r.getState().getAvailableActions().contains(RendererAction.SEEK_MILLIS)) {
				mc = r.seekMillis(millis);
			}
		}
		return mc;
	}

	@Override
	public String ioctl(String key) {
		// The first non-null answer wins, asking cur first and then the other members in insertion
		// order.
		LocalRenderer cur = mCurRenderer;
		String value = null;

		if (cur != null)
			value = cur.ioctl(key);
		if (value == null) {
			for (LocalRenderer r : mRenderers) {
				// We already tried cur
				if (r == mCurRenderer)
					continue;

				value = r.ioctl(key);
				if (value != null)
					return value;
			}
		}

		return value;
	}

	@Override
	public MediaControlResult setCurrentMediaItem(MediaResource resource) {
		if (Log.isLoggable(TAG, LogLevel.VERBOSE))
			Log.v(TAG, "setCurrentMediaItem " + resource);

		// A null resource clears the active renderer's item instead of routing anything.
		if (resource == null) {
			clearCurrentMediaItem();
			return MediaControlResult.SUCCESS;
		}

		resource = getDirectMediaResourceIfSupported(resource);

		LocalRenderer renderer = getRendererForItem(resource);
		if (isIllegalRenderer(renderer))
			return MediaControlResult.ILLEGAL_MIME_TYPE;

		// delegate preferred item resource URI selection to underlying renderer
		MediaResource mediaResource = renderer.selectPreferredMediaResource(resource.getMediaObjectMetadata());
		MediaControlResult mc = MediaControlResult.SUCCESS;
		if (mediaResource ==null)
		{
			mc = renderer.setCurrentMediaItem(resource);
		} else {
			mc = renderer.setCurrentMediaItem(mediaResource);
		}
		// On success the renderer takes every Resource it declares. Any previous owner of one of
		// those loses all of its entries and drops its item. Example: a video member declaring
		// AUDIO and SCREEN displaces an audio-only member that held AUDIO.
		if (mc == MediaControlResult.SUCCESS) {
			// Clearing this renderer's own entries first removes stale keys, such as a Resource it
			// held before but no longer declares.
			removeFromActive(renderer);

			// Make sure this is the current renderer!
			mCurRenderer = renderer;

			for (Resource r : renderer.resources()) {
				LocalRenderer old = mActiveRenderers.remove(r);
				if (old != null) {
					removeFromActive(old);
					old.setCurrentMediaItem(null);
				}
				mActiveRenderers.put(r, renderer);
				mActiveRendererSet.add(renderer);
			}
		}
		// Runs even when the member failed, so the merged state still matches the members.
		updateState();

		return mc;

	}

	@Override
	public MediaControlResult setNextMediaItem(MediaResource resource) {
		if (Log.isLoggable(TAG, LogLevel.VERBOSE))
			Log.v(TAG, "setNextMediaItem " + resource);

		LocalRenderer renderer  = null;
		MediaControlResult mc = MediaControlResult.SUCCESS;
		MediaResource item = null;

		if (resource != null) {
			resource = getDirectMediaResourceIfSupported(resource);
			renderer = getRendererForItem(resource);
			if (isIllegalRenderer(renderer))
				return MediaControlResult.ILLEGAL_MIME_TYPE;
		}

		// Every member except the chosen one has its next item cleared, so at most one member
		// holds a next item; a null resource clears them all.
		for (LocalRenderer r : mRenderers) {
			if (r != renderer) {
				r.setNextMediaItem(null);
			}
		}

		if(resource!=null) {
			// delegate preferred item resource URI selection to underlying renderer
			MediaResource mediaResource = renderer.selectPreferredMediaResource(resource.getMediaObjectMetadata());
			if (mediaResource==null)
				mc = renderer.setNextMediaItem(resource);
			else
				mc = renderer.setNextMediaItem(mediaResource);
		}

		// The composite records the resource it routed, not the member's preferred choice; on
		// failure the recorded next item becomes null.
		if (mc == MediaControlResult.SUCCESS)
			item = resource;
		if (!ObjectUtils.equal(item, getState().getNextItem())) {
			mutableState().setNextItem(item);
			stateChanged();
		}

		return mc;
	}

	@Override
	public MediaControlResult play() {
		LocalRenderer r = mCurRenderer;
		// Play-type commands return PRECONDITION_FAILED until a current renderer exists, while
		// stop returns SUCCESS in that case because nothing is playing.
		return r != null ? r.play() : MediaControlResult.PRECONDITION_FAILED;
	}

	@Override
	public MediaControlResult playFromTimePosition(long millis) {
		LocalRenderer r = mCurRenderer;
		return r != null ? r.playFromTimePosition(millis)
				: MediaControlResult.PRECONDITION_FAILED;
	}

	@Override
	public MediaControlResult playFromBytePosition(long bytePosition) {
		LocalRenderer r = mCurRenderer;
		return r != null ? r.playFromBytePosition(bytePosition)
				: MediaControlResult.PRECONDITION_FAILED;
	}

	@Override
	public MediaControlResult setPaused(boolean paused) {
		LocalRenderer r = mCurRenderer;
		return r != null ? r.setPaused(paused) : MediaControlResult.PRECONDITION_FAILED;
	}

	@Override
	public MediaControlResult stop() {
		LocalRenderer r = mCurRenderer;
		return r != null ? r.stop() : MediaControlResult.SUCCESS;
	}

	@Override
	public MediaControlResult setVolume(int newVolume) {
		// Applied to every audio-capable member, not just the active one, so the level carries
		// over when playback moves between members.
		for (LocalRenderer r : mRenderers) {
			if (r.resources().contains(Resource.AUDIO))
				r.setVolume(newVolume);
		}
		return MediaControlResult.SUCCESS;
	}

	@Override
	public MediaControlResult setMuted(boolean muted) {
		for (LocalRenderer r : mRenderers) {
			if (r.resources().contains(Resource.AUDIO))
				r.setMuted(muted);
		}
		return MediaControlResult.SUCCESS;
	}

	public Map<Resource, LocalRenderer> getActiveRenderers() {
		return mActiveRenderersRO;
	}

	/**
	 * Incremental copy used by the listener while no member is active. It copies only the fields
	 * that differ between the two states and ends with stateChanged once the guard passes.
	 */
	private void updateState(LocalRendererState oldState, LocalRendererState newState) {
		Log.v(TAG, "updateState: " + oldState + " -> " + newState);

		if (oldState == null || oldState.equals(newState) || newState == null)
			return;

		MutableState mutableState = mutableState();
		if ( oldState.getStatus() != newState.getStatus())
			mutableState.setStatus(newState.getStatus());
		if ( oldState.hasError() != newState.hasError())
			mutableState.setErrorWithStatus(newState.hasError(), newState.getErrorStatus());
		if (oldState.isLoud() != newState.isLoud())
			mutableState.setLoudness(newState.isLoud());
		if (oldState.isMuted() != newState.isMuted())
			mutableState.setMuted(newState.isMuted());
		if (oldState.getVolume() != newState.getVolume())
			mutableState.setVolume(newState.getVolume());
		if(oldState.getBrightness()!=newState.getBrightness())
			mutableState.setBrightness(newState.getBrightness());
		if(oldState.getContrast()!=newState.getContrast())
			mutableState.setContrast(newState.getContrast());
		if(oldState.getDuration()!=newState.getDuration())
			mutableState.setDuration(newState.getDuration());
		if (!ObjectUtils.equal(oldState.getCurrentItem(), newState.getCurrentItem()))
			mutableState.setCurrentItem(newState.getCurrentItem());
		if(oldState.getBufferPercent()!=newState.getBufferPercent())
			mutableState.setBufferPercent(newState.getBufferPercent());
		if(oldState.getWidth() != newState.getWidth() ||
			oldState.getHeight() != newState.getHeight()) {

			mutableState.setSize(newState.getWidth(), newState.getHeight());
		}
		Set<RendererAction> oldActions = oldState.getAvailableActions();
		Set<RendererAction> newActions = newState.getAvailableActions();

		if (oldActions.size() != newActions.size() ||
				!newActions.containsAll(oldActions))
			mutableState.setAvailableActions(newActions);
		stateChanged();
	}

	/**
	 * Only the active renderer's item is cleared; MediaControlResult.clearLastResult runs even
	 * when nothing is active.
	 */
	private void clearCurrentMediaItem() {

		LocalRenderer cur = getActiveRenderer();
		if(cur != null) {
			removeFromActive(cur);
			cur.setCurrentMediaItem(null);
			updateState();
		}
		MediaControlResult.clearLastResult();
	}

	/**
	 * Prefers mCurRenderer while it is active, then the AUDIO owner, then the SCREEN owner, and
	 * returns null when nothing is active.
	 */
	public LocalRenderer getActiveRenderer() {
		LocalRenderer r = mCurRenderer;
		if (r == null || !mActiveRendererSet.contains(r))
			r = mActiveRenderers.get(Resource.AUDIO);
		if (r == null)
			r = mActiveRenderers.get(Resource.SCREEN);
		return r;
	}

	/**
	 * values().remove removes one entry per call, so the loop repeats until it returns false,
	 * dropping the renderer under every Resource key. It runs only if the renderer was in the set.
	 */
	private void removeFromActive(LocalRenderer renderer) {
		if (mActiveRendererSet.remove(renderer)) {
			// remove all occurrences in mActiveRenderers
			Collection<LocalRenderer> values = mActiveRenderers.values();
			boolean removed = false;
			while (!removed)
				removed = !values.remove(renderer);
		}
	}

    /**
     * Defaults need not be members of mRenderers; isIllegalRenderer accepts them, and setActivity
     * and setProperty don't reach them unless they are members.
     */
    public void setDefaultAVRenderer(LocalRenderer defaultAVRenderer) {
        mDefaultAVRenderer = defaultAVRenderer;
    }

    public void setDefaultImageRenderer(LocalRenderer defaultImageRenderer) {
        mDefaultImageRenderer = defaultImageRenderer;
    }

    public LocalRenderer getDefaultAVRenderer() {
        return mDefaultAVRenderer;
    }

    public LocalRenderer getDefaultImageRenderer() {
        return mDefaultImageRenderer;
    }
}
