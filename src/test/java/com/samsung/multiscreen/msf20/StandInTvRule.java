package com.samsung.multiscreen.msf20;

import org.junit.rules.ExternalResource;

import tv.LegacyTv;
import tv.StandInTv;

/**
 * The stand-in TV in-process for a test class: its TV-link ports (8001, 8002) and the older TV
 * paths (8000, 8080) on smartview.tv.host (127.0.0.1 unless set), with the given model year.
 */
public class StandInTvRule extends ExternalResource {

    public final String host = System.getProperty("smartview.tv.host", "127.0.0.1");
    private final int year;
    private final boolean onAtStart;
    private StandInTv tv;

    public StandInTvRule(int year) {
        this(year, true);
    }

    /** With onAtStart false the TV stays in standby (not on the network) until {@link #turnOn()}. */
    public StandInTvRule(int year, boolean onAtStart) {
        this.year = year;
        this.onAtStart = onAtStart;
    }

    /** The TV comes up on the network. */
    public void turnOn() throws Exception {
        tv = StandInTv.start(host, 8001, 8002);
        LegacyTv.start(host);
    }

    public StandInTv tv() {
        return tv;
    }

    @Override
    protected void before() throws Throwable {
        System.setProperty("smartview.tv.year", Integer.toString(year));
        System.setProperty("tv.year", Integer.toString(year));
        if (onAtStart) {
            turnOn();
        }
    }

    @Override
    protected void after() {
        if (tv != null) {
            tv.stop();
        }
        LegacyTv.stop();
        System.clearProperty("smartview.tv.year");
        System.clearProperty("tv.year");
    }
}
