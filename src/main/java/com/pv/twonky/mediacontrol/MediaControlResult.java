package com.pv.twonky.mediacontrol;

import com.pv.nmc.tm_nmc_common_j;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** 
Result codes returned by MediaControl. The result of the last call on the current thread can be accessed by {@link #getLastResult()}.
*/

public enum MediaControlResult {


	SUCCESS(0),
    UNKNOWN_ERROR(-1), // returned for unknown result codes

    //Specific Errors:
    INVALID_INDEX(1),
    INVALID_PARAM(2),
    DEVICE_GONE(3),
    DEVICE_NOT_ACTIVATED(4),
    INVALID_DEVICE(5),
    NO_RESPONSE(6),
    BAD_RESPONSE(7),
    OUT_OF_MEMORY(8),
    NOT_FOUND(9),
    BUFFER_TOO_SMALL(10),

    POWER_DOWN(11),

    DUPLICATE(12),
    NOT_IMPLEMENTED(13),
    FAILED(14),


    //Common Error Codes


    USER_ABORTED(20),

    REJECTED_BROKEN_ACTION(21),

    OUT_OF_RESOURCES(22),
    LOST_CONNECTION(23),

    UPLOAD_RESPONSE_CODE_UNKNOWN(24),

    NO_SUPPORTED_OBJECTS(25),

    CONTEXT_AMBIGUITY(26),
    TIMEOUT(27),
    CANCELED(28),
    NOT_AVAILABLE(29),

    
    PLAY_PREPARATION(32),



    //HTTP error codes

    HTTP_OK(200),
    INVALID_ARGS_RESPONSE(402),
    PRECONDITION_FAILED(412),
    INTERNAL_ERROR(500),
    ACTION_FAILED_RESPONSE(501),

    //Upnp Errors

    OUT_OF_RANGE_RESPONSE(601),
    ACTION_NOT_IMPLEMENTED(602),
    TRANSITION_NOT_AVAILABLE(701),
    INVALID_CURRENT_TAG_VALUE_RESPONSE(702),
    INVALID_NEW_TAG_VALUE_RESPONSE(703),
    REQUIRED_TAG_RESPONSE(704),
    READ_ONLY_TAG_RESPONSE(705),
    PARAMETER_MISMATCH_RESPONSE(706),
    SEEK_MODE_NOT_SUPPORTED(710),
    ILLEGAL_SEEK_TARGET(711),
    BAD_METADATA_RESPONSE(712),
    RESTRICTED_PARENT_RESPONSE(713),
    ILLEGAL_MIME_TYPE(714),
    ERR_RESOURCE_NOT_FOUND(716),
    UNSUPPORTED_PLAY_SPEED(717),
    INVALID_INSTANCEID(718),


    ACCESS_DENIED(801),


    //end of Upnp Errors


    //custom

    CONTEXT_CLOSED(901);


    //--- Fields

	// =========================== Statics =========================================

    private static final Map<Integer, MediaControlResult> sMap = createAndInitializeMap();

    private final int mCode;
    
    /**
     * Each thread keeps its own last result, starting at SUCCESS, so a result set on one thread is
     * not seen by another.
     */
    private static final ThreadLocal<MediaControlResult> sLastResult = new ThreadLocal<MediaControlResult>() {
        @Override
        protected MediaControlResult initialValue() {
            return SUCCESS;
        }
    };
    

    /**
     * Returns the result that was replaced.
     */
    public static MediaControlResult clearLastResult() {
        return setLastResult(SUCCESS);
    }
    
    public static boolean hasErrorResult() {
        return sLastResult.get() != SUCCESS;
    }

    public static MediaControlResult getLastResult() {
        return sLastResult.get();
    }

    /** Stores the result for the current thread (null is stored as SUCCESS) and returns the previous one. */
    public static MediaControlResult setLastResult(MediaControlResult result) {
        final MediaControlResult current = sLastResult.get();      
        result = result != null ? result : MediaControlResult.SUCCESS;
        sLastResult.set(result);
        
        return current;
    }   

    /**
     * Checks a result code, stores the matching MediaControlResult as last result and returns true if it indicates success or false if it indicates an error. 
     * @param resultCode A result code
     * @return Return true or false.
     */
    public static boolean check(int resultCode)
    {
        // The result is stored even on success, which resets an earlier error on this thread.
        setLastResult(toResult(resultCode));
        // Only code 0 counts as success; HTTP_OK (200) and unknown codes return false, and unknown
        // codes are stored as UNKNOWN_ERROR.
        return (resultCode == SUCCESS.mCode);
    }
    
    public static MediaControlResult toResult(int resultCode)
    {               
        MediaControlResult result;

        result = sMap.get(resultCode);   

        if (result == null) {
            result = UNKNOWN_ERROR;
           
        }
        

        tm_nmc_common_j.castBoolReturn(resultCode);

        return result;
    }


	private static Map<Integer, MediaControlResult> createAndInitializeMap() {

		Map<Integer, MediaControlResult> aMap = new HashMap<Integer, MediaControlResult>(MediaControlResult.values().length);

		for (MediaControlResult result : MediaControlResult.values()) {
			aMap.put(result.mCode, result);
		}

		// Read-only, so the shared lookup cannot change after class initialization.
		return Collections.unmodifiableMap(aMap);
	}

	private MediaControlResult(int code) {
		mCode = code;
	}

    public int getResultCode()
    {
        return mCode;
    }



}
