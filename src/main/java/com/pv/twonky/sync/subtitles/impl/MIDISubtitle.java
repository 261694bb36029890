/*
 * Carries a subtitle's text plus the full verse it belongs to and the start and end character
 * offsets of that text within the verse; a subtitle built from text alone keeps an empty verse and
 * zero offsets.
 */
package com.pv.twonky.sync.subtitles.impl;

import com.pv.twonky.sync.subtitles.Subtitle;

public class MIDISubtitle extends Subtitle {
	private String verse = "";
	private int subverseStart = 0;
	private int subverseEnd = 0;

	public MIDISubtitle(String text) {
		super(text);
	}

	public MIDISubtitle(String text, String verse, int subverseStarPos, int subverseEndPos) {
		super(text);
		this.verse = verse;
		this.subverseStart = subverseStarPos;
		this.subverseEnd = subverseEndPos;
	}

	public String getVerse() {
		return verse;
	}

	public int getEventStartPos() {
		return subverseStart;
	}

	public int getEventEndPos() {
		return subverseEnd;
	}
}
