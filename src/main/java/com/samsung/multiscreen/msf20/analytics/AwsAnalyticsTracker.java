package com.samsung.multiscreen.msf20.analytics;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.amazonaws.regions.Regions;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;

/**
 * This is the Analytics tracker that is responsible for sending usage
 * statistics to the Amazon AWS Mobile Analytics engine.
 * 
 */
public class AwsAnalyticsTracker {

    /**
     * The Application context
     */
    private final Context context = SmartViewApplication.getInstance();

    /**
     * The mobile analytics manager
     */
    private static MobileAnalyticsManager analytics;

    /*
     * 
     * CONSTANTS
     */

    // Events
    private static final String APP_IN_FOCUS = "APP_IN_FOCUS";
    private static final String APP_LOST_FOCUS = "APP_LOST_FOCUS";
    private static final String TV_APP_LAUNCH = "TV_APP_LAUNCH";
    private static final String TV_CONTENT_LAUNCH = "TV_CONTENT_LAUNCH";
    private static final String DISCOVERED_TV = "DISCOVERED_TV";
    private static final String CONNECTED_TV = "CONNECTED_TV";
    private static final String REMOTE_USAGE = "REMOTE_USAGE";
    private static final String SEARCH_TERM = "SEARCH_TERM";
    private static final String NOTIFICATION_LAUNCH = "NOTIFICATION_LAUNCH";
    private static final String CASTING = "CASTING";
    private static final String APP_INSTALL = "APP_INSTALL";

    /**
     * Constructor
     */
    public AwsAnalyticsTracker() {
    }

    /**
     * Initialize the Analytics tracker
     */
    public void init() {
        initCognitoCredentialsProvider();
        // The credentials provider is built first, and the analytics manager is set up after it.
        setupAwsMobileReporting();
    }

