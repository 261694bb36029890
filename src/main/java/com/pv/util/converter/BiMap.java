/*
 * Stores one BiValue pair per key and offers two live Map views, each showing one side of the
 * pairs. With converters from newBiConverter, writing through a view stores a pair that holds only
 * that side. Reading the other side later converts it and caches it inside the pair. Both views
 * wrap this map, so changes through either view are seen by the other and by direct HashMap
 * access.
 */
package com.pv.util.converter;

import java.util.HashMap;
import java.util.Map;

public class BiMap<K, T1, T2> extends HashMap<K, BiValue<T1, T2>>
{
    private static final long serialVersionUID = 1L;

    private BiConverter<T1, T2> mBiConverter;

    private Map<K, T1> mMap1;
    private Map<K, T2> mMap2;

    public BiMap(BiConverter<T1, T2> biConverter)
    {
        mBiConverter = biConverter;

        // Checked here so that getMap1 and getMap2 never meet a null converter.
        if (mBiConverter == null)
        {
            throw new NullPointerException();
        }
    }

    public Map<K, T1> getMap1()
    {
        if (mMap1 == null)
        {
            mMap1 = new ConvertingMap<>(this, mBiConverter.mConverter1);
        }
        return mMap1;
    }

    public Map<K, T2> getMap2()
    {
        if (mMap2 == null)
        {
            mMap2 = new ConvertingMap<>(this, mBiConverter.mConverter2);
        }
        return mMap2;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object clone()
    {
        BiMap<K, T1, T2> result = (BiMap<K, T1, T2>) super.clone();
        // super.clone copies the view fields, which still wrap the original map; clearing them
        // makes the clone build views over itself.
        result.mMap1 = null;
        result.mMap2 = null;
        return result;
    }

    public static class BiConverter<T1, T2>
    {
        private final Converter<T1, BiValue<T1, T2>> mConverter1;
        private final Converter<T2, BiValue<T1, T2>> mConverter2;

        public static <T1, T2> BiConverter<T1, T2>  newBiConverter(Converter<T1, T2> converter)
        {
            // Both sides share the one T1-to-T2 converter.
            return new BiConverter(new BiValue.Converter1(converter), new BiValue.Converter2(converter));
        }

        public BiConverter(Converter<T1, BiValue<T1, T2>> converter1, Converter<T2, BiValue<T1, T2>> converter2)
        {
            mConverter1 = converter1;
            mConverter2 = converter2;

            if (mConverter1 == null || mConverter2 == null)
            {
                throw new NullPointerException();
            }
        }
    }
}
