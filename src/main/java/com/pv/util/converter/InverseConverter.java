/*
 * Swaps the directions of a wrapped converter, so fromSource calls its toSource and toSource calls
 * its fromSource; a null converter is rejected at construction.
 */
package com.pv.util.converter;

public class InverseConverter<TYPE, SOURCE> implements Converter<TYPE, SOURCE>
{
    private Converter<SOURCE, TYPE> mConverter;

    public InverseConverter(Converter<SOURCE, TYPE> converter)
    {
        mConverter = converter;

        if (mConverter == null)
        {
            throw new NullPointerException();
        }
    }

    @Override
    public TYPE fromSource(SOURCE source)
    {
        return mConverter.toSource(source);
    }

    @Override
    public SOURCE toSource(TYPE type)
    {
        return mConverter.fromSource(type);
    }
}
