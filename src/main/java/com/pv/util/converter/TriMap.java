/*
 * Three-sided version of the pair map: stores one TriValue per key and offers three lazily created
 * live Map views. Each view exposes one side of the values through the matching converter in
 * TriConverter. All views wrap this map, so a write through one is visible through the others and
 * through direct HashMap access.
 */
package com.pv.util.converter;

import java.util.HashMap;
import java.util.Map;

public class TriMap<K, T1, T2, T3> extends HashMap<K, TriValue<T1, T2, T3>>
{
    private static final long   serialVersionUID    = 1L;
    private TriConverter<T1, T2, T3> mTriConverter;

    private Map<K, T1>  mMap1;
    private Map<K, T2>  mMap2;
    private Map<K, T3>  mMap3;

    public TriMap(TriConverter<T1, T2, T3> triConverter)
    {
        mTriConverter = triConverter;

        if (mTriConverter == null)
        {
            throw new NullPointerException();
        }
    }

    public Map<K, T1> getMap1()
    {
        if (mMap1 == null)
        {
            mMap1 = new ConvertingMap<>(this, mTriConverter.mTriConverter1);
        }
        return mMap1;
    }

    public Map<K, T2> getMap2()
    {
        if (mMap2 == null)
        {
            mMap2 = new ConvertingMap<>(this, mTriConverter.mTriConverter2);
        }
        return mMap2;
    }

    public Map<K, T3> getMap3()
    {
        if (mMap3 == null)
        {
            mMap3 = new ConvertingMap<>(this, mTriConverter.mTriConverter3);
        }
        return mMap3;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object clone()
    {
        TriMap<K, T1, T2, T3> result = (TriMap<K, T1, T2, T3>) super.clone();
        // The copied view fields would still wrap the original map; clearing them makes the clone
        // build views over itself.
        result.mMap1 = null;
        result.mMap2 = null;
        result.mMap3 = null;
        return result;
    }

    public static class TriConverter<T1, T2, T3>
    {
        private final Converter<T1, TriValue<T1, T2, T3>>  mTriConverter1;
        private final Converter<T2, TriValue<T1, T2, T3>>  mTriConverter2;
        private final Converter<T3, TriValue<T1, T2, T3>>  mTriConverter3;

        /**
         * Each of the three side converters receives all three pairwise converters: T1 with T2, T1
         * with T3, and T2 with T3.
         */
        public static <T1, T2, T3> TriConverter<T1, T2, T3> newTriConverter(Converter<T1, T2> converter1, Converter<T1, T3> converter2, Converter<T2, T3> converter3)
        {
            return new TriConverter<>(new TriValue.Converter1<T1, T2, T3>(converter1, converter2, converter3),
                                 new TriValue.Converter2<T1, T2, T3>(converter1, converter2, converter3),
                                 new TriValue.Converter3<T1, T2, T3>(converter1, converter2, converter3));
        }

        public TriConverter(Converter<T1, TriValue<T1, T2, T3>> triConverter1, Converter<T2, TriValue<T1, T2, T3>> triConverter2, Converter<T3, TriValue<T1, T2, T3>> triConverter3)
        {
            // No null check here; a null converter surfaces as NullPointerException from the
            // ConvertingMap constructor when the matching getMap method is first called.
            mTriConverter1 = triConverter1;
            mTriConverter2 = triConverter2;
            mTriConverter3 = triConverter3;
        }
    }
}
