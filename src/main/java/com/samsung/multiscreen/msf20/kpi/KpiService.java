/*
 * Singleton that gates and queues KPI log lines for one service. init stores the context and
 * service name and, when the stored config has expired, resets every event's level to -1.
 * initConfigurationFile then either fetches a fresh config through GetConfigurationFile and waits
 * for it, or uses the stored one. loadConfig builds the allowed-event list and a LogSender from
 * the stored service info. sendClickEvent maps UI click ids to event codes, and sendLog queues a
 * formatted line only when the event is allowed, the fetch succeeded, loading has finished and the
 * device is online.
 */
package com.samsung.multiscreen.msf20.kpi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.samsung.companion.ServiceRegistryItem;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;
import com.samsung.multiscreen.msf20.preferences.CompanionSharedPreferences;
import com.samsung.multiscreen.msf20.preferences.PreferencesParamNames;
import com.samsung.multiscreen.msf20.utils.Log;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * KPI log capturing class
 * It initializes the configuration for KPI using configuration file and starts
 * the log sender task.
 */
public class KpiService implements ServiceRegistryItem {

    private final static String TAG = KpiService.class.getSimpleName();
    private static KpiService kpiService = null;
    /**
     * Poll interval, in milliseconds, while waiting for the fetch thread to finish.
     */
    private final static int WAIT_PARSING_COMPLETION = 400;
    CompanionSharedPreferences sharedPreferences;
    /**
     * False while loadConfig runs and true afterwards, even when no service info was stored.
     * sendLog queues nothing until it is true.
     */
    public volatile boolean initConfigurationFileDone = false;
    String serviceName;
    Context context;
    private GetConfigurationFile configurationFile;
    /**
     * Names of events whose stored level is at or below the service level. createEventList
     * replaces the whole list.
     */
    List<String> allowedEvents = new ArrayList<String>();
    LogSender ls;

    /**
     * Builds the instance with the empty constructor, so context, preferences and
     * configurationFile stay null until init runs. init must come before any other use.
     */
    public static KpiService getInstance() {
        if (kpiService == null) {
            kpiService = new KpiService();
        }
        return kpiService;
    }

    private KpiService() {

    }

    private KpiService(Context context, String serviceName) {
        this.context = context;
        this.serviceName = serviceName;
        this.sharedPreferences = SmartViewApplication.getInstance().getSharedPreferences();
        KpiService.trustAllHosts();
        resetLogLevels();
        configurationFile = new GetConfigurationFile(serviceName, context);
    }

    /**
     * Each call resets every event level to -1 once the stored configuration has expired, and
     * makes a new GetConfigurationFile. That returns parsing state and the connectivity flag to
     * their starting values.
     */
    public void init(Context context, String serviceName) {
        this.context = context;
        this.serviceName = serviceName;
        this.sharedPreferences = SmartViewApplication.getInstance().getSharedPreferences();
        KpiService.trustAllHosts();
        // Levels are cleared only when a fresh config is due, so a still-valid config keeps the
        // event levels that loadConfig will read.
        if (isExpired()) {
            resetLogLevels();
        }
        configurationFile = new GetConfigurationFile(serviceName, context);
    }

