package com.pv.util;

public class ObjectUtils {

	/**
	 * True when both are null or a.equals(b).
	 */
	public static boolean equal(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}
}
