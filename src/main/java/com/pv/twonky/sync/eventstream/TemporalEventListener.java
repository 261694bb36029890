package com.pv.twonky.sync.eventstream;

/**
 * Receives the events of a {@link TemporalEventStream} as the media time reaches and leaves them.
 */
public interface TemporalEventListener<T> {

	void onTemporalEvent(TemporalEventStream<? extends T> stream, TemporalEvent<? extends T> event);

	void onTemporalEventExpired(TemporalEventStream<? extends T> stream, TemporalEvent<? extends T> event);

	void onCurrentEventsChanged(TemporalEventStream<? extends T> stream);
}
