package com.pv.twonky.localrenderer;

import android.content.Context;

import com.pv.nmc.LDMR2;
import com.pv.twonky.mediacontrol.IconInfo;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.MediaType;
import com.pv.twonky.mediacontrol.RendererAction;
import com.pv.twonky.mediacontrol.RendererErrorStatus;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.twonky.metadata.MediaObjectMetadata;
import com.pv.twonky.metadata.MediaResource;
import com.pv.twonky.metadata.RendererMetadata;
import com.pv.twonky.utils.MediaTypeUtil;
import com.pv.util.AbstractStateManager;
import com.pv.util.Log;
import com.pv.util.LogLevel;
import com.pv.util.NumberUtils;
import com.pv.util.ObjectUtils;
import com.pv.util.StateManager;
import com.pv.util.TextUtils;
import com.pv.util.ThreadUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class LocalRenderer {

	protected final Context mContext;

	// These are protocol patterns that this renderer accepts, either full
	// protocol info strings or plain MIME types
	private final Set<String> mProtocols;

	private final Set<Resource> mResources;

	private final RendererMetadata mProperties;

	private final StateManager<LocalRendererState, LocalRendererListener> mStateManager;
	private final MutableState mMutableState;

	private static final String TAG = "LocalRenderer";

	private Object mActivity = null;

	private PremiumResourceSelectionListener mResourceSelectionListener;

	protected String mUserAgent = "";

	protected LocalRenderer(Context context, String userAgent) {
		mContext = context;
		mMutableState = new MutableState();
		// Insertion order is kept, and it is the order used in getProtocolsString.
		mProtocols = new LinkedHashSet<String>();
		mProperties = new RendererMetadata(null);
		mUserAgent = userAgent;
		// Subclasses fill this set; it starts empty.
		mResources = EnumSet.noneOf(Resource.class);
		// This manager starts from an empty state; the registration's own manager starts from
		// NullState.
		mStateManager = new LocalRendererStateManager(
				this,
				AbstractStateManager.NotificationScheme.LATEST,
				new LocalRendererState()
		);
	}

	public void setActivity(Object activity) {
		mActivity = activity;
	}

	public Object getActivity() {
		return mActivity;
	}

	/**
	 * Returns the resources used by this {@link LocalRenderer}.
	 */
	public Set<Resource> resources() {
		return mResources;
	}

	/**
	 * This set of protocols contains what the renderer can play.
	 * <p>
	 * Entries containing a ':' are used as full protocol info strings,
	 * other entries are treated as MIME types.
	 * <p>
	 * This set is mutable.
	 */
	public Set<String> protocols() {
		return mProtocols;
	}

	/**
	 * Converts protocols to the PROTOCOL-INFO string format accepted by twonky
	 */
	public String getProtocolsString() {

		// An entry without ':' is wrapped as a MIME type. For example, {"audio/mpeg", "video/mp4"}
		// gives "http-get:*:audio/mpeg:*,http-get:*:video/mp4:*". An empty set gives "".
		StringBuilder sb = new StringBuilder();
		boolean first = true;

		for (String protocol : protocols()) {
			if (!first) {
				sb.append(',');
			}
			first = false;

			if (protocol.indexOf(':') >= 0) {
				sb.append(protocol);
			} else {
				sb.append("http-get:*:");
				sb.append(protocol);
				sb.append(":*");
			}
		}

		return sb.toString();
	}

	/**
	 * The protocol info is found in order: from the item itself, then parsed from the URL, then
	 * from the header. If all three are empty, the item cannot be played.
	 */
	public boolean canPlay(MediaResource item) {

		String protocolInfo = item.getProtocolInfo();

		String url = item.getUrl();

		if (TextUtils.isEmpty(protocolInfo)) {
			Log.v(TAG, "Parsing url as there was no protocol info");
			protocolInfo = MediaTypeUtil.parseProtocolFromUrl(url);
		}

		if (TextUtils.isEmpty(protocolInfo)) {
			protocolInfo = MediaTypeUtil.parseProtocolFromHeader(url);
		}

		if (TextUtils.isEmpty(protocolInfo)) {
			return false;
		}

		// Entries are matched as they are stored; the "http-get:*:...:*" form is only added in
		// getProtocolsString.
		for (String protocol : mProtocols) {
			if (matches(protocol, protocolInfo)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * proto1 is the accepted pattern and proto2 is the item's protocol info. Fields split on ':'
	 * are compared by position, and a "*" field in the pattern matches anything. A "*" in the
	 * item's info is compared literally.
	 */
	private static boolean matches(String proto1str, String proto2str) {

		if ((proto1str == null) || (proto2str == null)) {
			return false;
		}

		// Quotes and surrounding blanks are removed so that quoted and unquoted protocol strings
		// compare alike.
		proto1str = proto1str.replaceAll("\"", "").trim();
		proto2str = proto2str.replaceAll("\"", "").trim();

		String[] proto1 = proto1str.split(":");
		String[] proto2 = proto2str.split(":");

		int i;
		int length = proto1.length;

		if (proto1.length > proto2.length) {
			// a longer pattern only matches when it ends with a wildcard
			if (!proto1[proto1.length - 1].equals("*")) {
				return false;
			}
			// A longer pattern ending in "*" is compared only over the item's fields. For example,
			// "http-get:*:audio/mpeg:*" matches "http-get:*:audio/mpeg". A shorter pattern ignores
			// the item's extra trailing fields.
			length = proto2.length;
		}

		for (i = 0; i < length; i++) {
			if (proto1[i].equals("*")) {
				continue;
			}
			if (!matchesWithSplitField(proto1[i], proto2[i])) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Each field is split on ';', and every part of the pattern must appear in the item field, in
	 * any order. For example, "DLNA.ORG_PN=MP3" matches "DLNA.ORG_PN=MP3;DLNA.ORG_OP=01".
	 */
	private static boolean matchesWithSplitField(String str1, String str2) {

		Set<String> proto1 = new HashSet<String>(Arrays.asList(str1.split(";")));
		Set<String> proto2 = new HashSet<String>(Arrays.asList(str2.split(";")));

		return proto2.containsAll(proto1);
	}

	/**
	 * Contains the current properties of this {@link LocalRenderer}.
	 * <p>
	 * This set is mutable.
	 */
	public RendererMetadata properties() {
		return mProperties;
	}

	public MediaControlResult setProperty(String name, int maxLength, String value) {
		mProperties.setValue(name, maxLength, value);
		return MediaControlResult.SUCCESS;
	}

	/**
	 * Adds the {@link LocalRendererListener} listener to be notified on state and event changes.
	 */
	public void addRendererListener(LocalRendererListener listener) {
		mStateManager.addStateListener(listener);
	}

	/**
	 * Removes the {@link LocalRendererListener} listener.
	 */
	public void removeRendererListener(LocalRendererListener listener) {
		mStateManager.removeStateListener(listener);
	}

	public void setResourceSelectionListener(PremiumResourceSelectionListener listener) {
		mResourceSelectionListener = listener;
	}

	public PremiumResourceSelectionListener getResourceSelectionListener() {
		return mResourceSelectionListener;
	}

	/** fetch the public state. from LocalRenderer */
	public LocalRendererState getState() {
		return mStateManager.getState();
	}

	/** fetch the private mutable state for LocalRenderer implementations */
	protected MutableState mutableState() {
		return mMutableState;
	}

	/**
	 * LocalRenderer implementations must then call stateChanged() when state changes have been
	 * made which public observables should be notified of
	 */
	protected void stateChanged() {
		// pass in the new immutable state
		mStateManager.setState(LocalRendererState.getImmutableState(mMutableState));
	}

	// Default, seek mode not supported
	public MediaControlResult seekBytes(long whereTo) {
		return MediaControlResult.SEEK_MODE_NOT_SUPPORTED;
	}

	// Default, seek mode not supported
	public MediaControlResult seekMillis(long whereTo) {
		return MediaControlResult.SEEK_MODE_NOT_SUPPORTED;
	}

	public MediaControlResult skipToNext() {
		return MediaControlResult.NOT_IMPLEMENTED;
	}

	public MediaControlResult skipToPrev() {
		return MediaControlResult.NOT_IMPLEMENTED;
	}

	public abstract MediaControlResult play();

	/**
	 * playFromPosition tries the byte position only when this returns NOT_IMPLEMENTED. Any other
	 * result, including a failure, ends the attempt.
	 */
	public MediaControlResult playFromTimePosition(long timePos) {
		return MediaControlResult.NOT_IMPLEMENTED;
	}

	public MediaControlResult playFromBytePosition(long bytePos) {
		return MediaControlResult.NOT_IMPLEMENTED;
	}

	public abstract MediaControlResult setCurrentMediaItem(MediaResource item);

	public abstract MediaControlResult setNextMediaItem(MediaResource item);

	public abstract MediaControlResult setPaused(boolean pause);

	public abstract MediaControlResult stop();

	/**
	 * Selects the preferred resource of the given metadata. Returns null by default.
	 */
	protected MediaResource selectPreferredMediaResource(MediaObjectMetadata mediaObjectMetadata) {
		return null;
	}

	protected void onDestroyed() {
	}

	public long getPositionBytes() {
		return 0;
	}

	public long getPositionMillis() {
		return 0;
	}

	public MediaControlResult setVolume(int percent) {
		return MediaControlResult.NOT_IMPLEMENTED;
	}

	public MediaControlResult setMuted(boolean muted) {
		return MediaControlResult.NOT_IMPLEMENTED;
	}

	public Registration createRegistration() {
		return new Registration(this);
	}

	public Registration createRegistration(
			String name, String modelName, String modelNumber,
			String manufacturer, String modelDescription,
			String udn, Boolean isLocalDevice)
	{
		return new Registration(
				this, name, modelName, modelNumber, manufacturer, modelDescription,
				udn, isLocalDevice
		);
	}

	/**
	 * TRANSITIONING counts as playing. Both helpers read the mutable state, not the published one.
	 */
	protected boolean isPlaying() {
		switch (mutableState().getStatus()) {
			case PLAYING:
			case TRANSITIONING: return true;
		}
		return false;
	}

	protected boolean isPaused() {
		switch (mutableState().getStatus()) {
			case PAUSED_PLAYBACK: return true;
		}
		return false;
	}

	public String ioctl(String command) {
		return null;
	}

	public enum Resource {
		AUDIO, SCREEN
	}

	/** A {@link MutableState} instance is based on {@link LocalRendererState}. */
	public static class MutableState extends LocalRendererState {

		private static final long serialVersionUID = 1L;

		/** cached hashcode for the available actions */
		private transient int mActionsHashcode;
		/** synchronization lock object */
		private final Object mLock = new Object();

		/**
		 * private so only {@link LocalRenderer} can create
		 */
		private MutableState() {
			super();
		}

		public void setStatus(RendererStatus status) {
			this.status = status;
		}

		public void setErrorWithStatus(boolean error, RendererErrorStatus code) {
			this.error = error;
			this.mErrorStatus = code;
		}

		public void setDuration(long time) {
			this.duration = time;
		}

		public void setContentLength(long bytes) {
			this.contentLength = bytes;
		}

		public void setParentalRating(int rating) {
			this.parentalRating = rating;
		}

		public void setVolume(int percent) {
			this.volume = percent;
		}

		public void setMuted(boolean value) {
			this.muted = value;
		}

		public void setContrast(int percent) {
			this.contrast = percent;
		}

		public void setBrightness(int percent) {
			this.brightness = percent;
		}

		public void setBufferPercent(int percent) {
			this.bufferpercent = percent;
		}

		public void setLoudness(boolean value) {
			this.loudness = value;
		}

		public void setSize(int width, int height) {
			mWidth = width;
			mHeight = height;
		}

		@Override
		public Set<RendererAction> getAvailableActions() {
			synchronized (mLock) {
				// This is a read-only live view, so later changes to the actions show through it.
				// The lock covers only the call, not iteration.
				return Collections.unmodifiableSet(availableActionsEnumSet);
			}
		}

		public void setAvailableActions(Set<RendererAction> available) {
			synchronized (mLock) {
				availableActionsEnumSet.clear();
				availableActionsEnumSet.addAll(available);
			}
		}

		public void addAvailableActions(Set<RendererAction> available) {
			synchronized (mLock) {
				availableActionsEnumSet.addAll(available);
			}
		}

		public void removeAvailableActions(Set<RendererAction> removed) {
			synchronized (mLock) {
				availableActionsEnumSet.removeAll(removed);
			}
		}

		/**
		 * A null item always means NO_MEDIA_PRESENT. A new item moves only that status to STOPPED,
		 * and any other status is kept.
		 */
		public void setCurrentItem(MediaResource currentItem) {
			this.mCurrentItem = currentItem;
			if (currentItem == null) {
				setStatus(RendererStatus.NO_MEDIA_PRESENT);
			} else if (getStatus().equals(RendererStatus.NO_MEDIA_PRESENT)) {
				setStatus(RendererStatus.STOPPED);
			}
		}

		public void setNextItem(MediaResource nextItem) {
			this.mNextItem = nextItem;
		}

		/**
		 * Overridden to handle when the available actions change, i.e. added/removed.
		 * If the cached hash code for the available actions differs from the current one,
		 * the cached state hash code is reset.
		 */
		@Override
		public int hashCode() {
			// The action set changes in place, so the cached state hash would go stale. A changed
			// action-set hash clears it, which forces a recompute.
			final int actionsHashcode = availableActionsEnumSet.hashCode();
			if (mActionsHashcode != actionsHashcode) {
				// reset, forcing a re-compute
				mActionsHashcode = actionsHashcode;
				mHashCode = 0;
			}
			return super.hashCode();
		}

		/**
		 * The whole action set is replaced. Any status not listed below, such as NO_MEDIA_PRESENT,
		 * leaves it empty and allows no seek whatever the flags say.
		 */
		public void updateAvailableActions(boolean canSeekMillis, boolean canSeekBytes) {
			Set<RendererAction> available = EnumSet.noneOf(RendererAction.class);
			boolean canSeek = false;

			switch (status) {
				case PLAYING:
				case TRANSITIONING:
					available.add(RendererAction.PAUSE);
					available.add(RendererAction.STOP);
					canSeek = true;
					break;
				case PAUSED_PLAYBACK:
					available.add(RendererAction.PLAY);
					available.add(RendererAction.STOP);
					canSeek = true;
					break;
				case STOPPED:
					available.add(RendererAction.PLAY);
					available.add(RendererAction.STOP);
					canSeek = true;
					break;
				default:
			}
			// SEEK is added when either seek mode is possible, alongside the specific mode.
			if ((canSeek) && (canSeekMillis)) {
				available.add(RendererAction.SEEK_MILLIS);
				available.add(RendererAction.SEEK);
			}
			if ((canSeek) && (canSeekBytes)) {
				available.add(RendererAction.SEEK_BYTES);
				available.add(RendererAction.SEEK);
			}

			this.setAvailableActions(available);
		}

	}

	/**
	 * The settings and LDMR implementation to use.
	 * Includes mutable renderer and registration state.
	 */
	public static class Registration {
		/** default friendly name */
		private static final String DEFAULT_FRIENDLY_NAME  = "Twonky Android Device";
		/** default manufacturer */
		private static final String DEFAULT_MANUFACTURER   = "ACME MEDIA",
		/** default model name */
		DEFAULT_MODEL_NAME       = "Twonky Android Device",
				/** default model number */
		DEFAULT_MODEL_NUMBER     = "1.0";
		/** DLNA version string */
		private static final String DLNA_VERSION = "DMR-1.50",
		/** UPnP version string */
		UPNP_VERSION = "1.0";
		/** The minimum volume decibel level */
		private static final int MIN_VOLUME_DB = toDb(0);
		/** The maximum volume decibel level */
		private static final int MAX_VOLUME_DB = toDb(100);

		// instance fields ...

		/** the local renderer */
		private LocalRenderer mRenderer;
		/** the state manager */
		private StateManager<LocalRendererState, LocalRendererListener> mStateManager;
		/** the underlying implementation */
		private NativeRenderer mNative;
		/** the listener that wakes the state monitor */
		private LocalRendererListener mRendererListener;
		/** the friendly name */
		private String mFriendlyName = DEFAULT_FRIENDLY_NAME;
		/** the model name */
		private String mModelName = DEFAULT_MODEL_NAME;
		/** the model number */
		private String mModelNumber = DEFAULT_MODEL_NUMBER;
		/** The model description */
		private String mModelDescription = "";
		/** The manufacturer name */
		private String mManufacturer = DEFAULT_MANUFACTURER;
		/** the UDN */
		private String mUdn = null;
		/** The local device state */
		private String mIsLocalDevice = "true";
		/** the icons */
		private final List<IconInfo> mIcons = new ArrayList<IconInfo>(1);

		// synchronization ...

		/** synchronization lock */
		private final Object
				mLock = new Object();

		/** whether this is public */
		private boolean mPublic = false;
		/** the actual registration state */
		private RegistrationState
				mActualRegState  = RegistrationState.DISABLED;
		/** the desired registration state */
		private RegistrationState
				mDesiredRegState = RegistrationState.DISABLED;
		/** the minimum required registration state */
		private RegistrationState
				mRequiredRegState = RegistrationState.DISABLED;

		/** whether the registration has volume control */
		private boolean mHasVolumeConltol = true;

		/** converts percent to db */
		private static int toDb(int percent) {
			// The result is truncated to whole dB before scaling by 256, and percent is clipped to
			// [0.01, 100]. Examples: 100% gives 0; 0% gives log10(0.01)*10-20 = -40, so -10240;
			// 50% gives -3.01, which truncates to -3, so -768.
			return (int)((Math.log10(NumberUtils.clip(percent, 0.01, 100.0)) * 10.0) - 20.0) * 256;
		}

		/** converts db to percent */
		private static int toPercent(int db) {
			// This is the inverse of toDb. -768 gives 10^(2-0.3) = 50.1, so 50%; -10240 gives
			// 0.01, so 0%. Because toDb truncates, a round trip can shift the value: 30% gives
			// -1280, which comes back as 31%.
			return NumberUtils.clip(
					(int)(Math.pow(10.0, 2 + (((double)db) / 2560.0))),
					0, 100
			);
		}

		/** primary constructor */
		private Registration(LocalRenderer renderer) {
			// init must run first because the monitor thread uses mRenderer and mStateManager.
			init(renderer);
			startStateMonitor();
		}

		/** secondary constructor */
		private Registration(
				LocalRenderer renderer,
				String name, String modelName, String modelNumber,
				String manufacturer, String modelDesc,
				String udn, Boolean isLocalDevice)
		{
			// set specified values
			if (name != null) {
				// A null argument keeps the default.
				mFriendlyName = name;
			}
			if (modelName != null) {
				mModelName = modelName;
			}
			if (modelNumber != null) {
				mModelNumber = modelNumber;
			}
			if (manufacturer != null) {
				mManufacturer = manufacturer;
			}
			if (modelDesc != null) {
				mModelDescription = modelDesc;
			}
			if (udn != null) {
				// ensure the "uuid:" prefix
				if (!udn.startsWith("uuid:")) {
					// For example, "abc" becomes "uuid:abc". "" and "uuid:" both end as null, so
					// the native side gets no UDN.
					udn = "uuid:" + udn;
				}
				// if the udn is "uuid:" then set to null
				mUdn = (udn.equals("uuid:")) ? null : udn;
			}
			if (isLocalDevice != null) {
				mIsLocalDevice = isLocalDevice.booleanValue() ? Boolean.TRUE.toString() : Boolean.FALSE.toString();
			}
			// The fields are set before init and before the monitor starts, so the thread name
			// already uses the chosen friendly name.
			this.init(renderer);
			// start the state monitor
			startStateMonitor();
		}

		/** primary constructor logic */
		private void init(LocalRenderer renderer) {
			mRenderer = renderer;
			mStateManager = new LocalRendererStateManager(
					mRenderer,
					AbstractStateManager.NotificationScheme.LATEST,
					LocalRendererState.NullState
			);

			// wake the state monitor whenever the renderer state changes
			mRendererListener = new LocalRendererAdapter() {

				@Override
				public void onStateChanged(
						LocalRenderer renderer,
						LocalRendererState oldState,
						LocalRendererState newState)
				{
					// Wakes the monitor so it compares and republishes the new renderer state.
					synchronized (mLock) {
						mLock.notifyAll();
					}
				}
			};
			mRenderer.addRendererListener(mRendererListener);
		}

		/** starts the monitor. */
		private void startStateMonitor() {
			// For example, "Twonky Android Device" gives the thread name
			// "Twonky_Android_Device_LocalRendererStateMonitor".
			final String threadName =
					new StringBuilder()
							.append((mFriendlyName != null) ? mFriendlyName.replaceAll(" ", "_") : "")
							.append("_LocalRendererStateMonitor")
							.toString();
			new Thread(new Runnable() {
				@Override
				public void run() {
					LocalRendererState state;
					// The monitor thread is the only place where the registration state actually
					// changes. It moves mActualRegState one step at a time through DESTROYED(0) <
					// DISABLED(1) < ENABLED(2) < REGISTERED(3). It steps down while the actual
					// state is above the required or the desired state, and steps up while it is
					// below the desired one. The loop ends only when the actual state reaches
					// DESTROYED.
					while (mActualRegState !=  RegistrationState.DESTROYED) {
						RegistrationState tmpState = mActualRegState;
						Log.v(TAG, threadName + " actual reg state in while loop: " + String.valueOf(mActualRegState));

						state = null;
						synchronized (mLock) {
							// Step down whenever either limit is below the actual state. For
							// example, restart(false) from REGISTERED sets required to ENABLED, so
							// the monitor steps down to ENABLED and then climbs back to
							// REGISTERED.
							if ((mActualRegState.ordinal() <= mRequiredRegState.ordinal()) &&
									(mActualRegState.ordinal() <= mDesiredRegState.ordinal()))
							{
								if (mActualRegState.ordinal() < mDesiredRegState.ordinal()) {
									// bump by one towards the desired state
									tmpState = RegistrationState.values()[mActualRegState.ordinal() + 1];
									// Raising the required state together with the step keeps the
									// next pass from seeing actual > required and stepping
									// straight back down.
									mRequiredRegState = tmpState;
								} else {
									// compare states ...
									state = mRenderer.getState();
									// Steady state means the renderer state is compared with the
									// state last published to the native side. The thread waits on
									// mLock until a renderer change, a setter or destroy() calls
									// notifyAll.
									if (mNative == null || state.equals(mStateManager.getState())) {
										// no native renderer, or renderer state hasn't changed,
										// wait for an update
										ThreadUtils.wait(mLock);
										continue;
									}
								}
							} else {
								// bump down by one as we are too high
								tmpState = RegistrationState.values()[mActualRegState.ordinal() - 1];
							}
						}

						// state must have changed
						if (tmpState != mActualRegState) {
							singleTransition(tmpState);
						} else {
							// This branch is reached only after the comparison above found a
							// changed state, so state is non-null here. Publishing it notifies
							// NativeRenderer, which sends the UPnP events.
							if (mNative != null) {
								// for native, update "published" state ...
								mStateManager.setState(state);
							}
						}
					}
				}
			}, threadName) {

				/**
				 * Overridden to ensure the thread is a daemon.
				 */
				@Override
				public synchronized void start() {
					// As a daemon, the monitor does not keep the process alive while it waits.
					setDaemon(true);
					super.start();
				}
			}.start();
		}

		/**
		 * Performs the transition to the new state. This only allows for single
		 * increments or decrements to the current state. This handles the renderer state
		 * management transitions.
		 */
		private void singleTransition(RegistrationState newRegState) {
			// debug message
			Log.i(TAG, "singleTransition: " + newRegState);
			// switch on new state
			switch (newRegState) {
				// The native renderer has already been deleted on the DISABLED step, since steps
				// are single.
				case DESTROYED: {
					mRenderer.removeRendererListener(mRendererListener);
					// forward onto to the renderer
					mRenderer.onDestroyed();
					break;
				}
				// This is only reached stepping down from ENABLED, where a native renderer exists.
				case DISABLED: {
					// delete the underlying implementation
					mNative.delete();

					mStateManager.removeStateListener(mNative);
					mNative = null;
					break;
				}
				case ENABLED: {
					if (mActualRegState == RegistrationState.DISABLED) {
						// create native and enable
						mNative = new NativeRenderer();
						// Adding the listener replays the whole published state from NullState, so
						// the new native renderer receives every current value.
						mStateManager.addStateListener(mNative);
						// This must happen before enable() so the native side starts without
						// volume control.
						if (!mHasVolumeConltol) {
							mNative.disableVolumeControl();
						}
						int errorcode = mNative.enable();
						if (errorcode != 0) {
							Log.w(TAG, "Cannot enable renderer, return code:  " + errorcode );
							// If enable fails, this unwinds through the DISABLED case, which
							// deletes the native renderer and leaves the actual state at DISABLED.
							// The required and desired states stay at ENABLED, so the monitor
							// tries ENABLED again on its next pass.
							singleTransition(RegistrationState.DISABLED);
							return; // we exit here!!!
						}
					} else if (mNative != null) {
						mNative.disableLdmrAsUpnp();
					}
					break;
				}
				case REGISTERED: {
					mNative.enableLdmrAsUpnp();
					break;
				}
			}
			// The actual state is updated only after the step's work, so a failed enable leaves
			// DISABLED set by the inner call.
			mActualRegState = newRegState;
		}

		/**
		 * Destroys this instance which renders it non-reusable.
		 *
		 * @throws IllegalStateException
		 *     if the renderer is already destroyed.
		 */
		public void destroy() throws IllegalStateException {
			// This sets both limits to DESTROYED. The monitor then steps down through ENABLED and
			// DISABLED, deleting the native renderer, before calling onDestroyed. isDestroyed() is
			// already true before that finishes.
			synchronized (mLock) {
				try {
					checkDestroyed();
					mRequiredRegState = mDesiredRegState = RegistrationState.DESTROYED;
				} finally {
					mLock.notifyAll();
				}
			}
		}

		/**
		 * Sets whether this instance should be published.
		 *
		 * @param makePublic
		 *     false to unpublish.
		 * @throws IllegalStateException
		 *     if the renderer has been destroyed.
		 */
		public void setPublic(boolean makePublic)
				throws IllegalStateException
		{
			synchronized (mLock) {
				try {
					// don't set, illegal if destroyed
					checkDestroyed();
					// ensure we actually transition
					if (mPublic != makePublic) {
						mPublic = makePublic;
						// true causes desired to be registered, otherwise just enabled...
						if (mPublic) {
							// A disabled registration is not enabled here; enable() later picks
							// REGISTERED from mPublic.
							if (mDesiredRegState == RegistrationState.ENABLED) {
								mDesiredRegState = RegistrationState.REGISTERED;
							}
						} else {
							// this causes the desired to be enabled, unregistering us
							if (mDesiredRegState == RegistrationState.REGISTERED) {
								mDesiredRegState = RegistrationState.ENABLED;
							}
							// require at most the enabled state, forcing the unregistration
							if (mRequiredRegState.ordinal() > RegistrationState.ENABLED.ordinal()) {
								// Lowering the required state makes the monitor step down even
								// though REGISTERED was reached earlier.
								mRequiredRegState = RegistrationState.ENABLED;
							}
						}
					}
				} finally {
					mLock.notifyAll();
				}
			}
		}

		/**
		 * Returns whether this instance should be published as a UPnP renderer.
		 */
		public boolean isPublic() {
			return mPublic;
		}

		/**
		 * Enables the renderer registration.
		 *
		 * @throws IllegalStateException
		 *     the renderer is already destroyed.
		 */
		public void enable() throws IllegalStateException {
			// The target depends on mPublic, so enable() after setPublic(true) registers.
			synchronized (mLock) {
				try {
					// don't set, illegal if destroyed
					checkDestroyed();
					// registered if public, otherwise just enabled...
					mDesiredRegState =
							(mPublic) ?
									RegistrationState.REGISTERED : RegistrationState.ENABLED;
				} catch (IllegalStateException e) {
					e.printStackTrace();
					throw e;
				} finally {
					mLock.notifyAll();
				}
			}
		}

		/**
		 * Disables the registration.
		 *
		 * @throws IllegalStateException
		 *     the renderer is already destroyed.
		 */
		public void disable() throws IllegalStateException {
			// Lowering the required state too makes the monitor step down at once. This deletes
			// the native renderer.
			synchronized (mLock) {
				try {
					// don't set, illegal if destroyed
					checkDestroyed();
					// set disabled
					mDesiredRegState = RegistrationState.DISABLED;
					// set required disabled
					if (mRequiredRegState.ordinal() > RegistrationState.DISABLED.ordinal()) {
						mRequiredRegState = RegistrationState.DISABLED;
					}
				} finally {
					mLock.notifyAll();
				}
			}
		}

		/**
		 * Throws an {@link IllegalStateException} if this instance
		 * is already destroyed. This method should only be called under a locked condition.
		 */
		private void checkDestroyed() throws IllegalStateException {
			if (isDestroyed()) {
				throw new IllegalStateException("destroyed");
			}
		}

		/**
		 * Returns whether this is already destroyed.
		 */
		public boolean isDestroyed() {
			// This reflects the request, not the monitor's progress.
			return (mDesiredRegState == RegistrationState.DESTROYED);
		}

		/**
		 * Returns whether this is enabled.
		 */
		public boolean isEnabled() {
			// This reflects the desired state; the actual state may still be on its way.
			return mDesiredRegState.ordinal() >= RegistrationState.ENABLED.ordinal();
		}

		/**
		 * Lowers the required registration state, to disabled or at most enabled,
		 * so the monitor goes back up to the desired state.
		 */
		private void restart(boolean beginDisabled) throws IllegalStateException {
			synchronized (mLock) {
				try {
					// don't set, illegal if destroyed
					checkDestroyed();
					// restart by setting the minimum registration state
					if (beginDisabled) {
						// Starting from DISABLED forces the native renderer to be rebuilt;
						// otherwise registration is only redone.
						mRequiredRegState = RegistrationState.DISABLED;
					} else if (mRequiredRegState.ordinal() > RegistrationState.ENABLED.ordinal()) {
						mRequiredRegState = RegistrationState.ENABLED;
					}
				} finally {
					mLock.notifyAll();
				}
			}
		}

		public LocalRenderer getRenderer() {
			return mRenderer;
		}

		/**
		 * The name of this renderer that is seen from UPnP controllers.
		 */
		public String getFriendlyName() {
			return mFriendlyName;
		}

		public void setFriendlyName(String value) {
			// A value equal to the current one becomes null and changes nothing. Otherwise a null
			// input is stored as "". Only a real change restarts.
			value = TextUtils.areEqual(mFriendlyName, value) ? null: TextUtils.toEmptyIfNull(value);
			if (value != null) {
				mFriendlyName = value;
				// These fields are only read through getDeviceInfo, so dropping to ENABLED and
				// registering again is enough.
				restart(false);
			}
		}

		/** disable volume control */
		public void disableVolumeControl() {
			// This takes effect when the next native renderer is created on the DISABLED to
			// ENABLED step; a running one keeps its setting.
			mHasVolumeConltol = false;
		}

		/**
		 * The local device state
		 */

		public boolean getIsLocalDevice() {
			return Boolean.parseBoolean(mIsLocalDevice);
		}

		public void setIsLocalDevice(boolean isLocalcontent) {

			// The value is stored as the string "true" or "false" because it is sent as text in
			// getDeviceInfo.
			if (isLocalcontent == Boolean.parseBoolean(mIsLocalDevice)) {
				return;
			}

			mIsLocalDevice = String.valueOf(isLocalcontent);
			restart(false);
		}

		/**
		 * The name of the manufacturer for this renderer that is seen from UPnP controllers.
		 */
		public String getManufacturer() {
			return mManufacturer;
		}

		public void setManufacturer(String value) {
			value = TextUtils.areEqual(mManufacturer, value) ? null: TextUtils.toEmptyIfNull(value);
			if (value != null) {
				mManufacturer = value;
				restart(false);
			}
		}

		/**
		 * The name of this device model that is seen from UPnP controllers.
		 */
		public String getModelName() {
			return mModelName;
		}

		public void setModelName(String value) {
			value = TextUtils.areEqual(mModelName, value) ? null : TextUtils.toEmptyIfNull(value);
			if (value != null) {
				mModelName = value;
				// The model name is a NativeRenderer constructor argument, so the state must drop
				// to DISABLED to recreate it.
				restart(true);
			}
		}

		/**
		 * The Unique Device Number for this UPnP renderer that is seen from UPnP controllers.
		 */
		public String getUdn() {
			return mUdn;
		}

		public void setUdn(String value) {
			// ensure the "uuid:" prefix
			if (value != null) {
				if (!value.startsWith("uuid:")) {
					value = "uuid:" + value;
				}
				// if the udn is "uuid:" then set to null
				value = (value.equals("uuid:")) ? null : value;
			}
			if (!TextUtils.areEqual(mUdn, value)) {
				mUdn = value;
				// The UDN is a NativeRenderer constructor argument, so the state must drop to
				// DISABLED to recreate it.
				restart(true);
			}
		}

		/**
		 * The model number of this renderer that is seen from UPnP controllers.
		 */
		public String getModelNumber() {
			return mModelNumber;
		}

		public void setModelNumber(String value) {
			value = TextUtils.areEqual(mModelNumber, value) ? null : TextUtils.toEmptyIfNull(value);
			if (value != null) {
				mModelNumber = value;
				restart(false);
			}
		}

		/**
		 * The description of this renderer that is seen from UPnP controllers.
		 */
		public String getModelDescription() {
			return mModelDescription;
		}

		public void setModelDescription(String value) {
			value = TextUtils.areEqual(mModelDescription, value) ? null : TextUtils.toEmptyIfNull(value);
			if (value != null) {
				mModelDescription = value;
				restart(false);
			}
		}

		/**
		 * The list of icons for this registration, to be used with the renderer.
		 * <p>
		 * This list is mutable.
		 */
		public List<IconInfo> icons() {
			return mIcons;
		}

		/** the state of the renderer registration. */
		private static enum RegistrationState {

			/**
			 * The order matters: the monitor moves by ordinal, one step at a time.
			 */
			DESTROYED, DISABLED, ENABLED, REGISTERED;
		}

		/** the native renderer, forwarding its calls to the local renderer and its state changes as events */
		private class NativeRenderer extends LDMR2 implements LocalRendererListener {

			private static final String TAG = "NativeRenderer";

			// playing state
			private int mPlayState = RendererStatus.STOPPED.getCode();

			// indicates if the renderer has volume control
			boolean mHasVolumeControl = true;

			/** Creates the native renderer with the model name and UDN of the registration. */
			NativeRenderer() {
				// The model name and UDN are fixed when the native renderer is built. Changing
				// either one therefore needs restart(true), which takes the state down to DISABLED
				// and builds a new native renderer.
				super(mModelName, mUdn);
			}

			@Override
			public String getDeviceInfo() {
				// Empty values fall back to defaults. The friendly name falls back to the model
				// name first, and the description falls back to the resolved model name.
				String friendlyName =
						(!TextUtils.isEmpty(mFriendlyName)) ?
								mFriendlyName :
								(!TextUtils.isEmpty(mModelName)) ? mModelName : DEFAULT_FRIENDLY_NAME
						// end ternary
						;
				String modelName =
						(!TextUtils.isEmpty(mModelName)) ?
								mModelName : DEFAULT_MODEL_NAME
						// end ternary
						;
				String modelDesc =
						(!TextUtils.isEmpty(mModelDescription)) ?
								mModelDescription : modelName
						// end ternary
						;
				String modelNumber =
						(!TextUtils.isEmpty(mModelNumber)) ?
								mModelNumber : DEFAULT_MODEL_NUMBER
						// end ternary
						;
				String manufacturer =
						(!TextUtils.isEmpty(mManufacturer)) ?
								mManufacturer : DEFAULT_MANUFACTURER
						// end ternary
						;
				StringBuilder buf = new StringBuilder();
				append(buf, "friendlyName", friendlyName);
				append(buf, "manufacturer", manufacturer);
				append(buf, "modelName", modelName);
				append(buf, "modelNumber", modelNumber);
				append(buf, "modelDescription", modelDesc);
				append(buf, "dlnaVersion", DLNA_VERSION);
				append(buf, "upnpVersion", UPNP_VERSION);
				// The UDN element is left out when there is none.
				if (!TextUtils.isEmpty(mUdn)) {
					append(buf, "UDN", mUdn);
				}
				append(buf, "isLocalDevice", mIsLocalDevice);
				if (Log.isLoggable(TAG, LogLevel.VERBOSE)) {
					Log.v(TAG, "getDeviceInfo : " + buf.toString() );
				}
				return buf.toString();
			}

			/** appends <tag>value</tag> to the specified buf */
			private void append(StringBuilder buf, String tag, String value) {
				buf.append('<');
				buf.append(tag);
				buf.append('>');
				buf.append(value);
				buf.append("</");
				buf.append(tag);
				buf.append('>');
			}

			/**
			 * Returns the I-th icon image data read from a local file, or null if the icon
			 * is loaded from its URL or cannot be read.
			 *
			 * @param      index
			 *               the icon index, from 0 to the icon list size - 1.
			 * @param      length
			 *               unused.
			 * @return     image data or null
			 **/
			@Override
			public byte[] getIcon(int index, int length) {
				// Only a non-empty, non-http(s) URL is read as a file path. Null is returned for
				// http(s) icons and when the file cannot be opened or read.
				IconInfo icon = mIcons.get(index);
				if (TextUtils.isEmpty(icon.url)
						|| icon.url.startsWith("http://")
						|| icon.url.startsWith("https://")
						) {
					// file is empty or is http -- use HTTP to load the icon
					return null;
				}
				// load from the file system directly ...
				byte[] data = null;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					FileInputStream fis = new FileInputStream(new File(icon.url));
					byte[] buffer = new byte[1024];
					int bytesRead = 0;
					// An empty file gives an empty array, not null.
					while ((bytesRead = fis.read(buffer)) > 0) {
						baos.write(buffer, 0, bytesRead);
					}
					data = baos.toByteArray();
					fis.close();
				} catch (FileNotFoundException e) {
					Log.e(TAG, "RendererProxy icon path invalid.");
				} catch (IOException e) {
					Log.e(TAG, "Unable to read RendererProxy icon file.");
				}
				return data;
			}

			@Override
			public int getIconCount() {
				return mIcons.size();
			}

			/**
			 * Returns the I-th icon image width, in pixels.
			 *
			 * @param      index
			 *               the icon index, from 0 to the icon list size - 1.
			 * @return     image width, in pixels
			 **/
			@Override
			public int getIconWidth(int index) {
				return mIcons.get(index).width;
			}

			/**
			 * Returns the I-th icon image height, in pixels.
			 *
			 * @param      index
			 *               the icon index, from 0 to the icon list size - 1.
			 * @return     image height, in pixels
			 **/
			@Override
			public int getIconHeight(int index) {
				return mIcons.get(index).height;
			}

			/**
			 * Returns the I-th icon image MIME type.
			 *
			 * @param      index
			 *               the icon index, from 0 to the icon list size - 1.
			 * @return     image mime type
			 **/
			@Override
			public String getIconMimeType(int index) {
				return mIcons.get(index).mimeType;
			}

			/**
			 * Returns the I-th icon URL for HTTP access, or an empty string to retrieve the icon
			 * data using {@link #getIcon getIcon}.
			 *
			 * @param      index
			 *               the icon index, from 0 to the icon list size - 1.
			 * @return     the http or https URL of the icon, or empty.
			 **/
			@Override
			public String getIconUrl(int index) {
				IconInfo icon = mIcons.get(index);
				// An empty string tells the native side to fetch the data through getIcon.
				if (!icon.url.startsWith("http://") && !icon.url.startsWith("https://")) {
					// to be handled with getIcon
					return "";
				}
				// handled by twonky
				return icon.url;
			}

			/**
			 * Returns true if the renderer supports volume control.
			 * By default this method returns true.
			 *
			 * @return IsVolumeControlSupported boolean value
			 */
			@Override
			public boolean hasVolumeControl() {
				return mHasVolumeControl;
			}

			/** disable volume control */
			public void disableVolumeControl() {
				mHasVolumeControl = false;
			}

			/**
			 * Returns the audio mute state.
			 *
			 * @return the audio mute state, true or false.
			 */
			@Override
			public boolean getMute() {
				return mRenderer.getState().isMuted();
			}

			/**
			 * Returns play information of the next item to be played, as a 2 elements array:
			 * [0] URI for the next item, [1] metadata for the next item.
			 *
			 * @return     play information of the next item, or empty strings if there is no next item.
			 */
			@Override
			public String[] getNextPlayinfo() {
				return toPlayinfo(mRenderer.getState().getNextItem());
			}

			/**
			 * Returns play information of the current item, as a 2 elements array:
			 * [0] URI for the current item, [1] metadata for the current item.
			 *
			 * @return     play information of the current item, or empty strings if there is no current item.
			 */
			@Override
			public String[] getPlayinfo() {
				return toPlayinfo(mRenderer.getState().getCurrentItem());
			}

			/** converts from media resource item into a 2 element array */
			private String[] toPlayinfo(MediaResource mediaResource) {
				// Both elements are always non-null for a null item. Metadata is empty for an
				// unknown media type.
				String[] playInfo = new String[2];
				// url
				playInfo[0] = ((mediaResource == null)) ? "" : mediaResource.getUrl();
				// metadata
				playInfo[1] =
						(
								(mediaResource == null) || (mediaResource.getMediaType() == MediaType.UNKNOWN)
						) ?
								"" : mediaResource.getMediaObjectMetadata().toXML()
				// end ternary
				;

				return playInfo;
			}

			/**
			 * Returns a property value. The current transport actions are built from the
			 * available actions, other properties are read from the renderer properties.
			 *
			 * @param      key
			 *               element key name
			 * @param  size
			 *               property size
			 * @return     property value
			 */
			@Override
			public String getProperty(String key, int size) {
				// This reads the mutable state, so it includes action changes that have not yet
				// been published through stateChanged().
				if (key.equals("DmrPropCurrentTransportActions")) {
					Set<RendererAction> currentRendererActions = mRenderer.mutableState().getAvailableActions();
					int setSize = currentRendererActions.size();
					int i = 0;
					StringBuilder currentRenderActionsBuilder = new StringBuilder();
					for (RendererAction rendererActionIterator : currentRendererActions) {
						currentRenderActionsBuilder.append(rendererActionIterator.getActionName());
						if (++i < setSize) {
							currentRenderActionsBuilder.append(",");
						}
					}

					return currentRenderActionsBuilder.toString();
				}
				return mRenderer.properties().getValue(key, size);
			}

			/**
			 * Returns the DLNA string representing what protocols we can play.
			 *
			 * @return protocol info string
			 * @see #protocols()
			 */
			@Override
			public String getProtocolInfo() {
				return mRenderer.getProtocolsString();
			}

			/**
			 * Returns the code of the current play state.
			 *
			 * @return     play state
			 */
			@Override
			public int getPlayState() {
				return mRenderer.getState().getStatus().getCode();
			}

			/**
			 * Returns the playing position from start, in milliseconds.
			 *
			 * @return     time position, in milliseconds.
			 */
			@Override
			public long getPositionMs() {
				return mRenderer.getPositionMillis();
			}

			/**
			 * Returns the playing position from start, in bytes.
			 *
			 * @return     byte position, in bytes.
			 */
			@Override
			public long getPositionBytes() {
				return mRenderer.getPositionBytes();
			}

			/**
			 * Returns the total playback time in milliseconds.
			 */
			@Override
			public long getDurationMs() {
				return mRenderer.getState().getDuration();
			}

			/**
			 * Returns the total content length in bytes.
			 */
			@Override
			public long getContentLength() {
				return mRenderer.getState().getContentLength();
			}

			/**
			 * Returns the parental rating.
			 *
			 * @return     parental rating.
			 */
			@Override
			public int getParentalRating() {
				return mRenderer.getState().getParentalRating();
			}

			/**
			 * Returns the audio volume, in decibel dB * 256.
			 *
			 * @return     audio volume, in decibel.
			 */
			@Override
			public int getVolumeDb() {
				return toDb(mRenderer.getState().getVolume());
			}

			/**
			 * Returns the minimum audio volume, in decibel dB * 256.
			 *
			 * @return     minimum volume
			 */
			@Override
			public int getMinVolumeDb() {
				return MIN_VOLUME_DB;
			}

			/**
			 * Returns the maximum audio volume, in decibel dB * 256.
			 *
			 * @return     maximum volume
			 */
			@Override
			public int getMaxVolumeDb() {
				return MAX_VOLUME_DB;
			}

			/**
			 * Returns the audio volume, in percent.
			 *
			 * @return     audio volume, in percents.
			 */
			@Override
			public int getVolumePercent() {
				return mRenderer.getState().getVolume();
			}

			/**
			 * Sends data to the renderer using IOCTLs.
			 *
			 * @param data
			 *                The data.
			 * @return the renderer's answer, or null.
			 */
			@Override
			public String ioctl(String data) {
				return mRenderer.ioctl(data);
			}

			/**
			 * Changes play state to playing.
			 */
			@Override
			public int play() {
				return mRenderer.play().getResultCode();
			}

			/**
			 * Changes play state to playing with seek from time or byte position, in milliseconds
			 * and bytes, respectively.
			 *
			 * @param	timePosition
			 *				time position, in milliseconds.
			 * @param	bytePosition
			 *				byte position, in bytes.
			 * @return	0 for success, or an UPnP error code.
			 */
			@Override
			public int playFromPosition(long timePosition, long bytePosition) {
				// Two zeros mean a plain play. The time position is tried first, and the byte
				// position only if the time position was not positive or was not implemented. For
				// example, (5000, 0) without time support returns NOT_IMPLEMENTED.
				if ((timePosition == 0) && (bytePosition == 0)) {
					return mRenderer.play().getResultCode();
				} else {
					MediaControlResult result;
					if (timePosition > 0) {
						result = mRenderer.playFromTimePosition(timePosition);
						if (result != MediaControlResult.NOT_IMPLEMENTED) {
							return result.getResultCode();
						}
					}
					if (bytePosition > 0) {
						result =  mRenderer.playFromBytePosition(bytePosition);
						if (result != MediaControlResult.NOT_IMPLEMENTED) {
							return result.getResultCode();
						}
					}
					return MediaControlResult.NOT_IMPLEMENTED.getResultCode();
				}
			}

			/**
			 * Seeks the media to the byte position.
			 *
			 * @param      bytes
			 *               byte position, in bytes.
			 * @return     0 for success, or an UPnP error code.
			 */
			@Override
			public int seekBytes(long bytes) {
				return mRenderer.seekBytes(bytes).getResultCode();
			}

			/**
			 * Seeks the media to the time position, in milliseconds.
			 *
			 * @param      ms
			 *               time position, in milliseconds.
			 * @return     0 for success, or an UPnP error code.
			 */
			@Override
			public int seekTime(long ms) {
				return mRenderer.seekMillis(ms).getResultCode();
			}

			/**
			 * Sets the mute state of the renderer.
			 *
			 * @param      mute
			 *               set to true for audio mute, or false for unmute.
			 * @return     0 for success, or an UPnP error code.
			 */
			@Override
			public int setMute(boolean mute) {
				return mRenderer.setMuted(mute).getResultCode();
			}

			/**
			 * Sets the next item to be played from its URL and UTF-8 encoded metadata.
			 * An invalid item is passed on as null.
			 */
			@Override
			public int setNextPlayinfo(String url, byte[] playinfo) {
				String metadata = null;
				// Null play info passes null metadata on. A bad item is forwarded as null so that
				// the renderer clears its next item.
				if (playinfo != null) {
					try {
						metadata = new String(playinfo, "UTF-8");
					} catch (UnsupportedEncodingException uee) {
						Log.w(TAG, "setNextPlayinfo() UnsupportedEncodingException " + uee);
					}
				}

				MediaResource mediaItem = null;
				try {
					mediaItem = MediaResource.newMediaItem(url, metadata);
				} catch (IllegalArgumentException iae) {
					// invalid item, pass on null
				}

				return mRenderer.setNextMediaItem(mediaItem).getResultCode();
			}

			/**
			 * Sets play state to pause or not pause playing.
			 *
			 * @param	pause
			 *				pause status, set to true to pause playing, or false to continue
			 *				playing.
			 * @return	0 for success, or an UPnP error code.
			 */
			@Override
			public int setPause(boolean pause) {
				return mRenderer.setPaused(pause).getResultCode();
			}

			/**
			 * Sets the current item from its URL and UTF-8 encoded metadata.
			 * If the item cannot be created, null is passed on.
			 *
			 * @param url
			 *                the URL of the item.
			 * @param playinfo
			 *                the metadata of the item.
			 * @return 0 for success, or an UPnP error code.
			 */
			@Override
			public int setPlayinfo(String url, byte[] playinfo) {
				MediaResource mediaItem = null;
				try {
					// Any failure, including null play info, forwards a null current item.
					mediaItem = MediaResource.newMediaItem(url, new String(playinfo, "UTF-8"));
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
				return mRenderer.setCurrentMediaItem(mediaItem).getResultCode();
			}

			/**
			 * Sets a media playback property.
			 *
			 * @param key
			 *               name of the property
			 * @param size
			 *               size of the property
			 * @param value
			 *               property text
			 * @return 0 for success, or an UPnP error code.
			 **/
			@Override
			public int setProperty(String key, int size, String value) {
				return mRenderer.setProperty(key, size, value).getResultCode();
			}

			/**
			 * Sets the audio volume, in decibel dB * 256, within the minimum and maximum volume.
			 *
			 * @param volumeDb
			 *               audio volume, in decibel.
			 * @return     0 for success, or an UPnP error code.
			 */
			@Override
			public int setVolumeDb(int volumeDb) {
				// The valid range is [-10240, 0], from toDb(0) to toDb(100). Values outside it are
				// rejected instead of clipped.
				if ((MAX_VOLUME_DB >= volumeDb) && (volumeDb >= MIN_VOLUME_DB)) {
					return mRenderer.setVolume(toPercent(volumeDb)).getResultCode();
				}
				return MediaControlResult.INVALID_ARGS_RESPONSE.getResultCode();
			}

			/**
			 * Sets the audio volume, in percent.
			 *
			 * @param volumePercent
			 *               audio volume, in percents.
			 * @return     0 for success, or an UPnP error code.
			 */
			@Override
			public int setVolumePercent(int volumePercent) {
				if ((100 >= volumePercent) && (volumePercent >= 0)) {
					return mRenderer.setVolume(volumePercent).getResultCode();
				} else {
					return MediaControlResult.INVALID_ARGS_RESPONSE.getResultCode();
				}
			}

			/**
			 * Disables the renderer.
			 *
			 * @return     0 for success, or an UPnP error code.
			 **/
			@Override
			public int shutdown() {
				try {
					// The check and disable are not atomic, so a destroy in between is absorbed.
					// The native renderer is deleted later by the monitor thread, not within this
					// call.
					if (!Registration.this.isDestroyed()) {
						disable();
					}
				}
				catch(IllegalStateException ise) {}
				return MediaControlResult.SUCCESS.getResultCode();
			}

			/** SkipToNext method. **/
			@Override
			public int skipToNext() {
				return mRenderer.skipToNext().getResultCode();
			}

			/** SkipToPrev method. **/
			@Override
			public int skipToPrev() {
				return mRenderer.skipToPrev().getResultCode();
			}

			/** stops playback */
			@Override
			public int stop() {
				return mRenderer.stop().getResultCode();
			}

			@Override
			public void onStateChanged(LocalRenderer renderer, LocalRendererState oldState, LocalRendererState newState) {
				// The per-field callbacks for the same change run after this one, so their events
				// carry the new play state.
				mPlayState = newState.getStatus().getCode();
			}

			@Override
			public void onStatusChanged(LocalRenderer renderer, RendererStatus oldStatus, RendererStatus newStatus) {
				eventState(mPlayState);
			}

			@Override
			public void onErrorStateChanged(LocalRenderer renderer, RendererErrorStatus errorStatus) {
				String errorStatusString = errorStatus.getStringCode();
				eventStatus(mPlayState, errorStatusString);
			}

			@Override
			public void onCurrentItemChanged(LocalRenderer renderer, MediaResource oldResource, MediaResource newResource) {
				String url = "";
				String metaData = "";
				if (newResource != null) {
					url = TextUtils.toEmptyIfNull(newResource.getUrl());
					// A non-null resource is expected to have metadata.
					metaData = newResource.getMediaObjectMetadata().toString();
				}
				eventPlayinfo(mPlayState, url, metaData);
			}

			@Override
			public void onNextItemChanged(LocalRenderer renderer, MediaResource oldResource, MediaResource newResource) {
				String url = "";
				String metaData = "";
				if (newResource != null) {
					url = TextUtils.toEmptyIfNull(newResource.getUrl());
					metaData = newResource.getMediaObjectMetadata().toString();
				}
				eventNextPlayinfo(mPlayState, url, metaData);
			}

			@Override
			public void onAvailableActionsChanged(LocalRenderer renderer, Set<RendererAction> oldActions, Set<RendererAction> newActions) {
				eventAvailableActionsBitfield(mPlayState, RendererAction.toBits(newActions));
			}

			@Override
			public void onBufferingChanged(LocalRenderer renderer, int oldPercent, int newPercent) {
				// no-op
			}

			@Override
			public void onDurationChanged(LocalRenderer renderer, long oldMS, long newMS) {
				eventDuration(mPlayState,newMS);
			}

			@Override
			public void onContentLengthChanged(LocalRenderer renderer, long oldLength, long newLength) {
				// no-op
			}

			@Override
			public void onParentalRatingChanged(LocalRenderer renderer, int oldRating, int newRating) {
				eventParentalRating(mPlayState, newRating);
			}

			@Override
			public void onVolumeChanged(LocalRenderer renderer, int oldPercent, int newPercent) {
				// The native side receives the volume in both percent and dB*256.
				eventVolume(mPlayState, newPercent, toDb(newPercent) );
			}

			@Override
			public void onMuteChanged(LocalRenderer renderer, boolean oldMute, boolean newMute) {
				eventMute(mPlayState, newMute);
			}

			@Override
			public void onContrastChanged(LocalRenderer renderer, int oldContrast, int newContrast) {
				eventContrast(mPlayState, newContrast);
			}

			@Override
			public void onBrightnessChanged(LocalRenderer renderer, int oldBrightness, int newBrightness) {
				eventBrightness(mPlayState, newBrightness);
			}

			@Override
			public void onLoudnessChanged(LocalRenderer renderer, boolean oldLoudness, boolean newLoudness) {
				eventLoudness(mPlayState, newLoudness);
			}

			@Override
			public void onSizeChanged(LocalRenderer renderer, int oldWidth, int newWidth, int oldHeight, int newHeight) {
				// no-op
			}
		}

	} // end Registration

	/**
	 * A {@link StateManager} for renderer listeners.
	 */
	static class LocalRendererStateManager
			extends AbstractStateManager<LocalRendererState, LocalRendererListener> {

		/** the renderer (parent of listener) */
		private final LocalRenderer mRenderer;

		/**
		 * Creates a state manager for the given renderer.
		 */
		public LocalRendererStateManager(
				LocalRenderer renderer,
				AbstractStateManager.NotificationScheme notificationScheme,
				LocalRendererState state
		) {
			super(notificationScheme, state);
			mRenderer = renderer;
		}

		/**
		 * Nothing is sent if the two states are the same object or equal, or if the new state is
		 * null. A null old state is treated as NullState, so every differing field is reported.
		 */
		@Override
		protected void notifyStateChanged(LocalRendererListener listener, LocalRendererState oldState, LocalRendererState newState) {

			// defaults null oldState to a LocalRendererState.NullState
			if (oldState == newState) {
				return;
			}
			if (newState == null) {
				return;
			}

			if (oldState == null) {
				oldState = LocalRendererState.NullState;
			}

			// nothing to notify if the states are equal
			if (oldState.equals(newState)) {
				return;
			}

			// onStateChanged runs before every per-field callback. NativeRenderer relies on this
			// to update mPlayState before the events that carry it.
			listener.onStateChanged(mRenderer, oldState, newState);

			// ***************
			// Status
			// ***************
			if (oldState.status != newState.status) {
				Log.v(TAG, "notifyStateChanged status: " + oldState.getStatus() + " -> " + newState.getStatus());
				listener.onStatusChanged(mRenderer, oldState.status, newState.status);
			}

			// ***************
			// Error
			// ***************
			if (oldState.error != newState.error) {
				// This fires only when the error flag flips. A new error code while the flag stays
				// set raises no event.
				Log.v(TAG, "notifyStateChanged error: " + oldState.getErrorStatus() + " -> " + newState.getErrorStatus() );
				listener.onErrorStateChanged(mRenderer, newState.getErrorStatus());
			}

			// ***************
			// MediaResource / Next
			// ***************
			if (!ObjectUtils.equal(oldState.mCurrentItem, newState.mCurrentItem)) {
				Log.v(TAG, "notifyStateChanged current item: " + oldState.mCurrentItem + " -> " + newState.mCurrentItem);
				listener.onCurrentItemChanged(mRenderer, oldState.mCurrentItem, newState.mCurrentItem);
			}
			if (!ObjectUtils.equal(oldState.mNextItem, newState.mNextItem)) {
				Log.v(TAG, "notifyStateChanged next item: " + oldState.mNextItem + " -> " + newState.mNextItem);
				listener.onNextItemChanged(mRenderer, oldState.mNextItem, newState.mNextItem);
			}

			// ***************
			// Actions
			// ***************
			if (!ObjectUtils.equal(oldState.availableActionsEnumSet, newState.availableActionsEnumSet)) {
				Log.v(TAG, "notifyStateChanged available actions");
				// Listeners receive the read-only views, not the sets that were compared.
				listener.onAvailableActionsChanged(mRenderer, oldState.readOnlyAvailableActions, newState.readOnlyAvailableActions);
			}

			// ***************
			// Durations
			// ***************
			if (oldState.duration != newState.duration) {
				Log.v(TAG, "notifyStateChanged duration: " + oldState.duration + " -> " + newState.duration);
				listener.onDurationChanged(mRenderer, oldState.duration, newState.duration);
			}
			if (oldState.contentLength != newState.contentLength) {
				Log.v(TAG, "notifyStateChanged content length: " + oldState.contentLength + " -> " + newState.contentLength);
				listener.onContentLengthChanged(mRenderer, oldState.contentLength, newState.contentLength);
			}

			// ***************
			// Parental rating
			// ***************
			if (oldState.parentalRating != newState.parentalRating) {
				Log.v(TAG, "notifyStateChanged parental rating: " + oldState.parentalRating + " -> " + newState.parentalRating);
				listener.onParentalRatingChanged(mRenderer, oldState.parentalRating, newState.parentalRating);
			}

			// ***************
			// Volume / mute / brightness / contrast / loudness
			// ***************
			if (oldState.volume != newState.volume) {
				Log.v(TAG, "notifyStateChanged volume: " + oldState.volume + " -> " + newState.volume);
				listener.onVolumeChanged(mRenderer, oldState.volume, newState.volume);
			}
			if (oldState.muted != newState.muted) {
				Log.v(TAG, "notifyStateChanged muted: " + oldState.muted + " -> " + newState.muted);
				listener.onMuteChanged(mRenderer, oldState.muted, newState.muted);
			}
			if (oldState.contrast != newState.contrast) {
				Log.v(TAG, "notifyStateChanged contrast: " + oldState.contrast + " -> " + newState.contrast);
				listener.onContrastChanged(mRenderer, oldState.contrast, newState.contrast);
			}
			if (oldState.brightness != newState.brightness) {
				Log.v(TAG, "notifyStateChanged brightness: " + oldState.brightness + " -> " + newState.brightness);
				listener.onBrightnessChanged(mRenderer, oldState.brightness, newState.brightness);
			}
			if (oldState.loudness != newState.loudness) {
				Log.v(TAG, "notifyStateChanged loudness: " + oldState.loudness + " -> " + newState.loudness);
				listener.onLoudnessChanged(mRenderer, oldState.loudness, newState.loudness);
			}

			// ***********
			// Buffering / size
			// ***********
			if (oldState.bufferpercent != newState.bufferpercent) {
				// Only every 20% step is logged, but every change is reported.
				if ((newState.bufferpercent % 20) == 0) {
					Log.v(TAG, "notifyStateChanged bufferpercent: " + oldState.bufferpercent + " -> " + newState.bufferpercent);
				}
				listener.onBufferingChanged(mRenderer, oldState.bufferpercent, newState.bufferpercent);
			}
			// A change in width or height raises one combined callback.
			if ((oldState.mHeight != newState.mHeight) || (oldState.mWidth != newState.mWidth)) {
				Log.v(TAG, "notifyStateChanged height: " + oldState.mHeight + " -> " + newState.mHeight);
				Log.v(TAG, "notifyStateChanged width: " + oldState.mWidth + " -> " + newState.mWidth);
				listener.onSizeChanged(mRenderer, oldState.mWidth, newState.mWidth, oldState.mHeight, newState.mHeight);
			}
		}

		/**
		 * This replays the current state against NullState, so a new listener receives a callback
		 * for every field that differs from the null state.
		 */
		@Override
		protected void onListenerAdded(LocalRendererListener listener, LocalRendererState state) {
			// force state initialization
			notifyStateChanged(listener, LocalRendererState.NullState, state);
		}
	} // end inner class StateManager
}
