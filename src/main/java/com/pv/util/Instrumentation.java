/*
 * Collects named timing statistics in one process-wide instance. A Stopwatch reads a clock in its
 * own time unit. On stop it converts the elapsed time into its Counter's unit and adds it, and the
 * Counter keeps count, min, max, total and up to 128000 raw samples for the median. getCounter
 * creates counters on demand and keeps them sorted by name. The static start methods combine that
 * lookup with starting a stopwatch, and toString and log render the counters with units chosen per
 * value by toTimeString.
 */
package com.pv.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class Instrumentation {
	static final String TAG = "Instrumentation";

	private static Instrumentation sInstance;

	/**
	 * Unit suffixes used by toTimeString. MINUTES, HOURS and DAYS are matched by name, and any
	 * other unit falls back to its enum name.
	 */
	private static final Map<TimeUnit, String> sAbbreviations =
			new EnumMap<TimeUnit, String>(TimeUnit.class);

	static {
		for (TimeUnit unit : TimeUnit.values()) {
			switch (unit) {
				case NANOSECONDS:
					sAbbreviations.put(unit, "ns");
					break;
				case MICROSECONDS:
					sAbbreviations.put(unit, "us");
					break;
				case MILLISECONDS:
					sAbbreviations.put(unit, "ms");
					break;
				case SECONDS:
					sAbbreviations.put(unit, "s");
					break;
				default:
					if (unit.toString().equals("MINUTES")) {
						sAbbreviations.put(unit, "mins");
					} else if (unit.toString().equals("HOURS")) {
						sAbbreviations.put(unit, "hrs");
					} else if (unit.toString().equals("DAYS")) {
						sAbbreviations.put(unit, "days");
					} else {
						sAbbreviations.put(unit, unit.toString());
					}
					break;
			}
		}
	}

	public static class Counter {
		/**
		 * Samples beyond this limit still update count, min, max and total but are not stored, so
		 * the median covers only the first 128000.
		 */
		private static final int MAX_VALUES = 128000;
		private String mName;
		private TimeUnit mTimeScale;

		private long mMin = 0;
		private long mMax = 0;
		private int mCount = 0;
		private long mTotal = 0;
		private ArrayList<Long> mValues = new ArrayList<Long>();

		private Counter(String name, TimeUnit timeScale) {
			if (timeScale == null)
				throw new NullPointerException();

			mTimeScale = timeScale;
			mName = name;
		}

		public synchronized void reset() {
			mCount = 0;
			mMax = 0;
			mMin = 0;
			mTotal = 0;
			mValues.clear();
		}

		/**
		 * The first sample sets both min and max, so the 0 defaults never enter a comparison.
		 */
		public synchronized void add(long value) {
			if (mCount > 0) {
				mMin = Math.min(mMin, value);
				mMax = Math.max(mMax, value);
			} else {
				mMax = value;
				mMin = value;
			}
			mTotal += value;
			// The post-increment compares the old count: at count 127999 the sample is stored and
			// count becomes 128000; after that nothing more is stored.
			if (mCount++ < MAX_VALUES)
				mValues.add(new Long(value));
		}

		public String getName() {
			return mName;
		}

		public int getCount() {
			return mCount;
		}

		public long getMin() {
			if (mCount <= 0) {
				throw new IllegalStateException(
						"Can't get minimum value when no values were reported.");
			}
			return mMin;
		}

		public long getMax() {
			if (mCount <= 0) {
				throw new IllegalStateException(
						"Can't get maximum value when no values were reported.");
			}
			return mMax;
		}

		public long getAverage() {
			if (mCount <= 0) {
				throw new IllegalStateException(
						"Can't get average value when no values were reported.");
			}
			// Integer division truncates: a total of 10 over 4 samples gives 2.
			return mTotal / mCount;
		}

		/**
		 * Sorts the stored samples in place, so their arrival order is lost. With an even number
		 * of samples it returns the upper middle value: four samples give index 2. The comparator
		 * compares unboxed longs rather than returning a subtraction, which could overflow an int.
		 */
		public synchronized long getMedian() {
			if (mCount > 1) {
				Collections.sort(mValues, new Comparator<Long>() {
					@Override
					public int compare(Long lhs, Long rhs) {
						long lval = lhs; // unboxing
						long rval = rhs; // unboxing
						if (lval > rval) {
							return 1;
						} else if (lval < rval) {
							return -1;
						}
						return 0;
					}
				});
				return mValues.get(mValues.size() / 2);
			}
			if (mCount == 1) {
				return mValues.get(0);
			}
			throw new IllegalStateException(
					"Can't get average value when no values were reported.");
		}

		public long getTotal() {
			return mTotal;
		}

		@Override
		public String toString() {
			if (mCount > 0) {
				return getName() +
						": count=" + getCount() +
						", min=" + toTimeString(getMin()) +
						", max=" + toTimeString(getMax()) +
						", average=" + toTimeString(getAverage()) +
						", median=" + toTimeString(getMedian()) +
						", total=" + toTimeString(getTotal()) +
						".";
			}
			return getName() + ": count=" + getCount() + ".";
		}

		/**
		 * Works in hundredths: the value is multiplied by 100 so two decimals survive integer
		 * division, and divided by 100.0 only when formatting. Example: 1,500,000 ns becomes
		 * 150,000,000, which is at least 100,000,000, so it is shown in milliseconds as 150, which
		 * formats as "1.50ms". Likewise 2,500 ns becomes 250,000, which is shown in microseconds
		 * as "2.50us".
		 */
		private String toTimeString(long value) {
			value = value * 100;
			TimeUnit scale = mTimeScale;
			if (value != 0) {
				if (scale == TimeUnit.NANOSECONDS || scale == TimeUnit.MICROSECONDS) {
					value = scale.toNanos(value);
					if (Math.abs(value) >= 100000000) {
						scale = TimeUnit.MILLISECONDS;
						value = value / 1000000;
					} else if (value >= 100000) {
						scale = TimeUnit.MICROSECONDS;
						value = value / 1000;
					}
				}

				if (scale == TimeUnit.NANOSECONDS || scale == TimeUnit.MICROSECONDS) {
					// Already Nanos or Micros.
				} else {
					value = scale.toMillis(value);

					long abs = Math.abs(value);
					// At 60 s or more (6,000,000 hundredths of a millisecond), the loop picks the
					// coarsest unit whose reading is still at least 100, meaning at least 1.00.
					// For 2 hours, 720,000,000 gives 12,000 minutes, 200 hours and 8 days, so
					// hours wins and the result is "2.00hrs".
					if (abs >= 6000000) {
						long min = abs / 1000;
						scale = TimeUnit.SECONDS;
						for (TimeUnit unit : TimeUnit.values()) {
							long reading = unit.convert(abs, TimeUnit.MILLISECONDS);
							if (reading >= 100 && reading < min) {
								min = reading;
								scale = unit;
							}
						}
						value = scale.convert(value, TimeUnit.MILLISECONDS);
					} else if (abs >= 100000) {
						scale = TimeUnit.SECONDS;
						value = value / 1000;
					} else {
						scale = TimeUnit.MILLISECONDS;
					}
				}
			}

			String formatSpec;
			long absValue = Math.abs(value);
			// At 100.00 or more the value is shown with no decimals and with grouping. From 10.00
			// upward it gets one decimal, and below that two.
			if (absValue >= 10000) {
				formatSpec = "%,.0f%s";
			} else if (absValue >= 1000) {
				formatSpec = "%.1f%s";
			} else {
				formatSpec = "%.2f%s";
			}

			double d = value;
			d = d / 100.d;
			return String.format(formatSpec, d, sAbbreviations.get(scale));
		}
	}

	/**
	 * Keeps counters in name order, so toString and log list them alphabetically.
	 */
	private TreeMap<String, Counter> mCounters = new TreeMap<String, Counter>(
		new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return o1.compareTo(o2);
			}
		}
	);

	private Instrumentation() {
	}

	public static synchronized Instrumentation getInstance() {
		if (sInstance == null)
			sInstance = new Instrumentation();
		return sInstance;
	}

	/**
	 * Resets each counter but keeps it registered, so Counter references held by stopwatches stay
	 * valid.
	 */
	public synchronized void clear() {
		for (Counter c : mCounters.values()) {
			c.reset();
		}
	}

	/**
	 * A null id maps to the counter named "null". New counters always record in nanoseconds.
	 */
	public synchronized Counter getCounter(String id) {
		if (id == null)
			id = "null";
		if (!mCounters.containsKey(id)) {
			mCounters.put(id, new Counter(id, TimeUnit.NANOSECONDS));
		}
		return mCounters.get(id);
	}

	public static Stopwatch start(String id) {
		return new Stopwatch(getInstance().getCounter(id)).start();
	}

	/**
	 * The stopwatch reads the clock in timeScale, and stop converts to the counter's nanoseconds:
	 * 5 ms is recorded as 5,000,000 ns.
	 */
	public static Stopwatch start(String id, TimeUnit timeScale) {
		return new Stopwatch(getInstance().getCounter(id)).start(timeScale);
	}

	public static class Stopwatch {
		private Counter mCounter;
		private TimeUnit mTimeScale;
		/**
		 * A start time of 0 marks the stopwatch as stopped; isRunning relies on this.
		 */
		private long mStartTime = 0;

		/**
		 * Without a counter, stop only returns the duration, unless setCounter or stop(String)
		 * supplies one later.
		 */
		public Stopwatch(TimeUnit timeScale) {
			mTimeScale = (timeScale == null) ? TimeUnit.NANOSECONDS : timeScale;
			mCounter = null;
		}

		public Stopwatch(Counter counter) {
			mCounter = counter;
			mTimeScale = counter.mTimeScale;
		}

		public Stopwatch start() {
			mStartTime = getTime();
			return this;
		}

		public Stopwatch start(TimeUnit timeScale) {
			if (timeScale != null) {
				mTimeScale = timeScale;
			}
			return start();
		}

		public boolean isRunning() {
			return (mStartTime > 0);
		}

		public TimeUnit getTimeScale() {
			return mTimeScale;
		}

		public long elapsed() {
			if (isRunning()) {
				return getTime() - mStartTime;
			}
			return 0;
		}

		/**
		 * Returns the duration in the stopwatch's own unit but records it in the counter's unit.
		 * TimeUnit.convert truncates, so 1500 us recorded into a millisecond counter becomes 1.
		 * Calling stop again without start returns 0 and records nothing.
		 */
		public long stop() {
			if (isRunning()) {
				long duration = getTime() - mStartTime;
				mStartTime = 0;
				if (mCounter != null) {
					mCounter.add(mCounter.mTimeScale.convert(duration, mTimeScale));
				}
				return duration;
			}
			return 0;
		}

		/**
		 * Rebinds the counter but keeps mTimeScale, so the duration measured since start is
		 * converted to the new counter's unit.
		 */
		public long stop(String counterId) {
			mCounter = getInstance().getCounter(counterId);
			return stop();
		}

		/**
		 * Adopts the counter's unit, so call it before start: elapsed and stop subtract two
		 * readings that must share one unit.
		 */
		public void setCounter(Counter counter) {
			mCounter = counter;
			if (counter != null) {
				mTimeScale = counter.mTimeScale;
			}
		}

		public Counter getCounter() {
			return mCounter;
		}

		/**
		 * Nano and micro readings come from System.nanoTime, whose origin is arbitrary. Coarser
		 * units come from the wall clock, and conversion truncates them. Readings are meaningful
		 * only as differences.
		 */
		private long getTime() {
			switch (mTimeScale) {
				case NANOSECONDS:
					return System.nanoTime();
				case MICROSECONDS:
					return System.nanoTime() / 1000;
				case MILLISECONDS:
					return System.currentTimeMillis();
				default:
					// SECONDS, MINUTES, ...
					return mTimeScale.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
			}
		}
	}

	@Override
	public synchronized String toString() {
		StringBuilder s = new StringBuilder();
		for (Counter c : mCounters.values()) {
			// Counters with no samples are skipped, and each rendered counter ends with CRLF.
			if (c.getCount() > 0) {
				s.append(c);
				s.append("\r\n");
			}
		}
		return s.toString();
	}

	/**
	 * Unlike toString, this logs every counter, including those with no samples.
	 */
	public synchronized void log() {
		Iterator<String> iterator = mCounters.keySet().iterator();
		while (iterator.hasNext()) {
			Log.i(TAG, mCounters.get(iterator.next()).toString());
		}
	}

	public synchronized void log(String s) {
		Log.i(TAG, s);
	}
}
