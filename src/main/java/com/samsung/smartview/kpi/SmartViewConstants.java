package com.samsung.smartview.kpi;

/**
 * Shared constants for KPI logging.
 */
public interface SmartViewConstants {

	/**
	 * These are SimpleDateFormat patterns. The server form adds Z, a numeric zone offset such as
	 * "+0900".
	 */
	public static final String KPI_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String KPI_DATE_TIME_TOSERVER_FORMAT = "yyyy-MM-dd HH:mm:ssZ"; 
	
	
	/**
	 * Each event pairs a code, held in id, with a readable label, held in name. Codes run from
	 * EV001 to EV052 and then from PG001 to PG007, and each code appears only once.
	 */
	enum KPI_EVENT {
		/*
		 * KPI EVENT CODE
		 * EV001=Select Connect Button, EV002=Select Power Button 
		 * EV003=Select WI-FI Button, EV004=Select Refresh Button
		 * EV005=Discovered TV, EV006=Not Found TV
		 * EV007=PIN_MISSMATCHED, EV008=PIN_ERROR_CANCELLED 
		 * EV009=PIN_TIMEOUT, EV010=PAIRING_SUCCESS 
		 * EV011=CONNECTED_TV, EV012=CHANGE_UPDATE_FREQENCY
		 * EV013=START_MINI_PLAYER, EV014=PLAY_QUEUE_LIST 
		 * EV015=CHANGE_CONNECT_DEVICE, EV016=SEE_VERSION_INFORMATION
		 * EV017=SEE_LICENSE, EV018=SEND_FEEDBACK
		 * EV019=PARTY_MODE, EV020=SEND_LIST
		 * EV021=START_SAMSUNG_SMARTVIEW, EV022=USAGE_TIME
		 * EV023=UNKNOWN_ERROR, EV024=NOT_SUPPORTED_ERROR
		 * EV025=SEE_PRIVACY_POLICY
                 * EV026=SMV_ENTER_HOME_CONTROL
                 * EV027=SMV_ENTER_REMOTE_CONTROL
                 * EV028=SMV_SELECT_PLAYBUTTON
                 * EV029=SMV_USE_RC_BTN_POWER
                 * EV030=SMV_USE_RC_BTN_VOLUME
                 * EV031=SMV_USE_RC_BTN_MUTE
                 * EV032=SMV_USE_RC_BTN_CHANNEL
                 * EV033=SMV_USE_RC_BTN_NUMBUTTON_COL
                 * EV034=SMV_USE_RC_BTN_DIRECTION_PAD
                 * EV035=SMV_USE_RC_BTN_ENTER
                 * EV036=SMV_USE_RC_BTN_RETURN
                 * EV037=SMV_USE_RC_BTN_SMARTHUB
                 * EV038=SMV_USE_RC_BTN_EXTRA
                 * EV039=SMV_USE_RC_BTN_REWIND
                 * EV040=SMV_USE_RC_BTN_PLAY
                 * EV041=SMV_USE_RC_BTN_PAUSE
                 * EV042=SMV_USE_RC_BTN_FF
                 * EV043=SMV_USE_RC_BTN_MORE
                 * EV044=SMV_USE_RC_MENU_SOURCE
                 * EV045=SMV_USE_RC_MENU_SETTINGS
                 * EV046=SMV_USE_RC_MENU_CHANNELLIST
                 * EV047=SMV_USE_RC_MENU_GUIDE
                 * EV048=SMV_USE_RC_MENU_CH_NUM_CLOSE_BUTTON
                 * EV049=SMV_USE_RC_MENU_NUM_BUTTON
                 * EV050=SMV_USE_RC_MENU_PRECHSGH
                 * EV051=SMV_ENTER_HOME
                 * EV052=SMV_USE_RC_BTN_VOICE
		 */

		// CONNECT event
		EVENT_RCONNECT_NAME("EV001", "BTN_CONNECT"), EVENT_SELECT_POWER_BTN(
				"EV002", "BTN_POWER"), EVENT_SELECT_WIFI_BTN("EV003",
				"BTN_WIFI"),

		// DISCOVERY event
		EVENT_REFRESH_NAME("EV004", "BTN_REFRESH"), EVENT_DISCOVERED_TV_NAME(
				"EV005", "DISCOVERED_TV"), EVENT_NOT_DISCOVERED_TV_NAME(
				"EV006", "NOT_FOUND_TV"),

		// PIN pairing
		EVENT_PIN_INCORRECT_NAME("EV007", "PIN_INCORRECT"),
		/**
		 * Together with EV007 these cover the pairing outcomes: retry error, timeout and success.
		 */
		EVENT_PIN_TRY_ERROR_NAME("EV008", "PIN_TRY_ERROR"), EVENT_PIN_TIMEOUT(
				"EV009", "PIN_TIMEOUT"), EVENT_SUCCESS_PAIRING_NAME("EV010",
				"SUCCESS_PAIRING"),

		// Connected to device event
		EVENT_SHARED_TV_NAME("EV011", "SHARING"),

		// change slideshow speed
		EVENT_SLIDESHOW_SPEED_TYPE("EV012", "SLIDESHOW"),

