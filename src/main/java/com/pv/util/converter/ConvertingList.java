/*
 * Adds index-based List operations on top of ConvertingCollection, converting values the same way
 * and passing positions unchanged to the source list. List iterators and sublists are also
 * wrapping views over the source, so changes through them write through.
 */
package com.pv.util.converter;

import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

public class ConvertingList<TYPE, SOURCE> extends ConvertingCollection<TYPE, SOURCE> implements List<TYPE>
{
    /**
     * Kept as a List here because the superclass holds its own copies privately and typed as
     * Collection.
     */
    private List<SOURCE> mSource;
    private Converter<TYPE, SOURCE> mConverter;

    public ConvertingList(List<SOURCE> source, Converter<TYPE, SOURCE> converter)
    {
        super(source, converter);

        mSource = source;
        mConverter = converter;
    }

    @Override
    public void add(int index, TYPE object)
    {
        mSource.add(index, mConverter.toSource(object));
    }

    @Override
    public boolean addAll(int index, Collection<? extends TYPE> collection)
    {
        for (TYPE val : collection)
        {
            // Incrementing the index keeps the inserted order: adding [a, b] at 1 to [x, y] gives
            // [x, a, b, y].
            mSource.add(index, mConverter.toSource(val));
            index++;
        }
        // Reports a change whenever the input was non-empty, since every insert adds an element.
        return !collection.isEmpty();
    }

    @Override
    public TYPE get(int index)
    {
        return mConverter.fromSource(mSource.get(index));
    }

    @Override
    public int indexOf(Object object)
    {
        try
        {
            return mSource.indexOf(mConverter.toSource((TYPE) object));
        }
        catch (Exception e)
        {
            // Same rule as contains: a failed conversion of the argument means not found.
            return -1;
        }
    }

    @Override
    public int lastIndexOf(Object object)
    {
        try
        {
            return mSource.lastIndexOf(mConverter.toSource((TYPE) object));
        }
        catch (Exception e)
        {
            return -1;
        }
    }

    @Override
    public ListIterator<TYPE> listIterator()
    {
        return new ConvertingListIterator<TYPE, SOURCE>(mSource.listIterator(), mConverter);
    }

    @Override
    public ListIterator<TYPE> listIterator(int index)
    {
        return new ConvertingListIterator<TYPE, SOURCE>(mSource.listIterator(index), mConverter);
    }

    @Override
    public TYPE remove(int index)
    {
        return mConverter.fromSource(mSource.remove(index));
    }

    @Override
    public TYPE set(int index, TYPE object)
    {
        return mConverter.fromSource(mSource.set(index, mConverter.toSource(object))) ;
    }

    @Override
    public List<TYPE> subList(int start, int end)
    {
        return new ConvertingList<TYPE, SOURCE>(mSource.subList(start, end), mConverter);
    }
}
