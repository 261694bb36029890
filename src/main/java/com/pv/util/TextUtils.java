/*
 * Static string helpers: null and empty normalization and comparison, joining arrays and iterables
 * with a separator, rendering arrays element by element, parsing clock-style or numeric durations,
 * and comparing version strings component by component. The separate overloads and toString call
 * each other, so nested object arrays are rendered recursively in braces.
 */
package com.pv.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Contains utility methods for working with text strings.
 */
public class TextUtils {

  private TextUtils() {}

  public static String toNullIfEmpty(String string) {
    return string == null || string.length() == 0 ? null : string;
  }

  public static boolean isEmpty(String string) {
    return string == null || string.length() == 0;
  }

  /**
   * Null and empty compare equal, so areEqual(null, "") is true.
   */
  public static boolean areEqual(String string1, String string2) {
    return toEmptyIfNull(string1)
      .equals(
        toEmptyIfNull(string2)
      );
  }

  /**
   * Throws IllegalArgumentException only for an empty string; a null argument fails with
   * NullPointerException from length().
   */
  public static void checkString(String string) {
    if (string.length() == 0) throw new IllegalArgumentException("empty string");
  }

  /**
   * Null and empty both hash to 0; otherwise the product may wrap around in int arithmetic.
   */
  public static int hashCode(String string, int prime) {
    return string == null || string.length() == 0
      ? 0
      : string.hashCode() * prime;
  }

  /**
   * Elements go through toString below, so a null prints as null and a nested array as braces: an
   * Integer array of 1 and null with "," gives 1,null, and an empty array gives an empty string.
   */
  public static <T> String separate(T[] array, String separator) {
    StringBuilder sb = new StringBuilder();
    boolean first = true;
    for (T object : array) {
      if (!first) {
        sb.append(separator);
      }
      sb.append(toString(object));
      first = false;
    }
    return sb.toString();
  }

  public static String separate(Iterable<?> iterable, String separator) {
    StringBuilder sb = new StringBuilder();
    boolean first = true;
    for (Object object : iterable) {
      if (!first) {
        sb.append(separator);
      }
      sb.append(toString(object));
      first = false;
    }
    return sb.toString();
  }

  public static String separate(boolean[] array, String separator) {
    StringBuilder sb = new StringBuilder();
    boolean first = true;
    for (boolean value : array) {
      if (!first) {
        sb.append(separator);
      }
      sb.append(value);
      first = false;
    }
    return sb.toString();
  }

  public static String separate(byte[] array, String separator) {
    StringBuilder sb = new StringBuilder();
    boolean first = true;
    for (byte value : array) {
      if (!first) {
        sb.append(separator);
      }
      sb.append(value);
      first = false;
    }
    return sb.toString();
  }

  public static String separate(char[] array, String separator) {
    StringBuilder sb = new StringBuilder();
    boolean first = true;
    for (char value : array) {
      if (!first) {
        sb.append(separator);
      }
      sb.append(value);
      first = false;
    }
    return sb.toString();
  }

  public static String separate(short[] array, String separator) {
    StringBuilder sb = new StringBuilder();
    boolean first = true;
    for (short value : array) {
      if (!first) {
        sb.append(separator);
      }
      sb.append(value);
      first = false;
    }
    return sb.toString();
  }

  public static String separate(int[] array, String separator) {
    StringBuilder sb = new StringBuilder();
    boolean first = true;
    for (int value : array) {
      if (!first) {
        sb.append(separator);
      }
      sb.append(value);
      first = false;
    }
    return sb.toString();
  }

  public static String separate(long[] array, String separator) {
    StringBuilder sb = new StringBuilder();
    boolean first = true;
    for (long value : array) {
      if (!first) {
        sb.append(separator);
      }
      sb.append(value);
      first = false;
    }
    return sb.toString();
  }

  public static String separate(float[] array, String separator) {
    StringBuilder sb = new StringBuilder();
    boolean first = true;
    for (float value : array) {
      if (!first) {
        sb.append(separator);
      }
      sb.append(value);
      first = false;
    }
    return sb.toString();
  }

  public static String separate(double[] array, String separator) {
    StringBuilder sb = new StringBuilder();
    boolean first = true;
    for (double value : array) {
      if (!first) {
        sb.append(separator);
      }
      sb.append(value);
      first = false;
    }
    return sb.toString();
  }

