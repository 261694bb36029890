/*
 * Holds a snapshot of a renderer's playback, audio, picture, size and media item values, exposed
 * through getters over package-private fields that other code in this package fills in.
 * getImmutableState returns an instance unchanged when its class is exactly LocalRendererState,
 * and otherwise copies it through the private constructor into a plain instance. That plain class
 * is what the code treats as immutable, so a plain copy may share its action set with its source,
 * while a copy of a subclass gets its own set. hashCode is computed once and cached, and equals
 * uses it to reject unequal objects quickly before comparing fields one by one.
 */
package com.pv.twonky.localrenderer;

import com.pv.twonky.mediacontrol.RendererAction;
import com.pv.twonky.mediacontrol.RendererErrorStatus;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.twonky.metadata.MediaResource;
import com.pv.util.ObjectUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * A State Object which represents a state of the renderer in a given time
 */
public class LocalRendererState implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Built through the no-argument constructor, so it carries only defaults: STOPPED, OK, zero
     * numbers, false flags, null items and an empty action set.
     */
    static final LocalRendererState NullState = new LocalRendererState();

    RendererStatus status = RendererStatus.STOPPED;
    RendererErrorStatus mErrorStatus = RendererErrorStatus.OK;
    boolean error;
    long duration;
    long contentLength;
    int parentalRating;
    int volume;
    boolean muted;
    int contrast;
    int brightness;
    int bufferpercent;
    boolean loudness;
    MediaResource mCurrentItem;
    MediaResource mNextItem;
    /**
     * Zero means "not yet computed". Because the field is transient, it reads zero after
     * deserialization, so the hash is computed again. The copy constructor copies the cached value
     * along with the fields.
     */
    transient int mHashCode;
    int mWidth;
    int mHeight;

    EnumSet<RendererAction> availableActionsEnumSet;
    /**
     * Unmodifiable view over availableActionsEnumSet, so anything added to the EnumSet is also
     * seen through getAvailableActions.
     */
    Set<RendererAction> readOnlyAvailableActions;

    /**
     * Creates a new immutable copy of an existing state object
     */
    private LocalRendererState(LocalRendererState copy) {
        // With a null source all fields keep their declared defaults.
        if (copy != null) {
            this.status = copy.status;
            this.error = copy.error;
            this.duration = copy.duration;
            this.contentLength = copy.contentLength;
            this.parentalRating = copy.parentalRating;
            this.volume = copy.volume;
            this.muted = copy.muted;
            this.contrast = copy.contrast;
            this.brightness = copy.brightness;
            this.bufferpercent = copy.bufferpercent;
            this.loudness = copy.loudness;
            this.mCurrentItem = copy.mCurrentItem;
            this.mNextItem = copy.mNextItem;
            this.mHashCode = copy.mHashCode;
            this.mErrorStatus = copy.mErrorStatus;
            this.mWidth = copy.mWidth;
            this.mHeight = copy.mHeight;
        }

        // When the source is null or a subclass, the copy gets a fresh EnumSet so later changes to
        // the source's set cannot reach it. A source whose class is exactly LocalRendererState is
        // taken as already immutable, so its set and read-only view are shared instead of copied.
        if ((copy == null) || (copy.getClass() != LocalRendererState.class)) {
            this.availableActionsEnumSet = EnumSet.noneOf(RendererAction.class);
            if (copy != null) {
                this.availableActionsEnumSet.addAll(copy.availableActionsEnumSet);
            }
            readOnlyAvailableActions = Collections.unmodifiableSet(availableActionsEnumSet);
        } else {
            this.availableActionsEnumSet = copy.availableActionsEnumSet;
            readOnlyAvailableActions = copy.readOnlyAvailableActions;
        }
    }
    
    /**
     * Creates an immutable copy of an existing state object
     * @param copy
     *            The original object to copy
     * @return A new copy of the object, or the object itself if it's already immutable
     */
    static LocalRendererState getImmutableState(LocalRendererState copy) {
        // The argument must not be null, because getClass on null throws a NullPointerException. A
        // subclass instance gives a new plain copy, while a plain instance is returned as is.
        return (copy.getClass() == LocalRendererState.class) ? copy : new LocalRendererState(copy);
    }

    LocalRendererState() {
        // Passing null makes the private constructor skip field copying and create an empty action
        // set.
        this(null);
    }

    public RendererStatus getStatus() {
        return status;
    }

    public boolean hasError() {
        return error;
    }

    public long getDuration() {
        return duration;
    }

    public long getContentLength() {
        return contentLength;
    }

    public int getParentalRating() {
        return parentalRating;
    }

    public int getVolume() {
        return volume;
    }

    public boolean isMuted() {
        return muted;
    }

    public int getContrast() {
        return contrast;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getBufferPercent() {
        return bufferpercent;
    }

    public boolean isLoud() {
        return loudness;
    }

    public Set<RendererAction> getAvailableActions() {
        return readOnlyAvailableActions;
    }

    public MediaResource getCurrentItem() {
        return mCurrentItem;
    }

    public MediaResource getNextItem() {
        return mNextItem;
    }

    public RendererErrorStatus getErrorStatus() {
        return mErrorStatus;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public int hashCode() {
        // Computed lazily on first call and then reused; the guard at the end keeps a real result
        // of zero from forcing a recomputation on every call.
        if (mHashCode == 0) {
            // Seeds the hash with the action set's hash, so two states with different actions
            // usually hash apart.
            mHashCode = availableActionsEnumSet.hashCode();
            final int prime = 31;
            mHashCode = prime * mHashCode + brightness;
            // Folds the 64-bit value into 32 bits the same way Long.hashCode does, by XOR-ing the
            // high half onto the low half.
            mHashCode = prime * mHashCode + (int) (contentLength ^ (contentLength >>> 32));
            mHashCode = prime * mHashCode + contrast;
            mHashCode = prime * mHashCode + (int) (duration ^ (duration >>> 32));
            // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
            mHashCode = prime * mHashCode + (error ? 1231 : 1237);
            mHashCode = prime * mHashCode + (loudness ? 1231 : 1237);
            mHashCode = prime
                    * mHashCode
                    + ((mCurrentItem == null) ? 0 : mCurrentItem
                            .hashCode());
            mHashCode = prime
                    * mHashCode
                    + ((mNextItem == null) ? 0 : mNextItem
                            .hashCode());
            mHashCode = prime * mHashCode + (muted ? 1231 : 1237);
            mHashCode = prime * mHashCode + ((status == null) ? 0 : status.hashCode());
            mHashCode = prime * mHashCode + volume;
            mHashCode = prime * mHashCode + bufferpercent;
            mHashCode = prime * mHashCode + parentalRating;
            mHashCode = prime * mHashCode + mWidth;
            mHashCode = prime * mHashCode + mHeight;
            // Avoid zero hash codes so we don't calculate the hash code every
            // time
            if (mHashCode == 0) {
                mHashCode = -1;
            }
        }
        return mHashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof LocalRendererState)) {
            return false;
        }
        LocalRendererState other = (LocalRendererState) obj;

        // Quick rejection through the cached hash codes
        if (this.hashCode() != other.hashCode()) {
            return false;
        }

        // The status values are enum constants, so an identity comparison is enough here.
        if (status != other.status) {
            return false;
        }

        if (error != other.error) {
            return false;
        }

        if (duration != other.duration) {
            return false;
        }

        if (contentLength != other.contentLength) {
            return false;
        }

        if (parentalRating != other.parentalRating) {
            return false;
        }

        if (volume != other.volume) {
            return false;
        }

        if (muted != other.muted) {
            return false;
        }

        if (loudness != other.loudness) {
            return false;
        }

        if (brightness != other.brightness) {
            return false;
        }

        if (bufferpercent != other.bufferpercent) {
            return false;
        }

        if (contrast != other.contrast) {
            return false;
        }

        if (!ObjectUtils.equal(this.mCurrentItem, other.mCurrentItem)) {
            return false;
        }

        if (!ObjectUtils.equal(this.mNextItem, other.mNextItem)) {
            return false;
        }

        if (!availableActionsEnumSet.containsAll(other.availableActionsEnumSet)) {
            return false;
        }

        if (mErrorStatus != other.mErrorStatus) {
            return false;
        }

        if (mWidth != other.mWidth) {
            return false;
        }
        if (mHeight != other.mHeight) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Both the action set and its read-only view are printed, so the same actions show up
        // twice in the output.
        return "State [status=" + status + ", error=" + error + ", duration="
                + duration + ", contentLength=" + contentLength + ", rating=" + parentalRating + ", volume="
                + volume + ", muted=" + muted + ", contrast=" + contrast + ", brightness="
                + brightness + ", bufferpercent=" + bufferpercent + ", loudness=" + loudness
                + ", readOnlyAvailableActions=" + readOnlyAvailableActions
                + ", availableActionsEnumSet=" + availableActionsEnumSet
                + ", mCurrentItem=" + mCurrentItem + ", mNextItem=" + mNextItem 
                + ", width=" + mWidth + ", height=" + mHeight + "]";
    }

}
