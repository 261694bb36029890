package com.pv.twonky.localserver;

/**
 * Each constant carries the option key string, which toString returns and fromString matches.
 * Declaration order matters. LocalServerSettings counts set options in this order when indexing
 * them, and an EnumMap iterates in it. Inserting or moving a constant shifts the index of every
 * set option after it.
 */
public enum LocalServerOption
{
    /**
     * Set the verbosity level of the built-in logging. This can be any
     * combination of:<br>
     * <ul>
     * <li>p = PANIC</li>
     * <li>a = ALERT</li>
     * <li>c = CRITICAL</li>
     * <li>e = ERROR</li>
     * <li>m = CONVERSATION</li>
     * <li>n = NOTICE</li>
     * <li>i = INFORMATION</li>
     * <li>d = DEBUG</li>
     * <li>t = TRACE</li>
     * <li>w = WARNINGS (error logs)</li>
     * </ul>
     * Defines which log messages to show. Multiple debug modules can be
     * combined.
     */
    LOG_SOURCES("v"),
    
    /**
     * Log output Level. Higher values result in more verbose output:
     * <ul>
     * <li>0: only fatal errors</li>
     * <li>1: errors and warnings</li>
     * <li>2: notifications</li>
     * <li>3: detailed notifications</li>
     * <li>4: debug information</li>
     * <li>5: all of this</li>
     * </ul>
     */
    LOG_LEVEL("vlevel"),
    
    /**
     * Sets the application data directory. This directory is used for various configuration databases, the
     * server log, for example, and potentially other files.
     */
    APP_DATA_DIRECTORY("appdata"),
    
    /**
     * Sets the removable mount point (or drive) and activates Removable Media
     * service for this mount point.
     */
    RM_HOME_DRIVE("rmhomedrive"),

    /**
     * Sets the server language.
     */
    LANGUAGE("language"),
    
    /**
     * Sets the directory to share/serve.<br>
     * Can share multiple directories. Must use the following format: [A|MVP]|directory
     * Where A = shares all content.
     * M = shares Music
     * V = shares Videos
     * P= shares Pictures.
     */
    CONTENT_DIRECTORY("contentdir"),
    
    /**
     * One of "real", "virtual"
     */
    CONTENT_DISCOVERY_MODE("contentdiscoverymode"),
    
    /**
     * Ignore files and directories matching a specified name.
     */
    IGNORE_DIRECTORY("ignoredir"),

    /**
     * If this is set, tracks from albums in that directory do not get grouped
     * by album for the Album browsing.
     */
    COMPILATIONS_DIRECTORY("compilationsdir"),

    /**
     * Directory used to look up album art for audio files.
     */
    ALBUM_ART_DIRECTORY("albumartdir"),

    /**
     * If enabled, duplicates are not removed when tracks with the same name and
     * path are found.
     */
    DISABLE_DUPLICATE_REMOVAL("disableduplicateremoval"),

    /**
     * Ignore a directory when a file with a certain name is found.
     */
    IGNORE_DIR_WITH_FILE("ignoredirwithfile"),

    /**
     * Full file name for the iTunes XML library file.
     */
    ITUNES_LIBRARY("ituneslib"),

    /**
     * Sets the friendlyName for UPnP devices in the local network.
     */
    FRIENDLY_NAME("friendlyname"),

    /**
     * If NO, disables the server's web interface.
     */
    ENABLE_WEB_UI("enableweb"),

    /**
     * Sets whether the media server shall follow symbolic links and hard links
     * when scanning for content.
     */
    FOLLOW_LINKS("followlinks"),

    /**
     * Directory where the server stores its databases.
     */
    DATABASE_DIRECTORY("dbdir"),

    /**
     * If set to YES, the server restarts UPnP if the network interface
     * connection changed.
     */
    RESTART_ON_NIC_CHANGE("nicrestart"),

    /**
     * The http port where the server listens for incoming TCP/IP connections
     * from clients.
     */
    HTTP_PORT("httpport"),

    /**
     * The port where the server listens for incoming TCP/IP connections from
     * remote clients.
     */
    HTTP_REMOTE_PORT("httpremoteport"),

    /**
     * Automatically update the dyndns name.
     */
    DYN_DNS("dyndns"),

    /**
     * Overwrites the server IP address announced to the network.
     */
    IP("ip"),

    /**
     * Base location of the content served by the server.
     */
    CONTENT_BASE("contentbase"),

    /**
     * Cache directory to use.
     */
    CACHE_DIR("cachedir"),

    /**
     * Maximum size of the cache.
     */
    CACHE_MAX_SIZE("cachemaxsize"),

    /**
     * Restricts the number of items a client gets when browsing the server.
     */
    MAX_ITEMS("maxitems"),

    /**
     * Sets the stack size of the server.
     */
    STACK_SIZE("stack_size"),

    /**
     * Clears clients connected to the server when the server is restarted.
     */
    CLEAR_CLIENTS_ON_RESTART("clearclientsonrestart"),

    /**
     * Disables the local SSDP service (Simple Service Discovery Protocol).
     */
    DISABLE_LOCAL_SSDP("disablelocalssdp"),

