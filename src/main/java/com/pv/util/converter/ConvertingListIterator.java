/*
 * Extends the converting iterator with backward movement and in-place edits for list iterators.
 * Elements read by next or previous are converted from source form, and values given to add or set
 * are converted to source form first. Index queries need no conversion and pass through.
 */
package com.pv.util.converter;

import java.util.ListIterator;

public class ConvertingListIterator<TYPE, SOURCE> extends ConvertingIterator<TYPE, SOURCE> implements ListIterator<TYPE>
{
    private ListIterator<SOURCE> mSource;
    private Converter<TYPE, SOURCE> mConverter;

    public ConvertingListIterator(ListIterator<SOURCE> source, Converter<TYPE, SOURCE> converter)
    {
        super(source, converter);

        mSource = source;
        mConverter = converter;
    }

    @Override
    public void add(TYPE object)
    {
        mSource.add(mConverter.toSource(object));
    }

    @Override
    public boolean hasPrevious()
    {
        return mSource.hasPrevious();
    }

    @Override
    public int nextIndex()
    {
        return mSource.nextIndex();
    }

    @Override
    public TYPE previous()
    {
        return mConverter.fromSource(mSource.previous());
    }

    @Override
    public int previousIndex()
    {
        return mSource.previousIndex();
    }

    @Override
    public void set(TYPE object)
    {
        mSource.set(mConverter.toSource(object));
    }

}