    /**
     * Initialize GetConfigurationFile configuration file
     */
    public void initConfigurationFile() {
        Log.i(TAG, "initConfigurationFile");
        // A missing or passed expiry triggers a fetch; otherwise the stored preferences are used
        // as they are.
        if (this.isExpired()) {
            configurationFile.fetchXML();
            // Blocks the calling thread, waking every 400 ms. The fetch's connect and read
            // timeouts end a stalled request, which then reports FAILURE. An interrupt is printed
            // and the loop keeps waiting.
            while (configurationFile.isParsing() == ParsingState.IN_PROGRESS) {
                try {
                    Thread.sleep(WAIT_PARSING_COMPLETION);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.i(TAG, "parsing complete");
            // On FAILURE nothing is loaded, so allowedEvents and ls keep what an earlier load set:
            // at first an empty list and null.
            if (configurationFile.isParsing() == ParsingState.SUCCESS) {
                loadConfig();
            }

        } else {
            loadConfig();
        }
    }

    /**
     * Reset the log levels
     *
     */
    void resetLogLevels() {

        // -1 is the "not configured" marker that createEventList skips. The key prefix must match
        // the one GetConfigurationFile writes.
        for (SmartViewConstants.KPI_EVENT kpiEvent : SmartViewConstants.KPI_EVENT.values()) {
            sharedPreferences.putInt("SmartViewConstants" + kpiEvent.name, -1);
        }

    }

    /**
     * Installs a default TLS socket factory that verifies server certificates.
     */
    private static void trustAllHosts() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the configuration from GetConfigurationFile configuration file for
     * given service
     */
    void loadConfig() {
        Log.i(TAG, "in load config");
        // Marks loading as in progress so sendLog holds off while allowedEvents and ls are
        // replaced.
        initConfigurationFileDone = false;
        ServiceInfo serviceInfo = sharedPreferences.getServiceInfo();
        if (serviceInfo != null) {
            Log.i(TAG, "initConfigurationFile");
            createEventList(serviceInfo.getLogLevel());
            // Each load creates a new LogSender from the stored queue size, expiration and URL,
            // and overwrites the previous reference.
            ls = new LogSender(context, serviceName, serviceInfo.getqSize(), serviceInfo.getExpiration(), serviceInfo.getUrl());
        } else {
            Log.i(TAG, "load config failed");
        }
        initConfigurationFileDone = true;
    }

    @Override
    public void shutdownRegistryItem() {
        Log.i("KPI", "in KpiService shutdownRegistryItem");
        if (ls != null) {
            // Hands off whatever the sender holds. This does nothing if no config was ever loaded.
            ls.flushLog();
        }

    }

    /**
     * No-op until loadConfig has created a LogSender.
     */
    public void stopLogSendTimer() {
        if (ls != null) {
            Log.d(TAG, "stop timer task to send KPI logs");
            ls.stopSenderTask();
        }
    }

    /**
     * No-op until loadConfig has created a LogSender.
     */
    public void startLogSendTimer() {
        if (ls != null) {
            Log.d(TAG, "start timer task to send KPI logs");
            ls.createSenderTask();
        }
    }

    /**
     * Check for the expiryTime for configuration file
     *
     * @return true if the current time is past the expiry time
     */
    private boolean isExpired() {
        // The expiry is the period value saved by GetConfigurationFile, already in "yyyy-MM-dd
        // HH:mm:ss" form.
        String expiryTime = sharedPreferences.getString(PreferencesParamNames.KPI_SERVICE_EXPIRE, "");
        if (expiryTime.equals("")) {
            return true;
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Formatting and then reparsing the current time drops milliseconds, so both dates
            // compare in whole seconds in the default time zone. An empty or unparseable expiry
            // counts as expired.
            String currentTime = sdf.format(new Date());
            Date date2 = null;
            Date date1 = null;
            try {
                date2 = sdf.parse(expiryTime);
                date1 = sdf.parse(currentTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (date1 == null || date2 == null) {
                return true;
            } else {
                // Equal times are not "after", so the config is still valid during its expiry
                // second.
                return date1.after(date2);
            }
        }

    }

    public String getCurrentDateTime() {
        // get system current date and time
        // Timezone Format
        TimeZone tz = TimeZone.getDefault();
        // The Z pattern appends the zone offset, for example +0900; the two duration methods parse
        // this same pattern back.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
        df.setTimeZone(tz);
        String currentTime = df.format(new Date());

        return currentTime;
    }

    public long getTotalTimeSpent(String startTime, String endTime) {

        // Returns whole seconds, truncated toward zero: a 90,500 ms gap gives 90, and an end
        // before the start gives a negative value. A null start or end returns 0.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
        long timeInSec = 0;

        if (startTime != null && endTime != null) {
            Date date1 = null;
            Date date2 = null;
            try {
                date1 = simpleDateFormat.parse(startTime);
                date2 = simpleDateFormat.parse(endTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            long diff = date2.getTime() - date1.getTime();
            timeInSec = diff / 1000;
        }

        return timeInSec;
    }


    /**
     * Returns "st=<start>;et=<end>;du=<seconds>", with seconds computed as in getTotalTimeSpent.
     * With a null time, du is 0 and the text "null" is appended in its place.
     */
    public String getPageLogDurartaion(String start_time, String end_time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
        long timeInSec = 0;

        if (start_time != null && end_time != null) {
            Date date1 = null;
            Date date2 = null;
            try {
                date1 = simpleDateFormat.parse(start_time);
                date2 = simpleDateFormat.parse(end_time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            long diff = date2.getTime() - date1.getTime();
            timeInSec = diff / 1000;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("st=" + start_time + ";");
        sb.append("et=" + end_time + ";");
        sb.append("du="+timeInSec);
        return sb.toString();
    }
    public void sendClickEvent(int click_id, String popup_id, String btn_id, String pic_content_id, String pic_index) {
        String eventId = "";
        String eventName = "";
        // Default parameter string. Cases that don't assign params keep it, and a few set it to
        // empty.
        String params = "curr_title="+"Samsung Collection";
        // The three string arguments are slots whose meaning depends on click_id. For example,
        // FRAME_CLICK_PURCHASED_ART_WORK sends popup_id as pic_title, btn_id as pic_content_id and
        // pic_content_id as pic_index. Both SET cases share EV125, and both PREVIEW cases share
        // EV126.
        switch (click_id) {
            case AnalyticsManager.FRAME_CLICK_TYPE_REMOTE_FAB:
                eventId = "EV104";
                eventName = "CLICK_SOFT_REMOTE";
                break;
            case AnalyticsManager.FRAME_CLICK_SETTINGS_ICON:
                eventId = "EV105";
                eventName = "CLICK_SETTING";
                break;
            case AnalyticsManager.FRAME_CLICK_EDEN_ICON:
                eventId = "EV106";
                eventName = "CLICK_EDEN";
                break;
            case AnalyticsManager.FRAME_CLICK_SINGLE_PHOTO_OVERFLOW_MENU:
                eventId = "EV123";
                eventName = "OVERFLOW_LOADING";
                params = "action_title="+popup_id+";curr_title="+btn_id;
                break;
            case AnalyticsManager.FRAME_CLICK_ALBUM_SELECTOR:
                eventId = "EV119";
                eventName = "DROP_DOWN_MENU";
                params = "album_title="+popup_id;
                break;
            case AnalyticsManager.FRAME_CLICK_SINGLE_PHOTO_SET:
                eventId = "EV125";
                eventName = "CLICK_SET";
                params = "cat_title="+pic_index+";"+"pic_title="+popup_id+";"+
                        "pic_content_id="+pic_content_id;
                break;
            case AnalyticsManager.FRAME_CLICK_SINGLE_PHOTO_PREVIEW:
                eventId = "EV126";
                eventName = "CLICK_PREVIEW";
                params = "cat_title="+pic_index+";"+"pic_title="+popup_id+";"+
                        "pic_content_id="+pic_content_id;
                break;
            case AnalyticsManager.SELECT_MORE_TYPE_ART_STORE_ARTISTS:
                eventId = "EV103";
                eventName = "ARTIST_SEE_ALL";
                break;
            case AnalyticsManager.SELECT_MORE_TYPE_MY_COLLECTION_PURCHASED:
                eventId = "EV108";
                eventName = "PURCHASED_SEE_ALL";
                params = "";
                break;
            case AnalyticsManager.SELECT_MORE_TYPE_PHOTOS_ON_THE_FRAME:
                eventId = "EV109";
                eventName = "PHOTOS_FRAME_SEE_ALL";
                params = "";
                break;
            case AnalyticsManager.SELECT_MORE_TYPE_RECENTLY_SET:
                eventId = "EV110";
                eventName = "RECENT_SEE_ALL";
                params = "";
                break;
            case AnalyticsManager.ARTWORK_SELECTED_TYPE_SAMSUNG_COLLECTION:
                eventId = "EV102";
                eventName = "CLICK_ART_SC";
                params = "pic_title="+btn_id+";"+"pic_content_id="+pic_content_id;
                break;
            case AnalyticsManager.ARTWORK_SELECTED_TYPE_ART_STORE:
                eventId = "EV112";
                eventName = "CLICK_ART_AS";
                params = "cat_title="+popup_id+";pic_title="+btn_id+";"+"pic_content_id="+pic_content_id;
                break;
            case AnalyticsManager.ARTWORK_SELECTED_TYPE_PRCHASED_ART:
                eventId = "EV107";
                eventName = "CLICK_ART_MC";
                params = "cat_title="+popup_id+";pic_title="+btn_id+";"+"pic_content_id="+pic_content_id;
                break;
            case AnalyticsManager.FRAME_CLICK_PURCHASED_ART_WORK:
                eventId = "EV127";
                eventName = "CLICK_PURCHASED";
                params = "pic_title="+popup_id+";"+"pic_content_id="+btn_id+";pic_index="+pic_content_id;
                break;
            case AnalyticsManager.FRAME_CLICK_PURCHASED_SET:
                eventId = "EV125";
                eventName = "CLICK_SET";
                params = "cat_title="+pic_index+";"+"pic_title="+popup_id+";"+
                        "pic_content_id="+pic_content_id;
                break;
            case AnalyticsManager.FRAME_CLICK_PURCHASED_PREVIEW:
                eventId = "EV126";
                eventName = "CLICK_PREVIEW";
                params = "cat_title="+pic_index+";"+"pic_title="+popup_id+";"+
                        "pic_content_id="+pic_content_id;
                break;
            case AnalyticsManager.FRAME_CLICK_PURCHASED_MATTE:
                eventId = "EV130";
                eventName = "CLICK_MATTE";
                params = "pic_title="+popup_id+";pic_content_id="+pic_content_id+";pic_index="+pic_index;
                break;
            case AnalyticsManager.FRAME_CLICK_SUBSCRIBE:
                eventId = "EV111";
                eventName = "CLICK_SUBSCRIBE";
                params = "";
                break;
            case AnalyticsManager.FRAME_CLICK_SETTINGS_BRIGHTNESS:
                eventId = "EV114";
                eventName = "BRIGHTNESS";
                params = "bright_scale="+popup_id;
                break;
            case AnalyticsManager.FRAME_CLICK_SETTINGS_COLOR:
                eventId = "EV115";
                eventName = "COLOR";
                params = "color_scale="+popup_id;
                break;
            case AnalyticsManager.FRAME_CLICK_SETTINGS_SLEEP_AFTER:
                eventId = "EV116";
                eventName = "SLEEP_AFTER";
                params = "sleep_scale="+popup_id;
                break;
            case AnalyticsManager.FRAME_CLICK_SETTINGS_MOTION_DETECTOR:
                eventId = "EV117";
                eventName = "MOTION_DETECTOR";
                params = "motion_scale="+popup_id;
                break;
            default:
                break;
        }
        // An unknown click_id leaves eventId empty, so nothing is logged.
        if (!eventId.isEmpty()) {
            Log.d(TAG, "sendClickEvent: eventId - " + eventId +
                    ", eventName - " + eventName + ", params - " + params);

            sendLog(eventId, eventName, params);
        }
    }

    /**
     * Builds the log line (&t, &c, &e, &v, &d, &si) for an allowed event and
     * queues it on the log sender once the configuration is loaded.
     *
     * @param code
     * @param eventname
     * @param params_string
     */
    public void sendLog(String code, String eventname, String params_string) {
        Log.d(TAG, "GOING TO sendLog: " + code + " " + eventname);
        // Allowed means the name is in the list createEventList built at the last load. Before any
        // load the list is empty and every event is dropped.
        if (isEventLogAllowed(eventname)) {
            StringBuffer sb = new StringBuffer();
            // Example for EV104:
            // "&t=<time>&c=EV104&e=CLICK_SOFT_REMOTE&v=<bootloader>&d={curr_title=Samsung
            // Collection}&si=..." with the fixed si value.
            if (configurationFile.isInternetConnectivity() == true) {
                sb.append("&t=" + getCurrentDateTime());
                sb.append("&c=" + code);
                sb.append("&e=" + eventname);
                sb.append("&v=" + Build.BOOTLOADER);
                sb.append("&d={" + params_string + "}");
                sb.append("&si=GS0123456789|SS0123456789|00.00");
            }
            // isParsing() is null until fetchXML runs on the current GetConfigurationFile, and
            // init replaces that object. A line is therefore queued only after a successful fetch
            // since the last init; in every other case the built line is discarded.
            if (configurationFile.isParsing() != ParsingState.SUCCESS || configurationFile.isInternetConnectivity() == false) {
                if (configurationFile.isInternetConnectivity() == false) {
                    sb.delete(0, sb.length());
                }
            } else if (configurationFile.isParsing() == ParsingState.SUCCESS && configurationFile.isInternetConnectivity() == true) {
                if (initConfigurationFileDone == true) {
                    // The stored connectivity flag reflects only the last fetch, so the live
                    // network state is checked again before queuing.
                    if (isOnline()) {
                        if (ls != null) {
                            Log.d(TAG, "SENDING LOG: " + sb.toString());
                            ls.addLog(sb.toString());
                            sb.delete(0, sb.length());
                        }
                    }
                }
            }
        }
    }

    private boolean isOnline() {
        // Online means an active network that is also connected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Initialize the event list depending on current logLevel
     *
     * @param logLevel
     */
    private void createEventList(int logLevel) {
        // Example: with service level 2, events stored at 0, 1 or 2 are allowed, 3 is not, and -1
        // (reset or never configured) never is.
        this.allowedEvents = new ArrayList<String>();
        for (SmartViewConstants.KPI_EVENT kpiEvent : SmartViewConstants.KPI_EVENT.values()) {
            int eventLogLevel = sharedPreferences.getInt("SmartViewConstants" + kpiEvent.name, -1);
            if (eventLogLevel != -1 && eventLogLevel <= logLevel) {
                allowedEvents.add(kpiEvent.name);
            }
        }

    }

    /**
     * Matching uses String.equals, so names must match exactly, including case.
     */
    boolean isEventLogAllowed(String kpiEventName) {
        if (allowedEvents.contains(kpiEventName)) {
            return true;
        } else {
            return false;
        }
    }

}