    /**
     * Disables the MediaFusion PlugIn.
     */
    DISABLE_MEDIA_FUSION("disablemediafusion"),

    /**
     * Restricts the number of client connections.
     */
    HTTP_SESSION_LIMIT("httpsessionlimit"),

    /**
     * Maximum number of pixels for the image scaler.
     */
    SCALER_MAX_PIXELS("scalermaxpixels"),

    /**
     * On starting the server, the server clears the cache directory set under
     * CacheDir.
     */
    CLEAR_CACHE_ON_RESTART("clearcacheonrestart"),

    /**
     * Lets the user set the default start view for the Web UI.
     */
    DEFAULT_VIEW("defaultview"),

    /**
     * Directory from which uploaded files are imported.
     */
    IMPORT_DIR("importdir"),

    /**
     * Controls time based seeking by clients.
     */
    DISABLE_TIME_SEEK("disabletimeseek"),

    /**
     * Logs the specified text message when logging system is restarted.
     */
    FLUSH_LOG_MESSAGE("flushlogmsg"),

    /**
     * How many bytes are pushed per request to the streaming client.
     */
    STREAM_BUFFER("streambuffer"),

    /**
     * Whether to enable UPnP uploads.
     */
    UPLOAD_ENABLED("uploadenabled"),

    /**
     * Limits the number of media files a client can upload.
     */
    UPLOAD_LIMIT("upnpuploadlimit"),

    /**
     * Set managed directory for sync transfers.
     */
    SERVER_MANAGED_MUSIC_DIR("servermanagedmusicdir"),

    /**
     * Set managed directory for sync transfers.
     */
    SERVER_MANAGED_PICTURE_DIR("servermanagedpicturedir"),

    /**
     * Set managed directory for sync transfers.
     */
    SERVER_MANAGED_VIDEO_DIR("servermanagedvideodir"),

    /**
     * Limits the maximum size of individual media files a client can upload.
     */
    UPLOAD_MAX_FILE_SIZE("uploadmaxfilesize"),

    /**
     * Restrict UPnP uploads to menu browsable content types, such as audio, video or image uploads only.
     */
    UPLOAD_RESTRICTED_PROFILES("uploadrestrictedprofiles"),

    /**
     * Lets you configure the "upload to server" (UPnP uploads) to also allow uploads to removable media
     * (e.g. USB attached storage devices)
     */
    UPLOAD_REMOVABLE_MEDIA("rmupload"),

    /**
     * Disables the sleep mode of the server.
     */
    DISABLE_SLEEP_MODE("disablesleepmode"),

    /**
     * Sets the directory to be secured
     */
    SECURE_FOLDER_PATH("secure_folder_path"),

    /**
     * Use this to limit the default file types the server allows to share on the network.
     */
    MEDIA_TYPE_FILTER("mediatypefilter"),
    
    /**
     * Sets the platform.
     */
    PLATFORM("platform"),

    /**
     * Override the name of the ini file inside the share folder
     */
    INI_NAME("ininame"),

    /**
     * Override the path of the ini including absolute path
     */
    INI_PATH("inipath"),

    /**
     * Set the ini to read only mode
     */
    READ_ONLY("read_only"),

    /**
     * Sets the time to live value of the SSDP part of MediaServer.
     */
    SSDP_TTL("ssdpttl"),

    /**
     * Enable TLS security over the RPC connections
     */
    ENABLE_TLS("enabletls"),

    /**
     * Set the user id for the RPC connection.
     */
    USER_ID("userid"),

    /**
     * Enable the twonky media client web api.
     */
    ENABLE_NMC_WEB_API("enablenmcwebapi"),

    /**
     * If set to no, client option will be retrieved but the enabled attribute left at its default value.
     */
    CLIENT_AUTO_ENABLE("clientautoenable"),

    /**
     * Define the codepage to use when serving metadata to clients.
     */
    CODE_PAGE("codepage"),

    /**
     * Set the rescan interval.
     */
    SCAN_TIME("scantime"),

    /**
     * Writes statistics file of shared content.
     */
    MEDIA_STATISTICS_ENABLED("mediastatisticsenabled"),

    /**
     * Writes statistics file of shared content to the given directory.
     */
    MEDIA_STATISTICS_DIRECTORY("mediastatisticsdir"),

    /**
     * Automatically shares any directory on the attached removable media.
     */
    AUTOSHARE("rmautoshare"),

    /**
     * Disables device menu entries in the UPnP device description.
     */
    SUPPRESS_MENU("suppressmenu"),

    /**
     * Sets whether the server will serve as a server or client.
     */
    AGGREGATION("aggregation"),

    /**
     * Sets the aggregation mode.
     */
    AGGREGATION_MODE("aggmode"),

    /**
     * If set to yes a new update will be installed automatically without any confirmation of the user.
     */
    AUTO_UPDATE_INSTALL("autoupdateinstall"),

    /**
     * Sets whether the Remote access option is hidden or shown in the Web UI.
     */
    REMOTE_ACCESS("remoteaccess"),
    
