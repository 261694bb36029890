/*
 * Wraps a source iterator and converts each element as next returns it; hasNext and remove go
 * straight to the source, so remove deletes the last returned element from the underlying
 * collection.
 */
package com.pv.util.converter;

import java.util.Iterator;

public class ConvertingIterator<TYPE, SOURCE> implements Iterator<TYPE>
{
    private Iterator<SOURCE> mSource;
    private Converter<TYPE, SOURCE> mConverter;

    public ConvertingIterator(Iterator<SOURCE> source, Converter<TYPE, SOURCE> converter)
    {
        mSource = source;
        mConverter = converter;

        if (mSource == null || mConverter == null)
        {
            throw new NullPointerException();
        }
    }

    @Override
    public boolean hasNext()
    {
        return mSource.hasNext();
    }

    @Override
    public TYPE next()
    {
        return mConverter.fromSource(mSource.next());
    }

    @Override
    public void remove()
    {
        mSource.remove();
    }
}
