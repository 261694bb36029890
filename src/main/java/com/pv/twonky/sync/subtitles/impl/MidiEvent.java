/*
 * Holds a MIDI text event's tick delta and its text, storing empty text when given null so later
 * string checks need no null test.
 */
package com.pv.twonky.sync.subtitles.impl;

public class MidiEvent {
	private long mDelta = 0;
	private String mText = "";

	public MidiEvent(long delta, String text) {
		mDelta = delta;
		mText = text == null ? "" : text;
	}

	public long getDelta() {
		return mDelta;
	}

	public String getText() {
		return mText;
	}
	
	public void setText(String text) {
		mText = text;
	}

	/**
	 * A leading backslash is dropped and a leading slash becomes a break tag, so "\Hi" gives "Hi"
	 * and "/la" gives "<br />la", five characters longer.
	 */
	public String getTextEscaped() {
		String line = mText;
		// Delete all single escapes
		if (line.startsWith("\\")) {
			line = line.substring(1);
		}
		// Eascape line breaks
		else if (line.startsWith("/")) {
			line = line.replaceFirst("/", "<br />");
		}
		return line;
	}

}
