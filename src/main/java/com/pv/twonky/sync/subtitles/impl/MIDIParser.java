package com.pv.twonky.sync.subtitles.impl;

import com.pv.twonky.sync.eventstream.TemporalEvent;
import com.pv.twonky.sync.subtitles.Subtitle;
import com.pv.twonky.sync.subtitles.SubtitleParser;
import com.pv.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class MIDIParser extends SubtitleParser {

	private class Verse {
		private String verse = "";
		private ArrayList<MidiEvent> events;

		public Verse(String verse, ArrayList<MidiEvent> events) {
			this.verse = verse;
			// Shallow copy of the event list.
			this.events = (ArrayList<MidiEvent>) events.clone();
		}

		public String getVerse() {
			return verse;
		}

		public ArrayList<MidiEvent> getEvents() {
			return events;
		}

	}

	private static final String TAG = "MIDIText";
	private static final byte[] HEADER = { 0x4d, 0x54, 0x68, 0x64 };
	private static final byte[] TRACK = { 0x4d, 0x54, 0x72, 0x6b };
	private static final String EOF = "EOF";
	private static final long DEFAULT_BPM = 120;
	private static final int DEFAULT_RESOLUTION = 480;

	private static final int SEQUENCE_NUMBER = 0x00;
	private static final int TEXT_EVENT = 0x01;
	private static final int COPYRIGHT_NOTICE = 0x02;
	private static final int TRACK_NAME = 0x03;
	private static final int INSTRUMENT_NAME = 0x04;
	private static final int LYRICS = 0x05;
	private static final int MARKER = 0x06;
	private static final int CUE_POINT = 0x07;
	private static final int MIDI_CHANNEL_PREFIX = 0x20;
	private static final int END_OF_TRACK = 0x2f;
	private static final int TEMPO = 0x51;
	private static final int SMPTE_OFFSET = 0x54;
	private static final int TIME_SIGNATURE = 0x58;
	private static final int KEY_SIGNATURE = 0x59;
	private static final int SEQUENCER_SPECIFIC = 0x7f;

	private int mType;
	private int mTrackCount;
	private int mPPQ;
	private float mBPM;
	private int mMPQN;

	ArrayList<MidiEvent> mEvents = new ArrayList<MidiEvent>();
	ArrayList<ArrayList<MidiEvent>> mE = new ArrayList<ArrayList<MidiEvent>>();

	protected ArrayList<Verse> mVerses = new ArrayList<Verse>();

	/**
	 * Default constructor
	 */
	public MIDIParser() {
		super(Format.MIDI);
	}

	/**
	 * Decode the text events of a MIDI file into timed subtitle events grouped by verses.
	 */
	@Override
	public List<TemporalEvent<Subtitle>> decode(String url) {
		List<TemporalEvent<Subtitle>> events = new ArrayList<TemporalEvent<Subtitle>>();
		BufferedInputStream song = null;
		try {
			mEvents.clear();
			mVerses.clear();
			mMPQN = (int) (60 * 1000 * 1000 / DEFAULT_BPM);
			URL lvideoUrl = new URL(url);
			URLConnection youtubeConnection = lvideoUrl.openConnection();

			song = new BufferedInputStream(youtubeConnection.getInputStream());

			parse(song);
			createVerses();

			float playTime = 0;

			for (int i = 0; i < mEvents.size(); i++) {
				MidiEvent e = mEvents.get(i);
				// Calculate time
				float tickFactor = ((float) mMPQN / 1000) / mPPQ; // ms per
																	// tick
				playTime += (e.getDelta() * tickFactor);
				long startTime = (long) playTime;
				long endTime = (long) (startTime + ((float) mMPQN / 1000));

				if (i > 0) {
					events.get(i - 1).setEndTime(startTime);
				}
				Log.v(TAG, "delta Tick = " + e.getDelta() + "  startTime " + startTime + "  endTime = " + endTime + "  text = " + e.getText());
				events.add(new TemporalEvent<Subtitle>(startTime, endTime, getSubtitle(e)));
			}
			return events;
		} catch (Exception e) {
			Log.e(TAG, "Exception opening stream: " + url, e);
		} finally {
			if (song != null) {
				try {
					song.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Parse MIDI file to get ticks.
	 * 
	 * @param song
	 *            MIDI file
	 * @throws IOException
	 */
	private void parse(BufferedInputStream song) throws IOException {
		byte[] headerchunk = new byte[14];
		song.read(headerchunk);
		if (!bytesEqual(headerchunk, HEADER, 0, 4)) {
			Log.e(TAG, "File identifier not MThd. Exiting");
			mType = 0;
			mTrackCount = 0;
			mPPQ = DEFAULT_RESOLUTION;
			return;
		}

		mType = bytesToInt(headerchunk, 8, 2);
		mTrackCount = bytesToInt(headerchunk, 10, 2);
		mPPQ = bytesToInt(headerchunk, 12, 2);
		Log.i(TAG, "type = " + mType + "  trackcount = " + mTrackCount + "  resolution = " + mPPQ);

		for (int track = 0; track < mTrackCount; track++) {
			byte[] trackHeader = new byte[4 * 8];
			long deltaSum = 0;
			song.read(trackHeader, 0, 4);
			if (!bytesEqual(trackHeader, TRACK, 0, 4)) {
				break;
			}
			// Let's skip the bytes saying how long the track is.
			song.read(trackHeader, 0, 4);

			while (true) {
				long delta = parseBytes(song);
				deltaSum += delta; // ticks since track start.
				MidiEvent e = parseEvent(deltaSum, delta, song);
				if (e == null) {
					continue;
				}
				if (e.getText().equals(EOF)) {
					break;
				}
				mEvents.add(e);
			}
		}
	}

	/**
	 * @param deltaSum
	 * @param delta
	 * @param song
	 * @return event instance
	 * @throws IOException
	 */
	private MidiEvent parseEvent(long deltaSum, long delta, BufferedInputStream song) throws IOException {
		int track = -1;
		song.mark(1);

		int i = song.read();
		if (i < 0) {
			// End of stream reached before the end of track event.
			return new MidiEvent(delta, EOF);
		}
		track = i >> 4; // Upper nibble of the status byte.
		boolean event8x9xax = (track >= 8) && (track <= 14) ? true : false;

		if (!event8x9xax) {
			if (i == 0xff) {
				track = -1;
			} else if (track != 0xf) {
				song.reset();
				i = -1;
				track = -1;
			}
		}

		event8x9xax = (track >= 8) && (track <= 14);

		if (event8x9xax) {
			// Skip the data bytes of the channel event.
			skipBytes(song, (track == 0xc || track == 0xd) ? 1 : 2);
			return null;
		}

		if (i == 0xf0 || i == 0xf7) {
			skipBytes(song, parseBytes(song));
			return null;
		}

		if (i == 0xff) {
			String text = parseEvents(song);
			if (text != null) {
				return new MidiEvent(delta, text);
			} else {
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * Parse MIDI event constructs and its data to its information.
	 * 
	 * @param song
	 *            MIDI file
	 * @return the text of a text event, EOF at the end of a track, otherwise null.
	 */
	private String parseEvents(BufferedInputStream song) {
		try {
			int i = song.read();
			boolean metaEvent = (i == SEQUENCE_NUMBER ||

			i == MIDI_CHANNEL_PREFIX ||

			i == END_OF_TRACK ||

			i == TEMPO ||

			i == SMPTE_OFFSET ||

			i == TIME_SIGNATURE ||

			i == KEY_SIGNATURE);

			if (metaEvent) {
				if (i == END_OF_TRACK) {
					song.read(); // Skip the length byte.
					return EOF;
				} else if (i == TEMPO) {
					song.read();
					byte[] tempobyte = new byte[3];
					song.read(tempobyte);
					mMPQN = bytesToInt(tempobyte, 0, 3);
					return null;
				} else if (i == TIME_SIGNATURE) {
					song.read();
					song.read();
					int bc = song.read();
					song.read();
					song.read();

					int bcpow = (int) Math.pow(2, bc);
					mBPM = ((float) (60 * 1000 * 1000) / mMPQN * (((float) bcpow) / 4));
					Log.i(TAG, "MPQN = " + mMPQN + "  BPM = " + mBPM);
					return null;
				}
				// Dont care for all those.
				skipBytes(song, parseBytes(song));
				return null;
			} else if (i != TEXT_EVENT && i != LYRICS) {
				skipBytes(song, parseBytes(song));
				return null;
			}
			int textlen = parseBytes(song);
			byte[] text = new byte[textlen];
			song.read(text);
			return new String(text);
		} catch (Exception e) {
			// Malformed event data is ignored.
		}
		return null;
	}

	/**
	 * Parse a variable length quantity from the stream.
	 * 
	 * @param song
	 *            stream
	 * @return the decoded value
	 * @throws IOException
	 */
	private int parseBytes(BufferedInputStream song) throws IOException {
		int i = song.read();
		boolean more = false;
		int[] tmp = { 0, 0, 0, 0 };
		int bcount = 0;
		int total = 0;
		try {
			for (bcount = 1; bcount <= 4; bcount++) {
				more = (i & 0x80) > 0 ? true : false;
				if (more) {
					tmp[bcount - 1] = i & 0x7f;
					i = song.read();
				} else {
					tmp[bcount - 1] = i & 0x7f;
					break;
				}
			}
			int lenbright = 0;
			for (int dc = 1; dc < bcount; dc++) {
				lenbright += 7;
			}
			byte tmpbytes[] = new byte[bcount];
			total = 0;
			for (int bc = 0; bc < bcount; bc++) {
				tmpbytes[bc] = (byte) tmp[bc];
				total += tmp[bc] << lenbright;
				lenbright -= 7;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			;// Can be ignored in some cases.
		}
		return total;
	}

	/**
	 * Skip the given number of bytes in the stream.
	 */
	private void skipBytes(BufferedInputStream song, int count) throws IOException {
		for (int n = 0; n < count; n++) {
			if (song.read() < 0) {
				return;
			}
		}
	}

	/**
	 * Compare sequence of bytes.
	 * 
	 * @param test
	 *            Bytes to test.
	 * @param match
	 *            Bytes to compare with.
	 * @param offset
	 *            Offset to read from.
	 * @param length
	 *            data length
	 * @return true if both are equal, else false.
	 */
	private boolean bytesEqual(byte[] test, byte[] match, int offset, int length) {
		for (int i = offset; i < offset + length; i++) {
			if (i >= test.length || i >= match.length) {
				return false;
			} else if (test[i] != match[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Convert byte data to integer.
	 * 
	 * @param datum
	 *            Bytes
	 * @param offset
	 *            offset to start from
	 * @param len
	 *            data length
	 * @return the big-endian integer value
	 */
	private int bytesToInt(byte[] datum, int offset, int len) {
		int shift = 0;
		int total = 0;
		for (int i = offset + len - 1; i >= offset; i--) {
			total += ((datum[i] & 0xFF) << shift);
			shift += 8;
		}
		return total;
	}

	/**
	 * Create verses from song events.
	 */
	private void createVerses() {
		ArrayList<MidiEvent> events = new ArrayList<MidiEvent>();
		String verse = "";
		int lineCount = 0;
		for (MidiEvent e : mEvents) {
			if (e.getText().startsWith("@")) {
				continue;
			}

			events.add(e);
			String text = e.getText();
			if (text.startsWith("\\")) {
				events.remove(e);
				if (verse.length() > 0) {
					mVerses.add(new Verse(verse, events));
					events.clear();
				}
				events.add(e);
				verse = "" + text.substring(1);
			} else if (text.startsWith("/")) {
				lineCount++;
				if (lineCount > 3) {
					events.remove(e);
					if (verse.length() > 0) {
						mVerses.add(new Verse(verse, events));
						events.clear();
					}

					// TODO: Avoid replacing here swap with dirty list items and replace when creating a Verse object.
					e.setText(e.getText().replace('/', '\\'));
					events.add(e);
					verse = "" + text.substring(1);
					lineCount = 0;
				} else {
					verse += text.replaceFirst("/", "<br />");
				}
			} else {
				verse += text;
			}

			if (e == mEvents.get(mEvents.size() - 1)) {
				mVerses.add(new Verse(verse, events));
				events.clear();
			}
		}

		// Logging purpose only :-)
		for (Verse v : mVerses) {
			Log.v(TAG, v.getVerse() + "  event count: " + v.getEvents().size());
		}
	}

	/**
	 * Get {@link Subtitle} instance which represent the {@link MidiEvent} to construct the required information of subtitle data.
	 * 
	 * @param e
	 *            the midi event.
	 * @return Subtitle that represent the midi event.
	 */
	private MIDISubtitle getSubtitle(MidiEvent e) {
		for (Verse v : mVerses) {
			ArrayList<MidiEvent> events = v.getEvents();
			if (events.contains(e)) {
				int startpos = 0;
				for (MidiEvent event : events) {
					int len = event.getTextEscaped().length();
					startpos += len;
					int bestStartPos = startpos - len;
					if (bestStartPos < 0) { // TODO: have to fix this :-(
						bestStartPos = 0;
					}

					if (event.equals(e)) {
						return new MIDISubtitle(e.getText(), v.getVerse(), bestStartPos, startpos);
					}
				}

			}
		}
		return null;

	}

}
