package com.pv.twonky.sync.eventstream;

import com.pv.util.Log;
import com.pv.util.ObserverSet;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * @{link TemporalEventStream} encapsulate a stream of events and determine the current event based on time.
 * 
 * 
 * @param <T>
 *            the temporal event meta data type.
 * @see TemporalEvent
 */
public class TemporalEventStream<T> {

	private static final String TAG = "TemporalEventStream";

	private static final int WATCH_PRECISION = 200;

	/**
	 * Set of events sorted by staring time. Events that start together are ordered by end time and
	 * then by identity, so distinct events never compare equal and none is dropped.
	 */
	private final SortedSet<TemporalEvent<T>> events = new TreeSet<TemporalEvent<T>>(new Comparator<TemporalEvent<T>>() {
		@Override
		public int compare(TemporalEvent<T> event1, TemporalEvent<T> event2) {
			int result = TemporalEvent.START_TIME_COMPARATOR.compare(event1, event2);
			if (result == 0) {
				result = TemporalEvent.END_TIME_COMPARATOR.compare(event1, event2);
			}
			if (result == 0) {
				result = Integer.compare(System.identityHashCode(event1), System.identityHashCode(event2));
			}
			return result;
		}
	});

	/**
	 * Read only events.
	 */
	private final SortedSet<TemporalEvent<T>> readonlyEvents = Collections.unmodifiableSortedSet(events);

	/**
	 * Events currently in effect.
	 */
	private final List<TemporalEvent<T>> currentevents = new LinkedList<TemporalEvent<T>>();

	private boolean mIsWatching = false;

	/**
	 * All listeners registered to the event stream changes.
	 */
	private ObserverSet<TemporalEventListener<? super T>> mListeners;

	private ScheduledExecutorService scheduleTaskExecutor;

	private long mLastTime;

	private long mLongestDuration;

	private boolean mDirty;

	private MediaTimeProvider mTimeProvider = null;

	/**
	 * Initialize a new TemporalEventStream
	 * @param timeProvider Media Time Provider
	 */

	public TemporalEventStream(MediaTimeProvider timeProvider) {
		mListeners = new ObserverSet<TemporalEventListener<? super T>>((Class) TemporalEventListener.class, true);
		setMediaTimeProvider(timeProvider);
	}

	/**
	 * Initialize a new TemporalEventStream
	 * 
	 * @param events
	 *            a group of events to initialize with.
	 */
	public TemporalEventStream(MediaTimeProvider timeProvider, Collection<TemporalEvent<T>> events) {
		mListeners = new ObserverSet<TemporalEventListener<? super T>>((Class) TemporalEventListener.class, true);
		setMediaTimeProvider(timeProvider);
		setEventStream(events);
	}

	/**
	 * Set the event stream as a new collection of events.
	 * 
	 * @param newevents
	 *            the new events to set, or null to clear all events.
	 */
	public void setEventStream(Collection<TemporalEvent<T>> newevents) {
		synchronized (events) {
			events.clear();
			mLongestDuration = 0;
			mDirty = true;

			if (newevents != null) {
				long duration = 0;
				try {
					for (TemporalEvent<T> e : newevents) {
						if (duration < (e.getEndTime() - e.getStartTime())) {
							duration = e.getEndTime() - e.getStartTime();
						}
					}

					mLongestDuration = duration;

					events.addAll(newevents);
				} finally {
					updateCurrentEvents();
				}
			} else {
				updateCurrentEvents();
			}
		}
	}

	/**
	 * Set the media time provider used to determine the current position.
	 * 
	 * @param timeProvider
	 *            the media time provider to use.
	 */
	public void setMediaTimeProvider(MediaTimeProvider timeProvider) {
		mTimeProvider = timeProvider;
	}

	/**
	 * Obtain a set of observers to register listeners to the temporal event stream.
	 * 
	 * @return the event streams observers set.
	 */
	public Set<TemporalEventListener<? super T>> observers() {
		return mListeners;
	}

	/**
	 * Add a new temporal event to the event stream.
	 * 
	 * @param event
	 *            the temporal event to add.
	 * @return true if the temporal event were added to the event stream.
	 */
	public boolean addEvent(TemporalEvent<T> event) {
		synchronized (events) {
			if (mLongestDuration < (event.getEndTime() - event.getStartTime())) {
				mLongestDuration = event.getEndTime() - event.getStartTime();
			}
			boolean added = events.add(event);
			if (added) {
				mDirty = true;
			}
			return added;
		}
	}

	/**
	 * is the event stream watch currently on progress.
	 * 
	 * @return true if the event stream watch is on progress, else false.
	 */
	public boolean isWatching() {
		return mIsWatching;
	}

