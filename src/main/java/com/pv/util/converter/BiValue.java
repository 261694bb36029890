/*
 * Holds one value in two forms and fills in a missing form on demand through a caller-supplied
 * T1-to-T2 converter, keeping the result. Converter1 and Converter2 each adapt one side to the
 * Converter interface over BiValue, which is how BiMap's views read and write a single side.
 */
package com.pv.util.converter;

public class BiValue<T1, T2>
{
    public T1 mVal1;
    public T2 mVal2;

    public BiValue(T1 val1, T2 val2)
    {
        mVal1 = val1;
        mVal2 = val2;
    }

    public void setVal1(T1 val)
    {
        mVal1 = val;
        // Clearing the other side drops a form derived from the old value, so the next getVal2
        // converts from the new one.
        mVal2 = null;
    }

    public void setVal2(T2 val)
    {
        mVal1 = null;
        mVal2 = val;
    }

    public T1 getVal1(Converter<T1, T2> converter)
    {
        // Converts only when side 1 is missing and side 2 is set; e.g. after setVal2(x), the first
        // call stores fromSource(x) and later calls return it without converting. If both sides
        // are null, the result is null.
        if (mVal1 == null && mVal2 != null)
        {
            mVal1 = converter.fromSource(mVal2);
        }
        return mVal1;
    }

    public T2 getVal2(Converter<T1, T2> converter)
    {
        if (mVal2 == null && mVal1 != null)
        {
            mVal2 = converter.toSource(mVal1);
        }
        return mVal2;
    }

    public static class Converter1<T1, T2> implements Converter<T1, BiValue<T1, T2>>
    {
        private Converter<T1, T2> mConverter;

        public Converter1(Converter<T1, T2> converter)
        {
            mConverter = converter;

            if (mConverter == null)
            {
                throw new NullPointerException();
            }
        }

        @Override
        public T1 fromSource(BiValue<T1, T2> source)
        {
            return source == null ? null : source.getVal1(mConverter);
        }

        @Override
        public BiValue<T1, T2> toSource(T1 type)
        {
            return type != null ? new BiValue<T1, T2>(type, null) : null;
        }
    }

    public static class Converter2<T1, T2> implements Converter<T2, BiValue<T1, T2>>
    {
        private Converter<T1, T2> mConverter;

        public Converter2(Converter<T1, T2> converter)
        {
            mConverter = converter;

            if (mConverter == null)
            {
                throw new NullPointerException();
            }
        }

        @Override
        public T2 fromSource(BiValue<T1, T2> source)
        {
            return source == null ? null : source.getVal2(mConverter);
        }

        @Override
        public BiValue<T1, T2> toSource(T2 type)
        {
            return type != null ? new BiValue<T1, T2>(null, type) : null;
        }
    }
}
