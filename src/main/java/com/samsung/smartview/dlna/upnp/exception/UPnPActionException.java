/*
 * Carries the result code of a failed UPnP action as a Throwable and turns it into text through a
 * static code-to-text table built once when the class loads. The constructor looks the code up in
 * that table and stores the text. getMessage returns the stored text, or the decimal code when the
 * table has no entry. getErrorTextByCode reads the same table without creating an exception.
 */
package com.samsung.smartview.dlna.upnp.exception;

import java.util.HashMap;
import java.util.Map;

/**
 * Extends Throwable directly rather than Exception, so callers that catch only Exception do not
 * catch it.
 */
public class UPnPActionException extends Throwable {
	
	/**
	 * Filled only by the static block below and only read after that, through the constructor and
	 * getErrorTextByCode.
	 */
	private static final Map<Integer, String> errorMessageMap=new HashMap<Integer, String>();
	
    /** Generated serial version UID */
    private static final long serialVersionUID = -3342554913162968931L;
    
    private final int errorCode;
    
    /**
     * Stays null when the code has no entry in the table; getMessage then falls back to the
     * number.
     */
    private String message;
    
    public static final int ACTION_ERROR_NO_ERROR = 200;
    public static final int ACTION_ERROR_INVALID_ACTION = 401;
    public static final int ACTION_ERROR_INVALID_ARGS = 402;
    public static final int ACTION_ERROR_INVALID_VAR = 404;
    public static final int ACTION_ERROR_ACTION_FAILED = 501;
    public static final int ACTION_ERROR_UPNP_WORKING_COMMITTEE = 701;
    /**
     * Shares 701 with ACTION_ERROR_UPNP_WORKING_COMMITTEE, so both constants name the same table
     * key.
     */
    public static final int ACTION_ERROR_TRANSITION_NOT_AVAILABLE = 701;
    /**
     * Code 1000 and the three codes after it are used by this class alongside the UPnP codes.
     */
    public static final int ACTION_ERROR_NO_SUPPORTED_OBJECTS = 25;
    public static final int ACTION_ERROR_NO_CONTENTS = 702;
    public static final int ACTION_ERROR_READ_ERROR = 703;
    public static final int ACTION_ERROR_FORMAT_NOT_SUPPORTED_FOR_PLAYBACK = 704;
    public static final int ACTION_ERROR_TRANSPORT_IS_LOCKED = 705;
    public static final int ACTION_ERROR_WRITE_ERROR = 706;
    public static final int ACTION_ERROR_MEDIA_IS_PROTECTED_OR_NOT_WRITABLE = 707;
    public static final int ACTION_ERROR_FORMAT_NOT_SUPPORTED_FOR_RECORDING = 708;
    public static final int ACTION_ERROR_MEDIA_IS_FULL = 709;
    public static final int ACTION_ERROR_SEEK_MODE_NOT_SUPPORTED = 710;
    public static final int ACTION_ERROR_ILLEGAL_SEEK_TARGET = 711;
    public static final int ACTION_ERROR_PLAY_MODE_NOT_SUPPORTED = 712;
    public static final int ACTION_ERROR_RECORD_QUALITY_NOT_SUPPORTED = 713;
    public static final int ACTION_ERROR_ILLEGAL_MIME_TYPE = 714;
    public static final int ACTION_ERROR_CONTENT_BUSY = 715;
    public static final int ACTION_ERROR_RESOURCE_NOT_FOUND = 716;
    public static final int ACTION_ERROR_PLAY_SPEED_NOT_SUPPORTED = 717;
    public static final int ACTION_ERROR_INVALID_INSTANCE_ID = 718;
    public static final int ACTION_ERROR_UPNP_TECHNICAL_COMMITTEE = 600;
    public static final int ACTION_ERROR_VENDOR_SPECIFIED = 800;
    public static final int ACTION_ERROR_UNKNOWN = 0;
    public static final int ACTION_ERROR_TV_NOT_RESPOND = 1000;    
    // Special error codes:
    public static final int ACTION_ERROR_ADDTOQUEUE_FAILED = 1001;
    public static final int ACTION_ERROR_GET_TWONKY_BOOKMARK_FAILED = 1002;
    public static final int ACTION_ERROR_PLAYFROMPOSITIONASYNC_FAILED = 1003;    
    