	/**
	 * Start or stop the event stream watch.
	 * 
	 * @param on
	 *            true to start the watch thread, false to stop the watch.
	 */
	public void watchEventStream(boolean on) {
		// Start the eventstream watcher
		if (mIsWatching && !on) {
			stopEventStreamWatcher();
		} else if (!mIsWatching && on) {
			startEventStreamWatcher();
		}
		mIsWatching = on;
	}

	/**
	 * Add the events currently in effect to the given collection.
	 * 
	 * @param result
	 *            the collection to fill.
	 */
	public void getCurrentEvents(Collection<TemporalEvent<T>> result) {
		synchronized (events) {
			result.addAll(currentevents);
		}
	}

	/**
	 * @return a read only view of all events, sorted by start time.
	 */
	public SortedSet<TemporalEvent<T>> getAllEvents() {
		return readonlyEvents;
	}

	/**
	 * Recalculate which events are currently in effect.
	 */
	public void updateCurrentEvents() {
		MediaTimeProvider timeProvider = mTimeProvider;
		long lastTime = -1;
		if (timeProvider != null) {
			try {
				lastTime = timeProvider.getCurrentPosition();
			} catch (Exception pse) {
				Log.w(TAG, "Time Provider not available.");
			}
		}
		updateCurrentEvents(lastTime);
	}

	/**
	 * Recalculate which events are currently in effect.
	 */
	public boolean updateCurrentEvents(long lastTime) {
		synchronized (events) {

			if (!mDirty && mLastTime == lastTime) {
				return false;
			}

			mLastTime = lastTime;
			mDirty = false;
			long firsttime = lastTime - mLongestDuration;

			boolean changed = false;
			ListIterator<TemporalEvent<T>> it = currentevents.listIterator();

			while (it.hasNext()) {
				TemporalEvent<T> e = it.next();
				if (e.isEventInRange(lastTime) && events.contains(e)) {
					continue;
				}

				it.remove();
				mListeners.proxy().onTemporalEventExpired(this, e);
				changed = true;
			}

			// The lowest end time puts the request ahead of every event that starts at firsttime.
			TemporalEvent<T> request = null;
			request = new TemporalEvent<T>(firsttime, Long.MIN_VALUE, null);
			SortedSet<TemporalEvent<T>> tail = events.tailSet(request);

			for (TemporalEvent<T> e : tail) {
				if (e.getStartTime() > lastTime) {
					break;
				}

				if (e.getEndTime() < lastTime) {
					continue;
				}

				if (!currentevents.contains(e)) {
					currentevents.add(e);
					mListeners.proxy().onTemporalEvent(this, e);
					changed = true;
				}
			}
			if (changed) {
				mListeners.proxy().onCurrentEventsChanged(this);
			}
			return changed;
		}
	}

	/**
	 * @param lastTime
	 *            the time to look from.
	 * @return the next point in time at which an event starts or ends, or Long.MAX_VALUE if none.
	 */
	public long getNextEventTime(long lastTime) {
		// Calculate the next change is ...
		long nextpointintime = Long.MAX_VALUE;

		synchronized (events) {

			long firsttime = lastTime - mLongestDuration;

			TemporalEvent<T> request = null;
			request = new TemporalEvent<T>(firsttime, lastTime, null);
			SortedSet<TemporalEvent<T>> tail = events.tailSet(request);

			for (TemporalEvent<T> e : tail) {
				if (e.getStartTime() > lastTime) {
					if (nextpointintime > e.getStartTime()) {
						nextpointintime = e.getStartTime();
					}
					break;
				}

				if (e.getEndTime() <= lastTime) {
					continue;
				}

				if (nextpointintime > e.getEndTime()) {
					nextpointintime = e.getEndTime();
				}
			}
			return nextpointintime;
		}
	}

	/**
	 * Start a watcher thread to update current playing events to be the list as the playing time.
	 */
	private void startEventStreamWatcher() {
		Log.v(TAG, "startEventStremWatcher ...");
		if (scheduleTaskExecutor == null) {
			scheduleTaskExecutor = Executors.newScheduledThreadPool(5);
			// This schedules a task to run every WATCH_PRECISION milliseconds:
			scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
				public void run() {
					// Sync.
					updateCurrentEvents();
				}
			}, 0, WATCH_PRECISION, TimeUnit.MILLISECONDS);
		} else {
			Log.w(TAG, "EventWatcher thread already in progress.");
		}
	}

	/**
	 * Stops the timimg thread.
	 */
	private void stopEventStreamWatcher() {
		if (scheduleTaskExecutor != null) {
			scheduleTaskExecutor.shutdownNow();
			scheduleTaskExecutor = null;
		}
	}

	/**
	 * @return Longest duration in all events in ms
	 */
	public long getLongestEventDuration() {
		return mLongestDuration;
	}
}
