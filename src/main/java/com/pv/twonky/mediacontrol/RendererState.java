/*
 * Holds an immutable snapshot of a renderer's status together with its position and duration
 * strings. The constructor replaces null inputs and parses both strings into milliseconds once
 * with TextUtils.parseDuration. equals and hashCode use only the status and the raw strings, not
 * the parsed values.
 */
package com.pv.twonky.mediacontrol;

import com.pv.util.TextUtils;

/** A state snapshot of renderer media instance. */
public class RendererState {

	public final RendererStatus status;
	public final String position;
	public final String duration;
	public final long positionMs;
	public final long durationMs;
	
	public RendererState(RendererStatus status, String position, String duration) {
		// Replacing nulls here lets equals, hashCode and toString use the fields without null
		// checks.
		if (status == null) status = RendererStatus.UNKNOWN;
		if (position == null) position = "";
		if (duration == null) duration = "";
		this.status = status;
		this.position = position;
		this.duration = duration;
		
		long positionMs = 0L;
		long durationMs = 0L;
		// If parseDuration throws IllegalArgumentException, the value stays 0. A result of 0 can
		// therefore mean either a real zero or a string that could not be parsed.
		try { positionMs = TextUtils.parseDuration(position); } catch ( IllegalArgumentException e) { /* NOP */ }
		try { durationMs = TextUtils.parseDuration(duration); } catch ( IllegalArgumentException e) { /* NOP */ }
		this.positionMs = positionMs;
		this.durationMs = durationMs;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this) return true;
		if (!(obj instanceof RendererState)) return false;
		RendererState that = (RendererState)obj;
		return (that.status == this.status && that.position.equals(this.position) && that.duration.equals(this.duration));
	}
	
	@Override
	public int hashCode() {
		// Equal states hash alike because this sums the hashes of the same three fields that
		// equals compares.
		return status.hashCode()+position.hashCode()+duration.hashCode();
	}
	
	@Override
	public String toString() {
		return status+"<"+position+" of "+duration+">";
	}
}