    static {
    	errorMessageMap.put(ACTION_ERROR_NO_ERROR, "NO_ERROR");
    	errorMessageMap.put(ACTION_ERROR_INVALID_ACTION, "INVALID ACTION");
    	errorMessageMap.put(ACTION_ERROR_INVALID_ARGS, "INVALID ARGS");
    	errorMessageMap.put(ACTION_ERROR_INVALID_VAR, "INVALID VAR");
    	errorMessageMap.put(ACTION_ERROR_ACTION_FAILED, "ACTION FAILED");
    	// Key 701 is put again as ACTION_ERROR_UPNP_WORKING_COMMITTEE further down, and that later
    	// put replaces this text, so code 701 reads as "UPNP WORKING COMMITTEE".
    	errorMessageMap.put(ACTION_ERROR_TRANSITION_NOT_AVAILABLE, "TRANSITION NOT AVAILABLE");
    	errorMessageMap.put(ACTION_ERROR_NO_SUPPORTED_OBJECTS, "NO SUPPORTED OBJECTS");
    	errorMessageMap.put(ACTION_ERROR_NO_CONTENTS, "NO CONTENTS");
    	errorMessageMap.put(ACTION_ERROR_READ_ERROR, "READ ERROR");
    	errorMessageMap.put(ACTION_ERROR_FORMAT_NOT_SUPPORTED_FOR_PLAYBACK, "FORMAT NOT SUPPORTED FOR PLAYBACK");
    	errorMessageMap.put(ACTION_ERROR_TRANSPORT_IS_LOCKED, "TRANSPORT IS LOCKED");
    	errorMessageMap.put(ACTION_ERROR_WRITE_ERROR, "WRITE ERROR");
    	errorMessageMap.put(ACTION_ERROR_MEDIA_IS_PROTECTED_OR_NOT_WRITABLE, "MEDIA IS PROTECTED OR NOT WRITABLE");
    	errorMessageMap.put(ACTION_ERROR_FORMAT_NOT_SUPPORTED_FOR_RECORDING, "FORMAT NOT SUPPORTED FOR RECORDING");
    	errorMessageMap.put(ACTION_ERROR_MEDIA_IS_FULL, "MEDIA IS FULL");
    	errorMessageMap.put(ACTION_ERROR_SEEK_MODE_NOT_SUPPORTED, "SEEK MODE NOT SUPPORTED");
    	errorMessageMap.put(ACTION_ERROR_ILLEGAL_SEEK_TARGET, "ILLEGAL SEEK TARGET");
    	errorMessageMap.put(ACTION_ERROR_PLAY_MODE_NOT_SUPPORTED, "PLAY MODE NOT SUPPORTED");
    	errorMessageMap.put(ACTION_ERROR_RECORD_QUALITY_NOT_SUPPORTED, "RECORD QUALITY NOT SUPPORTED");
    	errorMessageMap.put(ACTION_ERROR_ILLEGAL_MIME_TYPE, "ILLEGAL MIME TYPE");
    	errorMessageMap.put(ACTION_ERROR_CONTENT_BUSY, "CONTENT BUSY");
    	errorMessageMap.put(ACTION_ERROR_RESOURCE_NOT_FOUND, "RESOURCE NOT FOUND");
    	errorMessageMap.put(ACTION_ERROR_PLAY_SPEED_NOT_SUPPORTED, "PLAY SPEED NOT SUPPORTED");
    	errorMessageMap.put(ACTION_ERROR_INVALID_INSTANCE_ID, "INVALID INSTANCE ID");
    	errorMessageMap.put(ACTION_ERROR_UPNP_TECHNICAL_COMMITTEE, "UPNP TECHNICAL COMMITTEE");
    	// Runs after the TRANSITION NOT AVAILABLE entry, so this is the text left under key 701.
    	errorMessageMap.put(ACTION_ERROR_UPNP_WORKING_COMMITTEE, "UPNP WORKING COMMITTEE");
    	errorMessageMap.put(ACTION_ERROR_VENDOR_SPECIFIED, "VENDOR SPECIFIED");
		errorMessageMap.put(ACTION_ERROR_UNKNOWN, "UNKNOWN");
		errorMessageMap.put(ACTION_ERROR_TV_NOT_RESPOND, "TV NOT RESPOND");
		
		errorMessageMap.put(ACTION_ERROR_ADDTOQUEUE_FAILED, "Twonky AddToQueue Failed");
		errorMessageMap.put(ACTION_ERROR_GET_TWONKY_BOOKMARK_FAILED, "Twonky Bookmark Failed");
		errorMessageMap.put(ACTION_ERROR_PLAYFROMPOSITIONASYNC_FAILED, "Twonky playFromPositionAsync Failed");
    }

    /**
     * Instantiates a new UPnP action exception.
     *
     * @param errorCode the error code
     */
    public UPnPActionException(int errorCode) {
        this.errorCode = errorCode;
        // Codes without an entry leave message null, for example 999, whose getMessage then
        // returns "999".
        if(errorMessageMap.get(errorCode)!=null){
			this.message = errorMessageMap.get(errorCode);
        }
    }

    /**
     * Instantiates a new UPnP action exception.
     *
     * @param other the other
     */
    public UPnPActionException(UPnPActionException other) {
        // Copies only the code and text; the new throwable records its own stack trace and has no
        // cause.
        this.errorCode = other.getErrorCode();
        // other.getMessage() never returns null, so an unmapped code is copied as its decimal
        // string; for 999 the copy stores "999".
        this.message = other.getMessage();
    }

    /**
     * Gets the error code.
     *
     * @return the error code
     */
    public int getErrorCode() {
        return this.errorCode;
    }
    
    public static String getErrorTextByCode(int code){
    	// Returns null for a code with no entry, unlike getMessage; for 999 this gives null while
    	// getMessage gives "999".
    	return errorMessageMap.get(code);
    }

    /**
     * Gets the message.
     *
     * @return the message
     */
    @Override
    public String getMessage() {
        // Never returns null: a missing text becomes Integer.toString(errorCode), for example 1234
        // gives "1234".
        return this.message != null ? this.message : Integer.toString(this.errorCode);
    }
    

}