		// mini player stopped
		EVENT_MINI_PLAY_STOPPED("EV013", "MINI_PLAY"),

		// queue list played
		EVENT_QUEUE_LIST_PLAY("EV014", "QUEUE_LIST_PLAY"),

		// action menu connect to TV pressed
		EVENT_MENU_CONNECT_TV("EV015", "MENU_CHANGE_TV"),

		// action menu--> version information
		EVENT_MENU_VERSION_INFO("EV016", "MENU_VERSION_INFO"),

		// action menu--> license
		EVENT_MENU_LICENSE_INFO("EV017", "MENU_LICENSE_INFO"),

		// send report clicked
		EVENT_MENU_ERROR_REPORT("EV018", "MENU_SEND_REPORT"),

		// options menu party mode
		EVENT_MENU_PARTYMODE("EV019", "MENU_PARTYMODE"),

		// options menu party send list
		EVENT_SEND_LIST("EV020", "SEND_LIST"),

		// application start
		EVENT_APP_START("EV021", "APP_START"),

		// application usage time
		EVENT_USAGE_TIME("EV022", "USAGE_TIME"),

		// if error
		EVENT_UNKNOWN_ERROR("EV023", "ERROR_UNKNOWN"),

		// not supported error
		EVENT_NOTSUPPORTED_ERROR("EV024", "ERROR_NOT_SUPPORT"),

		// options menu privacy policy
		EVENT_MENU_PRIVACY_POLICY("EV025", "MENU_PRIVACY_POLICY"),
		// action menu--> home
		EVENT_MENU_HOME("EV026", "MENU_HOME"),
		// remote control entered, play button
        EVENT_ENTER_REMOTE_CONTROL("EV027", "ENTER_REMOTE_CONTROL"),
        EVENT_BTN_PLAY("EV028", "BTN_PLAY"),

	      // remote control
	        EVENT_RC_POWER("EV029", "RC_POWER"),
	        /**
	         * Remote control buttons and menus, from EV029 to EV052, listed in code order.
	         */
	        EVENT_RC_VOLUME("EV030", "RC_VOLUME"),
	        EVENT_RC_MUTE("EV031", "RC_MUTE"),
	        EVENT_RC_CHANNEL("EV032", "RC_CHANNEL"),
	        EVENT_RC_NUM_BTN("EV033", "RC_NUM_BTN"),
	        EVENT_RC_DIRECTION_PAD("EV034", "RC_DIRECTION_PAD"),
	        EVENT_RC_ENTER("EV035", "RC_ENTER"),
	        EVENT_RC_RETURN("EV036", "RC_RETURN"),
	        EVENT_RC_SMART_HUB("EV037", "RC_SMART_HUB"),
	        EVENT_RC_EXTRA("EV038", "RC_EXTRA"),
	        EVENT_RC_REWIND("EV039", "RC_REWIND"),
	        EVENT_RC_PLAY("EV040", "RC_PLAY"),
	        EVENT_RC_PAUSE("EV041", "RC_PAUSE"),
	        EVENT_RC_FF("EV042", "RC_FF"),
	        EVENT_RC_MORE_BTN("EV043", "RC_MORE_BTN"),
	        EVENT_RC_MENU_SOURCE("EV044", "RC_MENU_SOURCE"),
	        EVENT_RC_MENU_SETTINGS("EV045", "RC_MENU_SETTINGS"),
	        EVENT_RC_MENU_CH_LIST("EV046", "RC_MENU_CH_LIST"),
	        EVENT_RC_MENU_GUIDE("EV047", "RC_MENU_GUIDE"),
	        EVENT_RC_CLOSED_NUM_BUTTON("EV048", "RC_CLOSED_NUM_BUTTON"),
	        EVENT_RC_NUM("EV049", "RC_NUM"),
	        EVENT_RC_PRE_CH("EV050", "RC_PRE_CH"),
	        EVENT_ENTER_HOME("EV051", "ENTER_HOME"),
	        /**
	         * After EV052 the codes switch to the PG series, which covers page-group buttons.
	         */
	        EVENT_RC_VOICE("EV052", "RC_VOICE"),
        
         //event_name - Major Button event by page group
                EVENT_PHOTO_NAME("PG001", "PHOTO"), EVENT_VIDEO_NAME("PG002", "VIDEO"), EVENT_MUSIC_NAME(
				"PG003", "MUSIC"),

		 //event_name - Minor Button event 
		 EVENT_ADD_TO_PLAY("PG004", "ADD_TO_PLAY"), EVENT_PARTY_MODE("PG005",
				"PARTY_MODE"), EVENT_REMOTE_CONTROL("PG006",
				      "REMOTE_CONTROL"), EVENT_REMOTE_IME("PG007","REMOTE_IME")
				   
		;

		/**
		 * This field is not Enum.name(). It holds the label, such as "BTN_CONNECT", while name()
		 * returns the constant identifier, such as "EVENT_RCONNECT_NAME".
		 */
		public final String id;
		public final String name;

		/**
		 * No lookup table is kept, so finding an event by id or by label means looping over
		 * values().
		 */
		private KPI_EVENT(String id, String text) {
			this.id = id;
			this.name = text;
		}
	}

	

}
