package com.pv.util.converter;

/**
 * Class holding a value which can be represented as three different types. Values of the respective type are stored in fields and computed as needed.
 * A computed value is saved in its field for later re-use. Calls to set() will dis-regard other type values and set the field only, to prevent
 * inconsistencies between fields.
 *
 * @param <T1> the 1st possible type this broker holds.
 * @param <T2> the 2nd possible type this broker holds.
 * @param <T3> the 3rd possible type this broker holds.
 */
public class TriValue<T1, T2, T3> {
  /**
   * Each slot may hold a value or null. A null slot is filled when a getter derives it and then
   * stays cached.
   */
  public T1 mVal1;
  public T2 mVal2;
  public T3 mVal3;

  public TriValue(T1 val1, T2 val2, T3 val3) {
    mVal1 = val1;
    mVal2 = val2;
    mVal3 = val3;
  }

  /**
   * Sets this brokers 1st type value to the given value, discarding all other values.
   *
   * @param val1 the value to be used as 1st type value.
   */
  public void setVal1(T1 val1) {
    // Clearing the other slots keeps them from holding values derived from an older value.
    mVal1 = val1;
    mVal2 = null;
    mVal3 = null;
  }

  /**
   * Sets this brokers 2nd type value to the given value, discarding all other values.
   *
   * @param val2 the value to be used as 2nd type value.
   */
  public void setVal2(T2 val2) {
    mVal1 = null;
    mVal2 = val2;
    mVal3 = null;
  }

  /**
   * Sets this brokers 3rd type value to the given value, discarding all other values.
   *
   * @param val3 the value to be used as 3rd type value.
   */
  public void setVal3(T3 val3) {
    mVal1 = null;
    mVal2 = null;
    mVal3 = val3;
  }

  /**
   * Returns the 1st type value of this broker or <code>NULL</code> if none could be determined from the given converters.
   *
   * @param converter12 the converter to use for converting between the 1st and 2nd type.
   * @param converter13 the converter to use for converting between the 1st and 3rd type.
   * @param converter23 the converter to use for converting between the 2nd and 3rd type.
   * @return the 1st type value of this broker or <code>NULL</code> if is not stored and cannot be determined using the given converters.
   */
  public T1 getVal1(Converter<T1, T2> converter12, Converter<T1, T3> converter13, Converter<T2, T3> converter23) {
    // A stored value is returned as is, without converting. The direct conversions come before the
    // two-step ones. Only the first matching branch runs, so a null from it is not retried through
    // another route until the next call.
    if (mVal1 == null) {
      if (mVal2 != null && converter12 != null) {
        mVal1 = converter12.fromSource(mVal2);
      } else if (mVal3 != null && converter13 != null) {
        mVal1 = converter13.fromSource(mVal3);
      } else if (mVal2 != null && converter13 != null && converter23 != null) {
        // The intermediate 3rd-type value is also stored, so a later getVal3 needs no conversion.
        mVal3 = converter23.toSource(mVal2);
        mVal1 = converter13.fromSource(mVal3);
      } else if (mVal3 != null && converter12 != null && converter23 != null) {
        // Same as above, with the 2nd-type value kept as the intermediate.
        mVal2 = converter23.fromSource(mVal3);
        mVal1 = converter12.fromSource(mVal2);
      }
    }
    return mVal1;
  }

  /**
   * Returns the 2nd type value of this broker or <code>NULL</code> if none could be determined from the given converters.
   *
   * @param converter12 the converter to use for converting between the 1st and 2nd type.
   * @param converter13 the converter to use for converting between the 1st and 3rd type.
   * @param converter23 the converter to use for converting between the 2nd and 3rd type.
   * @return the 2nd type value of this broker or <code>NULL</code> if is not stored and cannot be determined using the given converters.
   */
  public T2 getVal2(Converter<T1, T2> converter12, Converter<T1, T3> converter13, Converter<T2, T3> converter23) {
    // Same order as getVal1: first a direct converter from the 1st or 3rd value, then a route
    // through the remaining type.
    if (mVal2 == null) {
      if (mVal1 != null && converter12 != null) {
        mVal2 = converter12.toSource(mVal1);
      } else if (mVal3 != null && converter23 != null) {
        mVal2 = converter23.fromSource(mVal3);
      } else if (mVal1 != null && converter13 != null && converter23 != null) {
        // Both the derived 3rd value and the result are stored.
        mVal3 = converter13.toSource(mVal1);
        mVal2 = converter23.fromSource(mVal3);
      } else if (mVal3 != null && converter12 != null && converter13 != null) {
        // Here the 1st value becomes the intermediate and is also stored.
        mVal1 = converter13.fromSource(mVal3);
        mVal2 = converter12.toSource(mVal1);
      }
    }
    return mVal2;
  }