  /**
   * Non-arrays use their own toString; arrays are matched by primitive component type and anything
   * else is treated as Object[], so new int[]{1, 2} gives {1, 2} and an Object[] holding it gives
   * {{1, 2}}.
   */
  public static String toString(Object object) {
    if (object == null) return "null";
    if (!object.getClass().isArray()) {
      return object.toString();
    } else if (object instanceof boolean[]) {
      return "{" + separate((boolean[])object, ", ") + "}";
    } else if (object instanceof byte[]) {
      return "{" + separate((byte[])object, ", ") + "}";
    } else if (object instanceof short[]) {
      return "{" + separate((short[])object, ", ") + "}";
    } else if (object instanceof char[]){
      return "{" + separate((char[])object, ", ") + "}";
    } else if (object instanceof int[]){
      return "{" + separate((int[])object, ", ") + "}";
    } else if (object instanceof long[]){
      return "{" + separate((long[])object, ", ") + "}";
    } else if (object instanceof float[]){
      return "{" + separate((float[])object, ", ") + "}";
    } else if (object instanceof double[]){
      return "{" + separate((double[])object, ", ") + "}";
    } else {
      return "{" + separate((Object[])object, ", ") + "}";
    }
  }

  // Parse a duration, otherwise throw.
  public static long parseDuration(String duration) {
    long t = 0;
    Date date = null;
    // Patterns are tried from most to least specific and the first match wins; parsing in UTC
    // makes the Date's epoch milliseconds equal the clock duration, so 01:02:03 fails the first
    // pattern and gives 3723000, and 1:30 falls through to mm:ss giving 90000.
    for (String pattern : new String[]{"HH:mm:ss.SSS", "HH:mm:ss", "mm:ss.SSS", "mm:ss"}) {
      SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
      try {
        date = sdf.parse(duration);
        break;
      } catch (ParseException e) {
        // Continue with next format.
      }
    }
    // No pattern matched, for example because the text has no colon, so it must be a plain long
    // such as 90, which is returned unchanged; anything else becomes IllegalArgumentException.
    if (date == null) {
      try {
        t = Long.parseLong(duration);
      } catch (NumberFormatException e) {
        throw new IllegalArgumentException("Not a valid duration");
      }
    } else {
      t = date.getTime();
    }
    return t;
  }

  /**
   * Returns true when theirVersion is equal to or above ourVersion over ourVersion's components;
   * null, blank or digitless input gives false.
   */
  public static boolean isVersionAtLeast(String ourVersion, String theirVersion) {
    if (ourVersion == null || theirVersion == null) {
      return false;
    }
    ourVersion = ourVersion.trim();
    theirVersion = theirVersion.trim();
    if (isEmpty(ourVersion) || isEmpty(theirVersion)) {
      return false;
    }
    // Each run of non-digits becomes one separator, so 1.10-beta becomes 1_10_ and splits to 1 and
    // 10; a leading non-digit, as in v1.2, yields an empty first part that parseInt rejects,
    // giving false.
    ourVersion = ourVersion.replaceAll("\\D+", "_");
    theirVersion = theirVersion.replaceAll("\\D+", "_");
    String[] ourParts = ourVersion.split("_");
    String[] theirParts = theirVersion.split("_");
    // A string of only non-digits becomes a lone separator, which splits to no parts.
    if (ourParts.length == 0 || theirParts.length == 0) {
      return false;
    }
    // Our parts drive the loop and missing parts of theirs count as 0: ours 1.2 against theirs
    // 1.10 returns true at 10 > 2, against 1 returns false at 0 < 2, and against 1.2.5 returns
    // true once all our parts are equal.
    for (int i = 0; i < ourParts.length; ++i) {
      int ourNumber, theirNumber;
      try {
        ourNumber = i < ourParts.length ? Integer.parseInt(ourParts[i]) : 0;
        theirNumber = i < theirParts.length ? Integer.parseInt(theirParts[i]) : 0;
      } catch (NumberFormatException e) {
        return false;
      }
      if (theirNumber > ourNumber) {
        return true;
      } else if (theirNumber < ourNumber) {
        return false;
      }
    }
    return true;
  }

  public static String toEmptyIfNull(String string) {
    return string == null ? "" : string;
  }

}