    /**
     * Initialize the AWS Credential Provider to allow for anonymous information
     * protection.
     */
    private void initCognitoCredentialsProvider() {
        // Get identity id which will automatically cached in
        // CognitoCachingCredentialsProvider
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                context,
                context.getResources().getText(R.string.aws_account_id)
                        .toString(), // AWS Account id
                context.getResources().getText(R.string.aws_pool_id)
                        .toString(), // cognitoidentitypoolid
                context.getResources().getText(R.string.aws_unauth_role)
                        .toString(), // unauthrole
                context.getResources().getText(R.string.aws_auth_role)
                        .toString(), // authrole
                Regions.US_EAST_1);
    }

    /**
     * Initialize the AWS Reporter.
     */
    protected void setupAwsMobileReporting() {
        // If the manager throws InitializationException, analytics keeps its previous value, which
        // is null if setup never succeeded. The session methods then do nothing.
        try {
            // analytics is static, so every tracker instance shares this one manager, and each
            // call here reassigns it.
            analytics = MobileAnalyticsManager
                    .getOrCreateInstance(
                            context,
                            context.getResources().getText(R.string.aws_app_id)
                                    .toString(), // AppId
                            context.getResources().getText(R.string.aws_pool_id)
                                    .toString()); // CognitoPoolId

        } catch (InitializationException ex) {
            // Analytics stays uninitialized on failure
        }
    }

    /*
     * =============================================
     * EVENT REPORTING
     * =============================================
     */

    /**
     * Record the session resuming.
     */
    public void sendResumeSessionEvent() {
        // This check turns the session call into a no-op when init() was never run or setup
        // failed.
        if (analytics != null) {
            analytics.getSessionClient().resumeSession();
        }
    }

    /**
     * Record the session pausing.
     */
    public void sendPauseSessionEvent() {
        if (analytics != null) {
            // The session is paused first and the queue is flushed right after, so events recorded
            // up to the pause are sent now.
            analytics.getSessionClient().pauseSession();
            // Submit the recorded events immediately.
            analytics.getEventClient().submitEvents();
        }
    }

    /**
     * Track when the app gains focus.
     */
    public void sendAppInFocusEvent() {
        // Every send*Event method below, like the two session methods, does nothing when init()
        // was never run or setup failed.
        if (analytics == null) {
            return;
        }
        final AnalyticsEvent event = analytics.getEventClient().createEvent(APP_IN_FOCUS);
        submitEvent(event);
    }

    /**
     * Track when the app loses focus.
     **/
    public void sendAppLostFocusEvent() {
        if (analytics == null) {
            return;
        }
        final AnalyticsEvent event = analytics.getEventClient().createEvent(APP_LOST_FOCUS);
        submitEvent(event);
    }

    /**
     * Track when the user launches an App
     *
     * @param appName The app name
     */
    public void sendAppLaunchEvent(final String appName) {
        if (analytics == null) {
            return;
        }

        final AnalyticsEvent event = analytics
                .getEventClient()
                .createEvent(TV_APP_LAUNCH)
                .withAttribute(
                        "AppName", appName);
        submitEvent(event);
    }

    /**
     * Track if the user launched content (ex: movie)
     *
     * @param appId The App Id
     * @param appName The app name
     * @param metaTag The meta tag
     * @param title The content title (ex: Movie Name)
     */
    public void sendContentLaunchEvent(final String appId,
            final String appName,
            final String metaTag,
            final String title) {

        if (analytics == null) {
            return;
        }
        final AnalyticsEvent event = analytics
                .getEventClient()
                .createEvent(TV_CONTENT_LAUNCH)
                .withAttribute("AppId", appId)
                .withAttribute("AppName", appName)
                .withAttribute("MetaTag", metaTag)
                .withAttribute("Title", title);
        submitEvent(event);
    }

    /**
     * Track the # of TV's found in a discover.
     *
     * @param numTV The number of TV's found
     */
    public void sendDiscoveredTVEvent(final int numTV) {
        // The count is sent as a string attribute; for example 3 becomes "3".
        if (analytics == null) {
            return;
        }
        final AnalyticsEvent event = analytics
                .getEventClient()
                .createEvent(DISCOVERED_TV)
                .withAttribute(
                        "NumTV",
                        String.valueOf(numTV));
        submitEvent(event);
    }

    /**
     * Track a connection attempt to the TV and its result.
     *
     * @param model
     * @param year
     * @param result
     */
    public void sendConnectedTVEvent(final String model, final String year,
            final String result) {
        if (analytics == null) {
            return;
        }
        final AnalyticsEvent event = analytics
                .getEventClient()
                .createEvent(CONNECTED_TV)
                .withAttribute("Model",
                        model)
                .withAttribute(
                        "Year",
                        year)
                .withAttribute(
                        "Result",
                        result);
        submitEvent(event);
    }

    /**
     * Track the frequency of remote button usage.
     *
     * @param btn The name of the button pressed
     */
    public void sendRemoteUsageEvent(final String btn) {
        if (analytics == null) {
            return;
        }
        final AnalyticsEvent event = analytics.getEventClient().createEvent(REMOTE_USAGE)
                .withAttribute("Btn", btn);
        submitEvent(event);
    }

    /**
     * Track search terms.
     *
     * @param term The search term
     */
    public void sendSearchTermEvent(final String term) {
        if (analytics == null) {
            return;
        }
        final AnalyticsEvent event = analytics.getEventClient().createEvent(SEARCH_TERM)
                .withAttribute("Term", term);
        submitEvent(event);
    }

    /**
     * Track when the notification launches
     *
     * @param appId The App Id
     * @param appName The app name
     * @param metaTag The meta tag
     * @param title The content title (ex: Movie Name)
     */
    public void sendNotificationLaunchEvent(final String appId,
            final String appName,
            final String metaTag,
            final String title) {

        // This uses the same four attribute keys as the TV_CONTENT_LAUNCH event.
        if (analytics == null) {
            return;
        }
        final AnalyticsEvent event = analytics.getEventClient()
                .createEvent(NOTIFICATION_LAUNCH)
                .withAttribute("AppId", appId)
                .withAttribute("AppName", appName)
                .withAttribute("MetaTag", metaTag)
                .withAttribute("Title", title);
        submitEvent(event);
    }

    /**
     * Track when casting is kicked off and what media is casting.
     *
     * @param mediaType - ex: music,picture,video
     */
    public void sendCastingEvent(final String mediaType) {
        if (analytics == null) {
            return;
        }
        final AnalyticsEvent event = analytics.getEventClient().createEvent(CASTING)
                .withAttribute("MediaType",
                        mediaType);
        submitEvent(event);
    }

    /**
     * Send on App Install
     *
     * @param campaignId
     */
    public void sendAppInstallEvent(final String campaignId) {
        if (analytics == null) {
            return;
        }
        final AnalyticsEvent event = analytics.getEventClient()
                .createEvent(APP_INSTALL)
                .withAttribute("CampaignId", campaignId);
        submitEvent(event);
    }

    /**
     * Main Call to record the event, append the timestamp, and submit the
     * event
     *
     * @param event The event to send
     */
    private void submitEvent(final AnalyticsEvent event) {
        // Each event gets a "Timestamp" attribute here, so every event type carries one. The value
        // is milliseconds since the epoch as a decimal string.
        event.withAttribute("Timestamp",
                String.valueOf(System.currentTimeMillis()));
        // The event is recorded and then submitted at once. submitEvents sends everything the
        // event client has queued, not only this event.
        analytics.getEventClient().recordEvent(event);
        analytics.getEventClient().submitEvents();
    }

}
