package com.samsung.smartview.kpi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.samsung.companion.ServiceRegistryItem;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartview.util.preferences.PreferencesParamNames;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Logger;

/**
 * KPI logging entry point. It loads the service configuration, decides which events may be logged
 * and hands formatted records to LogSender.
 */
public class KpiService implements ServiceRegistryItem {

    private static final String CLASS_NAME = KpiService.class.getSimpleName();
    private final Logger logger = Logger.getLogger(KpiService.class.getName());

    // Poll interval while waiting for parsing completion
    private static final int WAIT_PARSING_COMPLETION = 400;
    Context context;
    String serviceName;
    CompanionSharedPreferences sharedPreferences;
    LogSender ls;
    public volatile boolean initConfigurationFileDone = false;
    List<String> allowedEvents = new ArrayList<String>();
    private GetConfigurationFile configurationFile;

    public KpiService(Context context, String serviceName) {
        this.context = context;
        this.serviceName = serviceName;
        sharedPreferences = new CompanionSharedPreferences(context);

        //Reset log levels only when the cached configuration has expired
        if (isExpired()) {
            resetLogLevels();
        }
        configurationFile = new GetConfigurationFile(serviceName, context);
    }

    /**
     * Method is used to do initialization of KPI Configuration parameter from
     * XML or from shared preference
     */
    public void initConfigurationFile() {
        // Blocks the caller, polling every 400 ms until download and parse end, so this must not
        // run on the UI thread. An interrupt is logged and waiting continues. While the stored
        // expiry is still in the future, only the cached configuration is loaded.
        logger.entering(CLASS_NAME, "initConfigurationFile");
        if (isExpired()) {
            configurationFile.fetchXML();

            while (configurationFile.isParsing() == ParsingState.IN_PROGRESS) {
                try {
                    Thread.sleep(WAIT_PARSING_COMPLETION);
                } catch (InterruptedException e) {
                    logger.warning("WAIT_PARSING_COMPLETION interrupted");
                    e.printStackTrace();
                }
            }

            logger.info("Configuration File parsing done " + configurationFile.isParsing());
            // On FAILURE nothing is loaded, initConfigurationFileDone stays false, and sendLog
            // then stores nothing.
            if (configurationFile.isParsing() == ParsingState.SUCCESS) {
                loadConfig();
            }
        } else {
            logger.info("Time not expired!!! loadConfig");
            loadConfig();
        }
        logger.exiting(CLASS_NAME, "initConfigurationFile");
    }

    void resetLogLevels() {
        for (SmartViewConstants.KPI_EVENT kpiEvent : SmartViewConstants.KPI_EVENT.values()) {
            sharedPreferences.putInt("SmartViewConstants" + kpiEvent.name, -1);
        }
    }

    /**
     * load shared preference to setup service configuration for logs
     */
    void loadConfig() {
        // The flag is false while the event list and sender are rebuilt. It ends true even when no
        // ServiceInfo was stored.
        initConfigurationFileDone = false;
        ServiceInfo serviceInfo = sharedPreferences.getServiceInfo();
        if (serviceInfo != null) {
            createEventList(serviceInfo.getLogLevel());
            ls = new LogSender(context, serviceName, serviceInfo.getqSize(), serviceInfo.getExpiration(),
                    serviceInfo.getUrl());
        } else {
            Log.i("KPI", "load config failed");
        }
        initConfigurationFileDone = true;
    }

    @Override
    public void shutdownRegistryItem() {
        Log.i("KPI", "in KpiService shutdownRegistryItem");
        if (ls != null)
            ls.flushLog();
    }

    /***
     * Method is used to determine whether file expired
     *
     * @return - true if expired, false wont expired
     */
    private boolean isExpired() {
        logger.entering(CLASS_NAME, "isExpired");
        String expiryTime = sharedPreferences.getString(PreferencesParamNames.KPI_SERVICE_EXPIRE,
                "");
        boolean isExpire = true;
        Date expire = null, current = null;
        if (!expiryTime.equals("")) {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            String currentDateandTime = sdf.format(new Date());
            try {
                current = sdf.parse(currentDateandTime);
                expire = sdf.parse(expiryTime
                );
            } catch (Exception e) {
                logger.warning("Exception in isExpired");
                e.printStackTrace();
            }
            if (expire != null && current != null)
                isExpire = expire.before(current
                );
            else
                logger.warning("expire == null || current == null");
        } else {
            logger.warning("expiryTime time is empty");
        }
        return isExpire;
    }

