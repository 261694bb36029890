package com.pv.twonky.sync.eventstream;

import java.util.Comparator;

/**
 * @{link TemporalEvent} is an event occurs in a time range, this event also associated with an object which take the responsibility
 * to use the data of event.
 * 
 * 
 * @param <T>
 *            the object type which associated to this event
 */
public class TemporalEvent<T> {

	/**
	 * Compare TemporalEvent to each other based on its start time.
	 */
	public static final Comparator<TemporalEvent<?>> START_TIME_COMPARATOR = new Comparator<TemporalEvent<?>>() {

		@Override
		public int compare(TemporalEvent<?> event1, TemporalEvent<?> event2) {
			return (event1.startTime < event2.startTime ? -1 : (event1.startTime > event2.startTime ? 1 : 0));
		}

	};

	/**
	 * Compare TemporalEvent to each other based on its end time.
	 */
	public static final Comparator<TemporalEvent<?>> END_TIME_COMPARATOR = new Comparator<TemporalEvent<?>>() {

		@Override
		public int compare(TemporalEvent<?> event1, TemporalEvent<?> event2) {
			return (event1.endTime < event2.endTime ? -1 : (event1.endTime > event2.endTime ? 1 : 0));
		}

	};

	private long startTime;
	private long endTime;

	private final T metadata;

	/**
	 * Initialize a new TemporalEvent with start time, end time and the associated object.
	 * 
	 * @param startTime
	 *            the start time.
	 * @param endTime
	 *            the end time.
	 * @param metadata
	 *            the object which associated to this event.
	 */
	public TemporalEvent(long startTime, long endTime, T metadata) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.metadata = metadata;
	}

	/**
	 * Get the event start time.
	 * 
	 * @return event start time.
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * Set the event start time.
	 * 
	 * @param startTime
	 *            the start time to set.
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * Get the event end time.
	 * 
	 * @return event end time.
	 */
	public long getEndTime() {
		return endTime;
	}

	/**
	 * Set the event end time.
	 * 
	 * @param endTime
	 *            the end time to set.
	 */
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	/**
	 * Get the associated object.
	 * 
	 * @return the associated object with this event.
	 */
	public T getMetadata() {
		return this.metadata;
	}

	/**
	 * is the time value fall done in the event range, Inclusive of the start and end time.
	 * 
	 * @param time
	 *            the time value to test.
	 * @return true if the time value fall down in the range of the start and end time, otherwise false.
	 */
	public boolean isEventInRange(long time) {
		return (time >= this.startTime && time <= this.endTime);
	}

}