  /**
   * Returns the 3rd type value of this broker or <code>NULL</code> if none could be determined from the given converters.
   *
   * @param converter12 the converter to use for converting between the 1st and 2nd type.
   * @param converter13 the converter to use for converting between the 1st and 3rd type.
   * @param converter23 the converter to use for converting between the 2nd and 3rd type.
   * @return the 3rd type value of this broker or <code>NULL</code> if is not stored and cannot be determined using the given converters.
   */
  public T3 getVal3(Converter<T1, T2> converter12, Converter<T1, T3> converter13, Converter<T2, T3> converter23) {
    // Same order as the other getters: first a direct converter, then a route through the
    // remaining type.
    if (mVal3 == null) {
      if (mVal1 != null && converter13 != null) {
        mVal3 = converter13.toSource(mVal1);
      } else if (mVal2 != null && converter23 != null) {
        mVal3 = converter23.toSource(mVal2);
      } else if (mVal1 != null && converter12 != null && converter23 != null) {
        // The derived 2nd value is kept along with the result.
        mVal2 = converter12.toSource(mVal1);
        mVal3 = converter23.toSource(mVal2);
      } else if (mVal2 != null && converter12 != null && converter13 != null) {
        // The derived 1st value is kept along with the result.
        mVal1 = converter12.fromSource(mVal2);
        mVal3 = converter13.toSource(mVal1);
      }
    }
    return mVal3;
  }

  /**
   * Presents a TriValue as its 1st-type value, using the three converters given here for every
   * conversion.
   */
  public static class Converter1<T1, T2, T3> implements Converter<T1, TriValue<T1, T2, T3>> {
    private Converter<T1, T2> mConverter12;
    private Converter<T1, T3> mConverter13;
    private Converter<T2, T3> mConverter23;

    public Converter1(Converter<T1, T2> converter12, Converter<T1, T3> converter13, Converter<T2, T3> converter23) {
      mConverter12 = converter12;
      mConverter13 = converter13;
      mConverter23 = converter23;
    }

    public T1 fromSource(TriValue<T1, T2, T3> triValue) {
      return triValue == null ? null : triValue.getVal1(mConverter12, mConverter13, mConverter23);
    }

    public TriValue<T1, T2, T3> toSource(T1 val) {
      // A null value maps to a null TriValue, not to one with all slots empty.
      return val != null ? new TriValue<T1, T2, T3>(val, null, null) : null;
    }
  }

  public static class Converter2<T1, T2, T3> implements Converter<T2, TriValue<T1, T2, T3>> {
    private Converter<T1, T2> mConverter12;
    private Converter<T1, T3> mConverter13;
    private Converter<T2, T3> mConverter23;

    public Converter2(Converter<T1, T2> converter12, Converter<T1, T3> converter13, Converter<T2, T3> converter23) {
      mConverter12 = converter12;
      mConverter13 = converter13;
      mConverter23 = converter23;
    }

    public T2 fromSource(TriValue<T1, T2, T3> triValue) {
      return triValue == null ? null : triValue.getVal2(mConverter12, mConverter13, mConverter23);
    }

    public TriValue<T1, T2, T3> toSource(T2 val) {
      // Only the 2nd slot is set; the other slots are derived on demand by getVal1 and getVal3.
      return val != null ? new TriValue<T1, T2, T3>(null, val, null) : null;
    }
  }

  public static class Converter3<T1, T2, T3> implements Converter<T3, TriValue<T1, T2, T3>> {
    private Converter<T1, T2> mConverter12;
    private Converter<T1, T3> mConverter13;
    private Converter<T2, T3> mConverter23;

    public Converter3(Converter<T1, T2> converter12, Converter<T1, T3> converter13, Converter<T2, T3> converter23) {
      mConverter12 = converter12;
      mConverter13 = converter13;
      mConverter23 = converter23;
    }

    public T3 fromSource(TriValue<T1, T2, T3> triValue) {
      return triValue == null ? null : triValue.getVal3(mConverter12, mConverter13, mConverter23);
    }

    public TriValue<T1, T2, T3> toSource(T3 val) {
      // Only the 3rd slot is set; the other slots are derived on demand.
      return val != null ? new TriValue<T1, T2, T3>(null, null, val) : null;
    }
  }
}
