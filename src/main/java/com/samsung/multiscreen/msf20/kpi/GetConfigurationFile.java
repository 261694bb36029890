/*
 * Downloads a log-policy XML from a configuration server on a background thread and copies one
 * named service's settings into shared preferences. Those settings are its upload URL, queue size,
 * expiration and log level, each event's log level, and the config expiry time. fetchXML sets the
 * parse state to IN_PROGRESS before starting the thread, and the thread ends with SUCCESS or
 * FAILURE, so callers poll isParsing() until it changes. The connectivity flag starts true and
 * turns false only when the fetch throws; nothing here sets it back.
 */
package com.samsung.multiscreen.msf20.kpi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.samsung.multiscreen.msf20.preferences.CompanionSharedPreferences;
import com.samsung.multiscreen.msf20.preferences.PreferencesParamNames;
import com.samsung.multiscreen.msf20.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetConfigurationFile {

    private XmlPullParserFactory xmlFactoryObject;
    /**
     * Null until fetchXML runs. It is volatile so a thread polling isParsing() sees the value
     * written by the worker thread.
     */
    private volatile ParsingState isParsing;
    private final String TAG = getClass().getSimpleName();
    private CompanionSharedPreferences sharedPreferences;
    private String urlString = "";
    private String urlDevelopmentString = "https://config-dev.example/openapi/dict/logpolicyconfig";
    private String urlReleaseString = "https://config-prod.example/openapi/dict/logpolicyconfig";
    private String service = "";
    /**
     * Used for both the connect and the read timeout, in milliseconds, so a stalled server fails
     * the fetch after about two seconds in either phase.
     */
    final private static int FETCH_XML_TIMEOUT = 2000;
    /**
     * Read by KpiService.sendLog, which drops log lines while this is false.
     */
    public volatile boolean isNetConnectivity = true;
    Context context;

    public GetConfigurationFile(String service, Context context) {
        this.context = context;
        // service is compared with each service tag's name attribute during parsing. urlString is
        // set only in this constructor.
        this.service = service;
        sharedPreferences = CompanionSharedPreferences.getInstance(context);
        // Every fetch in this class uses the release URL, unless the setting names another.
        urlString = System.getProperty("smartview.kpi.config.url", urlReleaseString);
    }

    /**
     * Parse the xml for service value, and setting the current service Info
     *
     * @param xml
     */
    public void parseXMLAndStoreIt(XmlPullParser xml) {
        Log.i(TAG, "starting parseXMLAndStoreIt");
        try {
            // Walks pull events until END_DOCUMENT and acts only on start tags. Event tags count
            // only while the last service tag seen matched this.service, so events before any
            // service tag, or under another service, are skipped.
            int eventType = xml.getEventType();
            boolean isTargetServiceOfInterest = false;
            String serviceName = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = xml.getName();
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (name.equals("service")) {
                        serviceName = xml.getAttributeValue(null, "name");
                        // A service tag without a name attribute gives null here and throws, which
                        // the catch turns into FAILURE. Values already written to preferences
                        // stay.
                        if (serviceName.equals(service)) {
                            isTargetServiceOfInterest = true;
                            String url = xml.getAttributeValue(null, "url");
                            // All three numbers must be integer strings. A missing or non-numeric
                            // attribute throws NumberFormatException and ends parsing as FAILURE.
                            int qSize = Integer.parseInt(xml.getAttributeValue(null, "queue_max"));
                            int expiration = Integer.parseInt(xml.getAttributeValue(null, "expiration"));
                            int logLevel = Integer.parseInt(xml.getAttributeValue(null, "loglevel"));
                            Log.i(TAG, "service" + serviceName + ":" + url);
                            ServiceInfo serviceInfo = new ServiceInfo(url, qSize, expiration, logLevel);
                            // Overwrites the stored service info each time a matching service tag
                            // appears, so the last match wins.
                            sharedPreferences.setServiceInfo(serviceInfo);
                        } else {
                            // Any other service name closes the matching section.
                            if (isTargetServiceOfInterest == true)
                                isTargetServiceOfInterest = false;
                        }

                    } else if (name.equals("event") && isTargetServiceOfInterest == true) {
                        // Event levels are read on the start tag. Each one is stored under
                        // "SmartViewConstants" plus the event name, the key that resetLogLevels and
                        // createEventList in KpiService use.
                        String eventName = xml.getAttributeValue(null, "name");
                        String logLevel = xml.getAttributeValue(null, "loglevel");
                        sharedPreferences.putInt("SmartViewConstants" + eventName, Integer.parseInt(logLevel));
                        Log.i(TAG, "eventName" + eventName + ":" + logLevel);
                    } else if (name.equals("period")) {
                        // Period tags are read whatever service is current. Replacing the 'T'
                        // separator with a space gives the "yyyy-MM-dd HH:mm:ss" shape that
                        // KpiService.isExpired parses; a value it cannot parse counts as expired
                        // there.
                        String expiryTime = xml.getAttributeValue(null, "val");
                        expiryTime = expiryTime.replace('T', ' ');
                        Log.i(TAG, "Expiry time " + expiryTime);
                        sharedPreferences.putString(PreferencesParamNames.KPI_SERVICE_EXPIRE, expiryTime);
                    }

                    break;
                case XmlPullParser.END_TAG:
                    break;
                default:
                    break;
                }
                eventType = xml.next();
            }
            // SUCCESS is set even when no service tag matched. In that case no service info is
            // written, and any previously stored one remains.
            isParsing = ParsingState.SUCCESS;
            Log.i("KPI", "parisng config complete");

        } catch (Exception e) {
            e.printStackTrace();
            isParsing = ParsingState.FAILURE;
        }
    }

    /**
     * This method creates a Thread which will connect to the configuration
     * server to fetch the xml, then parse the xml for the given service.
     */
    public void fetchXML() {
        // Set before the thread starts, so a caller polling right after this call never sees the
        // previous result.
        isParsing = ParsingState.IN_PROGRESS;
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                InputStream inputStream = null;
                try {

                    xmlFactoryObject = XmlPullParserFactory.newInstance();
                    XmlPullParser xmlParser = xmlFactoryObject.newPullParser();
                    xmlParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    // When offline, the request is skipped and FAILURE is reported without
                    // touching isNetConnectivity.
                    if(isOnline())
                    {
                        URL url = new URL(urlString);
                        HttpURLConnection httpConnection;
                        // Only https URLs get the host name verifier; any other scheme uses a
                        // plain HttpURLConnection.
                        if (url.getProtocol().toLowerCase().equals("https")) {
                            httpConnection = (HttpsURLConnection) url.openConnection();
                            ((HttpsURLConnection) httpConnection).setHostnameVerifier(DO_NOT_VERIFY);

                        } else {
                            httpConnection = (HttpURLConnection) url.openConnection();
                        }
                        httpConnection.setConnectTimeout(FETCH_XML_TIMEOUT);
                        httpConnection.setReadTimeout(FETCH_XML_TIMEOUT);
                        // Every request sends the same fixed CountryCode header.
                        httpConnection.setRequestProperty("CountryCode", "KR");
                        httpConnection.setRequestMethod("GET");
                        httpConnection.setDoInput(true);
                        httpConnection.connect();

                        Log.i("KPI", "Connection is made ");
                        inputStream = httpConnection.getInputStream();
                        // A null encoding lets the parser detect it from the XML declaration.
                        xmlParser.setInput(inputStream, null);
                        parseXMLAndStoreIt(xmlParser);
                    }else
                    {
                        isParsing = ParsingState.FAILURE;
                    }


                } catch (Exception e) {
                    // Failures in parser setup, connecting or opening the stream land here, and
                    // only this path clears the connectivity flag. Exceptions inside
                    // parseXMLAndStoreIt are caught there and leave the flag unchanged.
                    isNetConnectivity = false;
                    Log.i("KPI", "Error in get request error" + e.toString());
                    e.printStackTrace();
                    isParsing = ParsingState.FAILURE;
                } finally {

                    // The stream is closed whether parsing succeeded or failed.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ie) {
                            ie.printStackTrace();
                        }
                    }
                }

            }
        });

        thread.start();
    }

    /**
     * Returns null before the first fetchXML call on this object.
     */
    public ParsingState isParsing() {
        return isParsing;
    }

    public boolean isInternetConnectivity() {
        return isNetConnectivity;
    }

    /**
     * Checks the host name with the platform's default verifier.
     */
    static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * Asks ConnectivityManager for the active network. No network, or one not yet connected,
     * counts as offline.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

}
