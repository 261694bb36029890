package com.pv.twonky.sync.subtitles;

import com.pv.twonky.sync.eventstream.TemporalEvent;
import com.pv.twonky.sync.subtitles.impl.MIDIParser;
import com.pv.twonky.sync.subtitles.impl.SRTParser;
import com.pv.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * @{link SubtitleParser} abstract class used to implement the parser to parse subtitle.
 * 
 */
public abstract class SubtitleParser {

	private static final String TAG = "SubtitleParser";

	/**
	 * Enumeration of the parser formats.
	 * 
	 * @see SubtitleParser for more information
	 */
	public enum Format {
		DEFAULT, SRT, MIDI
	}

	/**
	 * Registered parsers map.
	 */
	private static final Map<Format, SubtitleParser> parsers = new EnumMap<Format, SubtitleParser>(Format.class);

	/**
	 * Parser format.
	 */
	private Format mFormat;

	static {
		addParser(new SRTParser());
		addParser(new MIDIParser());
	}

	/**
	 * Get the parser registered for a format.
	 * 
	 * @param format
	 *            the format to look up.
	 * @return the registered parser, or the default parser if none is registered for the format.
	 */
	public static SubtitleParser getParser(Format format) {
		SubtitleParser parser = parsers.get(format);
		if (parser == null) {
			parser = parsers.get(Format.DEFAULT);
		}
		return parser;
	}

	/**
	 * Add new parser.
	 * 
	 * @param parser
	 *            the parser to register under its format.
	 * @return the parser previously registered for the same format, or null.
	 */
	public static SubtitleParser addParser(SubtitleParser parser) {
		return parsers.put(parser.getFormat(), parser);
	}

	/**
	 * Set the default parser.
	 * 
	 * @param parser
	 *            the parser to use as default.
	 * @return The previous default parser.
	 */
	public static SubtitleParser setDefaultParser(SubtitleParser parser) {
		SubtitleParser old = parsers.get(Format.DEFAULT);
		parsers.put(Format.DEFAULT, parser);
		return old;
	}

	/**
	 * Default constructor
	 * 
	 * @param format
	 *            parser format to bind to.
	 */
	protected SubtitleParser(Format format) {
		mFormat = format;
	}

	/**
	 * @param subtitlesURL
	 *            the location to read from.
	 * @return a reader for the location, or null if it could not be opened.
	 */
	protected BufferedReader getBufferredReader(String subtitlesURL) {
		BufferedReader reader = null;

		try {
			URL url = new URL(subtitlesURL);
			reader = new BufferedReader(new InputStreamReader(url.openStream()));
		} catch (Exception e) {
			Log.e(TAG, "Exception opening stream: " + subtitlesURL, e);
		}
		return reader;
	}

	/**
	 * @return the parser format
	 */
	public Format getFormat() {
		return mFormat;
	}

	/**
	 * @param subtitlesURL
	 *            the location of the subtitles.
	 * @return the decoded subtitle events.
	 */
	public abstract List<TemporalEvent<Subtitle>> decode(String subtitlesURL);
}