    /**
     * Sets whether the Remote access option is hidden or shown in the Web UI.
     */
    REMOTE_ACCESS_FLASH("remoteaccessflash"),
    
    /**
     * Restricts the number of DTCP sessions.
     */
    DTCP_SESSION_LIMIT("dtcpsessionlimit"),
    
    /**
     * Sets the upload destination according to its friendly name.
     */
    UPLOAD_DESTINATION_FRIENDLY_NAME("uploaddestinationfriendlyname"),

    /**
     * Configures the invalid position to make the app keep rendering the
     * frame it is currently at.
     */
    HDRL_NEXT_READY_VALUE("hdrlnextreadyvalue"),

    /**
     * Whether transcoded streams should be generated with non-keyframe timestamps.
     */
    ENABLE_NON_KEYFRAMES("enablenonkeyframetstgen"),

    /**
     * Disables My Twonky facility and related web ui menus.
     */
    DISABLE_MY_TWONKY("disablemytwonky"),

    /**
     * Controls if a folder link will show up in the web interface.
     */
    INCLUDE_FOLDER("includefolder"),

    /**
     * Controls whether the ruiServer is enabled or not.
     */
    ENABLER_UI_SERVER("enableruiserver"),

    /**
     * Enables a virtual device that handles the queue server like one UPnP queue.
     */
    ENABLE_QUEUE_HANDLER_DEVICE("enablequeuehandlerdevice"),

    /**
     * Set if network interface changes cause client object table to be cleared
     */
    CLEAR_CLIENT_SONIC_CHANGE("clearclientsonnicchange"),

    /**
     * Limit the number of responses for devicedescriptions for a specific ip
     */
    LIMIT_DEVDESC_RESPONSES_IP("limit_devdesc_responses_ip"),

    /**
     * Limit the number of responses for devicedescriptions for a specific user agent
     */
    LIMIT_DEVDESC_RESPONSES_UA("limit_devdesc_responses_ua"),

    /**
     * Ignores thumbnails embedded in media files.
     */
    INI_IGNORE_EMBEDDED_THUMBNAILS("ignore_embedded_thumbnails"),

    /**
     * Forces the server to scan the share dirs at the first startup
     */
    FORCE_INITIAL_SCAN("forceinitialscan"),

    /**
     * Defines the app-id of the Chromecast receiver app.
     */
    CHROMECAST_RECEIVER_APP_ID("chromecast_receiver_app_id"),

    /**
     * Comma-separated list of genres to distinguish audiobooks from music.
     * If a file is assigned to a genre listed here then it is treated as
     * an audiobook.
     */
    AUDIOBOOK_GENRES("audiobookgenres"),
    
    /**
     * Semicolon-separated list of path locations that are associated to audiobooks.
     * If a file is located in a path listed here then it is treated as
     * an audiobook.
     */
    AUDIOBOOK_LOCATIONS("audiobooklocations"),

    /**
     * Port used for the SSDP heartbeat.
     */
    SSDP_HEARTBEAT_PORT("ssdpheartbeatport"),

    /**
     * Port used for multicast SSDP.
     */
    SSDP_MULTICAST_PORT("ssdp_multicast_port"),

    /**
     * Uses title meta-data based on a non-UTF-8 encoded filename.
     */
    TITLE_FROM_FILENAME_FOR_NON_UTF8("title_from_filename_for_non_utf8"),

    /**
     * Always shows files in the media items, even if they are not handled by
     * a plugin.
     */
    DISABLE_UNSUPPORTED_MARKER("disableunsupportedmarker"),

    /**
     * Disables the local proxy server.
     */
    DISABLE_PROXY_SERVER("disableproxyserver"),

    /**
     * Disables the server's IP reporting.
     */
    DISABLE_IP_REPORTING("disable_ip_reporting");

    private final String mValue;
    private final boolean mRpcOption;

    /**
     * Looks up by key string, not by constant name: "httpport" gives HTTP_PORT, while "HTTP_PORT"
     * gives null. Whitespace around the argument is ignored, so " dbdir " gives
     * DATABASE_DIRECTORY. A null argument throws NullPointerException from trim.
     */
    public static LocalServerOption fromString(String name) {
        // Each call copies values() and may scan every constant before returning.
        for (LocalServerOption option : LocalServerOption.values()) {
            if (option.mValue.equals(name.trim())) {
                return option;
            }
        }
        // Callers must handle null for an unknown key, since no default option is returned.
        return null;
    }

    /**
     * Every constant above uses this constructor, so isRpcOption returns true for all of them.
     */
    private LocalServerOption(String value) {
        this(value, true);
    }

    /**
     * The flag is fixed at construction and cannot change afterwards.
     */
    private LocalServerOption(String value, boolean isRpcOption) {
        mValue = value;
        mRpcOption = isRpcOption;
    }

    /**
     * Returns the key, e.g. "vlevel" for LOG_LEVEL. String concatenation and maps keyed by
     * toString therefore see the key; name() gives the constant name.
     */
    @Override
    public String toString() {
        return mValue;
    }
    
    public boolean isRpcOption() {
        return mRpcOption;
    }
}
