/*
 * Converts between millisecond counts and SMPTE-style time strings, held as hours, minutes,
 * seconds and a fraction that is either milliseconds or a frame count. setString parses text into
 * these fields, and setMillis splits a millisecond count into them. toMillis and toString read the
 * fields back out. The static helpers reuse one shared instance and lock on it, so each
 * set-then-read pair cannot interleave with another thread's.
 */
package com.pv.twonky.mediacontrol.util;

import java.util.Formatter;

/**
 * Utility class for manipulating and converting SMPTE-format time strings
 */
public class SMPTETime
{
	private static final int DEFAULT_FRAMES_PER_SECOND = 30;
	
	public static long toMillis(String s)
	{
		synchronized (staticTime)
		{
			staticTime.setString(s);
			return staticTime.toMillis(DEFAULT_FRAMES_PER_SECOND);
		}
	}
	
	public static long toMillis(String s, int framesPerSecond)
	{
		synchronized (staticTime)
		{
			staticTime.setString(s);
			return staticTime.toMillis(framesPerSecond);
		}
	}
	
	public static String toString(long millis)
	{
		synchronized (staticTime)
		{
			staticTime.setMillis(millis);
			return staticTime.toString();
		}
	}
	
	public static String toString(long millis, int framesPerSecond)
	{
		synchronized (staticTime)
		{
			staticTime.setMillis(millis, framesPerSecond);
			return staticTime.toString();
		}
	}
	
	/**
	 * Shared by the static helpers; every use of it holds its monitor.
	 */
	private static final SMPTETime staticTime = new SMPTETime();
	
	/**
	 * True when fraction counts milliseconds, false when it counts frames.
	 */
	private boolean isMillis = true;
	private int hours;
	private int mins;
	private int secs;
	private int fraction;
	
	public SMPTETime() {}
	
	public SMPTETime(long millis)
	{
		setMillis(millis);
	}
	
	public SMPTETime(long millis, int framesPerSecond)
	{
		setMillis(millis, framesPerSecond);
	}
	
	public SMPTETime(String time)
	{
		setString(time);
	}
	
	public int getHours()
	{
		return hours;
	}
	
	public int getMinutes()
	{
		return mins;
	}
	
	public int getSeconds()
	{
		return secs;
	}
	
	public int getFraction()
	{
		return fraction;
	}
	
	public boolean isFractionMillis()
	{
		return isMillis;
	}
	
	public void setString(String time)
	{
		// Parse time string into components
		String[] parts = time.split("[:;.]");
		// A period together with a colon marks a millisecond fraction; otherwise the field after
		// the seconds, if present, is a frame count.
		boolean isMillis = time.contains(":") && time.contains(".");
		// Without an hours field, the first part is the minutes
		boolean postPadWithZeros = isMillis ? (parts.length == 3) : (parts.length == 2);
		
		// Get the hours, minutes, seconds, and fraction of a second.
		int partOffset = (postPadWithZeros) ? -1 : 0;
		int h, m, s, f = 0;
		// Verify that we have a valid number of fields
		if (parts.length < (isMillis ? 3 : 2) || parts.length > 4)
		{
			throw new IllegalArgumentException();
		}
		try
		{
			h = postPadWithZeros ? 0 : Integer.parseInt(parts[0]);
			m = Integer.parseInt(parts[partOffset + 1]);
			s = Integer.parseInt(parts[partOffset + 2]);
			// A fraction is read only when a field follows the seconds; "01:02:03" keeps f at 0.
			if (parts.length != 3 + partOffset) f = Integer.parseInt(parts[partOffset + 3]);
		}
		catch (NumberFormatException nfe)
		{
			throw new IllegalArgumentException(nfe);
		}
		
		// Set the values if completely successful
		hours = h;
		mins = m;
		secs = s;
		fraction = f;
		this.isMillis = isMillis;
		// For milliseconds, pad to 3 digits, or truncate to 4 digits with rounding.
		if (isMillis && (f != 0))
		{
			// Uses the digit count of the text so that leading zeros count: ".05" parses as 5 with
			// length 2 and is scaled to 50 ms, while ".23456" is cut to 2345 and rounded to 235.
			int fractionLength = parts[partOffset + 3].length();
			while (fractionLength < 3)
			{
				fraction *= 10;
				fractionLength++;
			}
			while (fractionLength > 4)
			{
				fraction /= 10;
				fractionLength--;
			}
			if (fractionLength == 4) fraction = (fraction + 5) / 10;  // Round
		}
	}
	
	public void setMillis(long millis)
	{
		isMillis = true;
		// Example with 3723456 ms: fraction is 456, then 3723 s gives secs 3, and 62 min gives
		// mins 2 and hours 1.
		fraction = (int)(millis % 1000);
		millis = (millis - fraction) / 1000;
		secs = (int)(millis % 60);
		millis = (millis - secs) / 60;
		mins = (int)(millis % 60);
		millis = (millis - mins) / 60;
		hours = (int)(millis);
	}
	
	public void setMillis(long millis, int beatsPerSecond)
	{
		setMillis(millis);
		// Converts the millisecond remainder to a per-second count, truncating: 500 ms at 30 gives
		// 15.
		fraction = fraction * beatsPerSecond / 1000;
		isMillis = false;
	}
	
	public long toMillis()
	{
		return toMillis(DEFAULT_FRAMES_PER_SECOND);
	}
	
	public long toMillis(int framesPerSecond)
	{
		long millis = ((hours * 60 + mins) * 60 + secs) * 1000;
		// A non-positive rate falls back to 30, which avoids dividing by zero; 15 frames at 30
		// adds 500 ms.
		if (framesPerSecond <= 0) framesPerSecond = DEFAULT_FRAMES_PER_SECOND;
		millis += (isMillis ? fraction : fraction * 1000 / framesPerSecond);
		return millis;
	}
	
	public String toString()
	{
		// Milliseconds print as three digits after a period and frames as two digits after a
		// colon, so either output parses back through setString.
		return isMillis ?
			new Formatter().format("%02d:%02d:%02d.%03d", hours, mins, secs, fraction).toString() :
			new Formatter().format("%02d:%02d:%02d:%02d", hours, mins, secs, fraction).toString();
	}
}
