/*
 * Chains two converters that share an INTERMEDIATE form: fromSource goes from SOURCE to
 * INTERMEDIATE with converter13.fromSource, then to TYPE with converter12.toSource, and toSource
 * runs the reverse path. Nulls are rejected at construction.
 */
package com.pv.util.converter;

public class CompositeConverter<TYPE, SOURCE, INTERMEDIATE> implements Converter<TYPE, SOURCE>
{
    private Converter<INTERMEDIATE, TYPE> mConverter12;
    private Converter<INTERMEDIATE, SOURCE> mConverter13;

    public CompositeConverter(Converter<INTERMEDIATE, TYPE> converter12, Converter<INTERMEDIATE, SOURCE> converter13)
    {
        if (converter12 == null || converter13 == null)
        {
            throw new NullPointerException();
        }

        mConverter12 = converter12;
        mConverter13 = converter13;
    }

    @Override
    public TYPE fromSource(SOURCE source)
    {
        return mConverter12.toSource(mConverter13.fromSource(source));
    }

    @Override
    public SOURCE toSource(TYPE type)
    {
        return mConverter13.toSource(mConverter12.fromSource(type));
    }
}
