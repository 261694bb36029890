/*
 * Clamps values of each primitive numeric type into a range, and offers float and round-up
 * division helpers.
 */
package com.pv.util;

public class NumberUtils {

	/**
	 * Each clip expects min <= max: clip(15, 0, 10) gives 10. With min above max, a value below
	 * min gives min and one above max gives max, so the result can fall outside the expected
	 * range.
	 */
	public static char clip(char value, char min, char max) {
		if (value < min) value = min;
		else if (value > max) value = max;
		return value;
	}

	public static double clip(double value, double min, double max) {
		if (value < min) value = min;
		else if (value > max) value = max;
		return value;
	}

	public static float clip(float value, float min, float max) {
		if (value < min) value = min;
		else if (value > max) value = max;
		return value;
	}

	public static int clip(int value, int min, int max) {
		if (value < min) value = min;
		else if (value > max) value = max;
		return value;
	}

	public static long clip(long value, long min, long max) {
		if (value < min) value = min;
		else if (value > max) value = max;
		return value;
	}

	public static short clip(short value, short min, short max) {
		if (value < min) value = min;
		else if (value > max) value = max;
		return value;
	}

	public static float divide(int numerator, int denominator) {
		// The cast makes this floating-point division, so 1 / 2 gives 0.5. A zero denominator
		// gives infinity or NaN rather than an exception.
		return ((float)numerator) / denominator;
	}

	/**
	 * For positive operands this rounds up: 7 / 2 truncates to 3, and the remainder 1 raises it to
	 * 4, while 6 / 2 stays 3.
	 */
	public static int roundUpDivide(float numerator, float denominator) {
		int result = (int)(numerator / denominator);
		if (numerator % denominator > 0) {
			result++;
		}
		return result;
	}
}
