/*
 * Turns a SubRip file into timed subtitle events: decode opens the source through the inherited
 * reader helper, runs parse on it and closes it whether or not parsing succeeds. Inside parse,
 * text is null between blocks and holds a builder while a block is open.
 */
package com.pv.twonky.sync.subtitles.impl;

import com.pv.twonky.sync.eventstream.TemporalEvent;
import com.pv.twonky.sync.subtitles.Subtitle;
import com.pv.twonky.sync.subtitles.SubtitleParser;
import com.pv.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses SubRip (.srt) subtitles: blocks of a counter line, a timing line
 * "hh:mm:ss,mmm --> hh:mm:ss,mmm" and text lines, separated by blank lines.
 */
public class SRTParser extends SubtitleParser {

	private static final String TAG = "SRTParser";

	/**
	 * Hours take any number of digits, the millisecond separator may be a comma or a dot, and
	 * find() lets extra text follow the end time.
	 */
	private static final Pattern TIMING = Pattern.compile(
			"(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3})\\s*-->\\s*(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3})");

	public SRTParser() {
		super(Format.SRT);
	}

	@Override
	public List<TemporalEvent<Subtitle>> decode(String subtitlesURL) {
		BufferedReader reader = getBufferredReader(subtitlesURL);
		if (reader == null) {
			// Null here and on a read error, unlike the empty list a file without blocks gives.
			return null;
		}
		try {
			return parse(reader);
		} catch (IOException e) {
			Log.e(TAG, "Exception reading: " + subtitlesURL, e);
			return null;
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}

	/**
	 * Blocks without a valid timing line are skipped; the text lines of a block are joined with
	 * '\n'.
	 */
	static List<TemporalEvent<Subtitle>> parse(BufferedReader reader) throws IOException {
		List<TemporalEvent<Subtitle>> events = new ArrayList<TemporalEvent<Subtitle>>();
		String line;
		long start = -1, end = -1;
		StringBuilder text = null;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty()) {
				if (text != null) {
					events.add(new TemporalEvent<Subtitle>(start, end, new Subtitle(text.toString())));
				}
				text = null;
				continue;
			}
			Matcher m = TIMING.matcher(line);
			// Counter lines match nothing outside a block and are dropped; once a block is open, a
			// later line that looks like a timing line is kept as text.
			if (text == null && m.find()) {
				start = toMillis(m, 1);
				end = toMillis(m, 5);
				text = new StringBuilder();
			} else if (text != null) {
				if (text.length() > 0) {
					text.append('\n');
				}
				text.append(line);
			}
		}
		// Flushes the last block when the file ends without a blank line.
		if (text != null) {
			events.add(new TemporalEvent<Subtitle>(start, end, new Subtitle(text.toString())));
		}
		return events;
	}

	/**
	 * Groups hold hours, minutes, seconds and millis from the given index: 1:02:03,456 gives
	 * ((1*60+2)*60+3)*1000+456 = 3723456.
	 */
	private static long toMillis(Matcher m, int group) {
		return ((Long.parseLong(m.group(group)) * 60 + Long.parseLong(m.group(group + 1))) * 60
				+ Long.parseLong(m.group(group + 2))) * 1000 + Long.parseLong(m.group(group + 3));
	}
}
