/*
 * Wraps a MediaControlResult code in a checked exception so that error codes can travel through
 * throw and catch. The static checkResult methods turn a pending error result into a throw.
 */
package com.pv.twonky.mediacontrol.util;

import com.pv.twonky.mediacontrol.MediaControlResult;

/**
 * Exception class to allow passing MediaControlResult error codes around as exceptions.
 */
public class MediaControlException extends Exception
{
	private static final long serialVersionUID = -689987092394588559L;
	private MediaControlResult mResult;
	
	public MediaControlException(MediaControlResult result)
	{
		mResult = result;
	}
	
	public MediaControlException(String message, MediaControlResult result)
	{
		super(message);
		mResult = result;
	}
	
	public MediaControlResult getResult()
	{
		return mResult;
	}
	
	/**
	 * Throws only when MediaControlResult reports an error. The thrown result is whatever
	 * clearLastResult returns, so the check consumes the pending result.
	 */
	public static void checkResult() throws MediaControlException
	{
		if (MediaControlResult.hasErrorResult())
		{
			throw new MediaControlException(MediaControlResult.clearLastResult());
		}
	}
	
	public static void checkResult(String message) throws MediaControlException
	{
		if (MediaControlResult.hasErrorResult())
		{
			throw new MediaControlException(message, MediaControlResult.clearLastResult());
		}
	}
	
	public String getMessage()
	{
		String msg = super.getMessage();
		// The result is always appended: a message "load failed" becomes "load failed
		// MediaControlResult = " followed by the result, and a missing message leaves only the
		// result part.
		return (msg == null) ? "MediaControlResult = " + mResult :
			msg + " MediaControlResult = " + mResult;
	}
}
