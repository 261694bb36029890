/*
 * Checks that TemporalEventStream reports every event in effect at a position, including two
 * events with the same start and end.
 */
package com.pv.twonky.sync.eventstream;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Which events are in effect at a media position. */
public class TemporalEventStreamTest {

    @Test
    public void eventsStartingTogetherAreAllInEffect() {
        TemporalEventStream<String> stream = new TemporalEventStream<String>(null, Arrays.asList(
                new TemporalEvent<String>(1000, 3000, "first line"),
                new TemporalEvent<String>(1000, 3000, "second line")));
        // At 2000, inside both 1000 to 3000 spans, both events of the tied pair must be returned,
        // not just one.
        stream.updateCurrentEvents(2000);
        List<TemporalEvent<String>> current = new ArrayList<TemporalEvent<String>>();
        // getCurrentEvents fills the caller's list instead of returning a new one.
        stream.getCurrentEvents(current);
        assertEquals(2, current.size());
    }
}
