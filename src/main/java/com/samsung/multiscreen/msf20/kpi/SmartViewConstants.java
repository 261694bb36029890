package com.samsung.multiscreen.msf20.kpi;

/**
 * Shared constants for KPI logging.
 */
public interface SmartViewConstants {

    /**
     * Each event pairs a code, held in id, with a readable label, held in name. The label is the
     * key the log-policy configuration uses to set the event's log level.
     */
    enum KPI_EVENT {
        EVENT_APP_IN_FOCUS("EV101", "APP_IN_FOCUS"),
        EVENT_APP_LOST_FOCUS("EV102", "APP_LOST_FOCUS"),
        EVENT_DISCOVERED_TV("EV103", "DISCOVERED_TV"),
        EVENT_TV_CONNECTION("EV104", "TV_CONNECTION"),
        EVENT_REMOTE_USAGE("EV105", "REMOTE_USAGE"),
        EVENT_TV_APP_LAUNCH("EV106", "TV_APP_LAUNCH"),
        EVENT_TV_CONTENT_LAUNCH("EV107", "TV_CONTENT_LAUNCH"),
        EVENT_SEARCH_TERM("EV108", "SEARCH_TERM"),
        EVENT_NOTIFICATION_LAUNCH("EV109", "NOTIFICATION_LAUNCH"),
        EVENT_CASTING("EV110", "CASTING");

        public final String id;
        public final String name;

        private KPI_EVENT(String id, String text) {
            this.id = id;
            this.name = text;
        }
    }
}
