/*
 * Downloads an XML log-policy configuration over HTTP or HTTPS on a background thread and writes
 * the settings for one named service into shared preferences. fetchXML marks the state IN_PROGRESS
 * before starting that thread. The thread then ends with SUCCESS or FAILURE, which callers poll
 * through isParsing(). Parsing takes from the matching service element its url, queue size,
 * expiration and log level, then the log level of each event element that follows it. From any
 * period element it takes the expiry time. A failed download also clears the connectivity flag
 * that callers read.
 */
package com.samsung.smartview.kpi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartview.util.preferences.PreferencesParamNames;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetConfigurationFile {

    private final String CLASS_NAME = this.getClass().getSimpleName();
    private final Logger logger = Logger.getLogger(CompanionActivity.class.getName());

    private XmlPullParserFactory xmlFactoryObject;
    boolean isReleaseServer = false;
    /**
     * Written by the fetch thread and read by polling threads, so it is volatile for visibility.
     * It stays null until fetchXML is first called.
     */
    private volatile ParsingState isParsing;
    private String temp = "";
    private String urlString = "";
    private String urlDevelopmentString = "https://staging.service.example/openapi/dict/logpolicyconfig";
    private String urlReleaseString = "https://release.service.example/openapi/dict/logpolicyconfig";
    private static final int FETCH_XML_TIMEOUT = 2000;
    private String service = "";
    /**
     * Starts true and is cleared by a failed fetch. Nothing in this class sets it back to true.
     */
    public volatile boolean isNetConnectivity = true;
    Context context;
    private CompanionSharedPreferences sharedPreferences;

    // Delegates to the platform's default host name verification
    final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    public GetConfigurationFile(String serviceName, Context context) {
        this.context = context;
        service = serviceName;
        sharedPreferences = new CompanionSharedPreferences(context);
        // Requests go to the release endpoint, unless the setting names another.
        urlString = System.getProperty("smartview.kpi.config.url", urlReleaseString);
    }

    public String getTemp() {
        return temp;
    }

    /**
     * Walks pull events until END_DOCUMENT and acts only on start tags. Every value is written to
     * preferences as soon as it is read.
     */
    public void parseXMLAndStoreIt(XmlPullParser myParser) {
        int event;
        try {
            event = myParser.getEventType();
            // True from the start tag of the matching service until the next service start tag
            // with another name. Event tags are stored only while it is set.
            boolean isOwnService = false;
            ServiceInfo sInfo = null;
            String queue, expiration;
            int time;
            while (event != XmlPullParser.END_DOCUMENT) {
                String name = myParser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if (name.equals("service")) {
                            String service = myParser.getAttributeValue(null, "name");
                            if (service.equals(this.service)) {
                                // store value
                                String url = myParser.getAttributeValue(null, "url");
                                queue = myParser.getAttributeValue(null, "queue_max");
                                expiration = myParser.getAttributeValue(null, "expiration");
                                // A missing or non-numeric attribute throws here and ends in
                                // FAILURE. Values already written to preferences stay written.
                                time = Integer.parseInt(expiration);
                                String loglevel = myParser.getAttributeValue(null, "loglevel");
                                Log.i("KPI", "service" + service + ":" + url);
                                sInfo = new ServiceInfo(url, Integer.parseInt(queue), time, Integer.parseInt(loglevel));
                                sharedPreferences.setServiceInfo(sInfo);
                                isOwnService = true;
                            } else {
                                if (isOwnService)
                                    isOwnService = false;
                            }
                        } else if (name.equals("event") && isOwnService) {
                            String eventName = myParser.getAttributeValue(null, "name");
                            String loglevel = myParser.getAttributeValue(null, "loglevel");
                            // An event named x with loglevel 2 is stored as the int 2 under the
                            // key SmartViewConstantsx.
                            sharedPreferences.putInt("SmartViewConstants" + eventName, Integer.parseInt(loglevel));
                            logger.logp(Level.WARNING, CLASS_NAME, "eventName", eventName + ":" + loglevel);
                        } else if (name.equals("period")) {
                            // A value in the form yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd HH:mm:ss,
                            // replacing the T with a space.
                            String expire = myParser.getAttributeValue(null, "val").replace('T', ' ');
                            logger.info("Expiry time " + expire);
                            sharedPreferences.putString(PreferencesParamNames.KPI_SERVICE_EXPIRE, expire);
                        }
                        break;
                }
                event = myParser.next();
            }
            // Reached only after the whole document has been read without an exception.
            isParsing = ParsingState.SUCCESS;
            Log.i("KPI", "parisng config complete");
        } catch (Exception e) {
            e.printStackTrace();
            isParsing = ParsingState.FAILURE;
        }
    }

    public void fetchXML() {
        // Set before the thread starts, so a caller polling right after this call never sees the
        // previous result.
        isParsing = ParsingState.IN_PROGRESS;
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    HttpsURLConnection https;
                    HttpURLConnection http;
                    xmlFactoryObject = XmlPullParserFactory
                            .newInstance();
                    XmlPullParser myparser = xmlFactoryObject.newPullParser();
                    myparser.setFeature(
                            XmlPullParser.FEATURE_PROCESS_NAMESPACES,
                            false);
                    // Without a connected network the state becomes FAILURE, and the connectivity
                    // flag is left unchanged.
                    if (isOnline()) {
                        URL url = new URL(urlString);
                        if (url.getProtocol().toLowerCase().equals("https")) {
                            https = (HttpsURLConnection) url.openConnection();
                            https.setHostnameVerifier(DO_NOT_VERIFY);
                            http = https;
                        } else {
                            http = (HttpURLConnection) url.openConnection();
                        }
                        // The connect phase and each read of the body are limited to 2000 ms.
                        http.setConnectTimeout(FETCH_XML_TIMEOUT);
                        http.setReadTimeout(FETCH_XML_TIMEOUT);
                        // Every request carries the same fixed CountryCode header.
                        http.setRequestProperty("CountryCode", "KR");
                        http.setRequestMethod("GET");
                        http.setDoInput(true);
                        http.connect();
                        Log.i("KPI", "Connection is made ");
                        InputStream stream = http.getInputStream();

                        myparser.setInput(stream, null);

                        // Parse errors are caught inside parseXMLAndStoreIt and leave
                        // isNetConnectivity set. Only errors from the factory, the connection or
                        // the stream reach the catch below.
                        parseXMLAndStoreIt(myparser);

                        stream.close();
                    } else {
                        isParsing = ParsingState.FAILURE;
                    }
                } catch (Exception e) {
                    // A failed connection or read marks connectivity lost for callers, as well as
                    // ending in FAILURE.
                    isNetConnectivity = false;
                    Log.i("KPI", "Error in get request error" + e.toString());
                    e.printStackTrace();
                    isParsing = ParsingState.FAILURE;
                }

            }
        });
        thread.start();
    }

    public ParsingState isParsing() {
        return isParsing;
    }

    public boolean isInternetConnectivity() {
        return isNetConnectivity;
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

}