    /**
     * Method is used to get current date
     *
     * @return - currrent date
     */
    public String getCurrentDateTime() {
        TimeZone tz = TimeZone.getDefault();
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ssZ");
        sdf.setTimeZone(tz);
        return sdf.format((new Date()));
    }

    /***
     *
     * @param startTime
     * @param endTime
     * @return time spent on any event in seconds
     */
    public long getTotalTimeSpent(String startTime, String endTime) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
        Date firstTime = null, lastTime = null;
        long diff = 0;
        if (startTime != null && endTime != null) {
            try {
                firstTime = formatter.parse(startTime);
                lastTime = formatter.parse(endTime);
                diff = (lastTime.getTime() - firstTime.getTime()) / 1000;
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        return diff;
    }

    /***
     * Add duration activity for pagelog
     *
     * @param startTime start time of pageLog
     * @param endTime   endTime time of pageLog
     * @return toString of pagelog format with duration
     */
    public String getPageLogDurartaion(String startTime, String endTime) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
        Date firstTime = null, lastTime = null;
        long diff = 0;
        if (startTime != null && endTime != null) {
            try {
                firstTime = formatter.parse(startTime);
                lastTime = formatter.parse(endTime);
                diff = (lastTime.getTime() - firstTime.getTime()) / 1000;
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        StringBuffer temp = new StringBuffer();
        temp.append("st=" + startTime + ";");
        temp.append("et=" + endTime + ";");
        temp.append("du=" + diff);
        return temp.toString();
    }

    /**
     * Single method to send log using key-value pair (events)
     *
     * @param eventId   - id of the event
     * @param eventName - name of the event
     * @param params    - string containing all parameter of key-value pair in form of
     *                  "pv=1;p=0";
     */
    public void sendLog(String eventId, String eventName, String params) {
        logger.info("sendLog eventName = " + eventName + " id = " + eventId + " params = " + params);
        if (isEventLogAllowed(eventName)) {
            logger.info("This event is registered " + eventName);
            StringBuffer temp = new StringBuffer();
            if (configurationFile.isInternetConnectivity()) {
                // Every field starts with '&', the first one too.
                temp.append("&t=" + getCurrentDateTime());
                temp.append("&c=" + eventId);
                temp.append("&e=" + eventName);
                temp.append("&v=" + Build.BOOTLOADER);
                temp.append("&d={" + params + "}");
                temp.append("&si=" + "GS0123456789|SS0123456789|00.00");
            }
            // Store the new log only once parsing succeeded, configuration is loaded
            // and the network is connected
            if (configurationFile.isParsing() == ParsingState.SUCCESS
                    && configurationFile.isInternetConnectivity() && initConfigurationFileDone) {
                if (isOnline() && ls != null) {
                    ls.addLog(temp.toString());
                    temp.delete(0, temp.length());
                }
            } else if (!configurationFile.isInternetConnectivity()) {
                temp.delete(0, temp.length());
            }
        } else {
            logger.info("This event is not registered " + eventName);
        }
    }

    /***
     * method is used to determine whether network is there or not
     *
     * @return true if network is present else false
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * Creates list of all allowedEvents
     */
    private void createEventList(int sLogLevel) {
        // A new list replaces the old one, so events allowed by an earlier load do not linger.
        allowedEvents = new ArrayList<String>();
        for (SmartViewConstants.KPI_EVENT kpiEvent : SmartViewConstants.KPI_EVENT.values()) {
            int eLogLevel = sharedPreferences.getInt("SmartViewConstants" +
                    kpiEvent.name, -1);
            // -1 means the configuration gave this event no level, and such events are never
            // allowed. An event is allowed only when its level is at or below the service level.
            if (eLogLevel != -1) {
                if (eLogLevel <= sLogLevel) {
                    allowedEvents.add(kpiEvent.name);
                }
            }
        }
    }

    /**
     * Cheks whether event is addedd to allowed events
     *
     * @param eventName string with event to check
     * @return true if event is allowed
     */
    boolean isEventLogAllowed(String eventName) {
        // Exact, case-sensitive match against KPI_EVENT names.
        return (allowedEvents.contains(eventName)) ? true : false;
    }
}
