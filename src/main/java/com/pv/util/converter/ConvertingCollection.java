/*
 * Presents a source collection as a collection of another element type and converts lazily. Reads
 * pass each source element through fromSource, while writes and lookups turn the argument into
 * source form with toSource and hand it to the source. Size, emptiness and clearing go straight to
 * the source, and iterators wrap the source iterator, so the view stays live and holds no copy.
 */
package com.pv.util.converter;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

public class ConvertingCollection<TYPE, SOURCE> implements Collection<TYPE>
{
    private Collection<SOURCE> mSource;
    private Converter<TYPE, SOURCE> mConverter;

    public ConvertingCollection(Collection<SOURCE> source, Converter<TYPE, SOURCE> converter)
    {
        mSource = source;
        mConverter = converter;

        if (mSource == null || mConverter == null)
        {
            throw new NullPointerException();
        }
    }

    @Override
    public boolean add(TYPE object)
    {
        return mSource.add(mConverter.toSource(object));
    }

    @Override
    public boolean addAll(Collection<? extends TYPE> collection)
    {
        boolean result = false;
        for (TYPE val : collection)
        {
            // The |= keeps adding after a false result; the method reports true if any single add
            // changed the source.
            result |= add(val);
        }
        return result;
    }

    @Override
    public void clear()
    {
        mSource.clear();
    }

    @Override
    public boolean contains(Object object)
    {
        try
        {
            // The cast is unchecked, so an argument of the wrong type reaches the converter; any
            // exception the converter throws is reported as not contained.
            return mSource.contains(mConverter.toSource((TYPE) object));
        }
        catch (Exception e)
        {
            return false;
        }
    }

    @Override
    public boolean containsAll(Collection<?> collection)
    {
        for (Object val : collection)
        {
            if (!contains(val))
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isEmpty()
    {
        return mSource.isEmpty();
    }

    @Override
    public Iterator<TYPE> iterator()
    {
        return new ConvertingIterator<TYPE, SOURCE>(mSource.iterator(), mConverter);
    }

    @Override
    public boolean remove(Object object)
    {
        try
        {
            return mSource.remove(mConverter.toSource((TYPE) object));
        }
        catch (Exception e)
        {
            return false;
        }
    }

    @Override
    public boolean removeAll(Collection<?> collection)
    {
        boolean result = false;
        for (Object val : collection)
        {
            result |= remove(val);
        }
        return result;
    }

    @Override
    public boolean retainAll(Collection<?> collection)
    {
        boolean result = false;

        for (Iterator<SOURCE> i = mSource.iterator(); i.hasNext(); )
        {
            // Each source element is converted before testing, so membership is judged on the
            // converted values.
            TYPE val = mConverter.fromSource(i.next());

            if (!collection.contains(val))
            {
                // Removing through the source iterator avoids concurrent modification during the
                // loop.
                i.remove();
                result = true;
            }
        }
        return result;
    }

    @Override
    public int size()
    {
        return mSource.size();
    }

    @Override
    public Object[] toArray()
    {
        Object[] out = mSource.toArray();

        for (int i = out.length; --i >= 0; )
        {
            // Converts each slot in place in the array that the source's toArray returns.
            out[i] = mConverter.fromSource((SOURCE) out[i]);
        }
        return out;
    }

    @Override
    public <T> T[] toArray(T[] array)
    {
        int size = mSource.size();

        if (array.length < size)
        {
            array = (T[]) Array.newInstance(array.getClass().getComponentType(), size);
        }

        int i = 0;

        for (SOURCE val : mSource)
        {
            array[i++] = (T) mConverter.fromSource(val);
        }
        // Per the Collection contract, the slot right after the last element is nulled when the
        // array is longer; e.g. 2 elements in a length-5 array set index 2 to null and leave
        // indexes 3 and 4 untouched.
        if (array.length > i)
        {
            array[i] = null;
        }
        return array;
    }
}
