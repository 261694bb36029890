/*
 * Presents a source map whose values are held in another form as a map of converted values,
 * keeping the same keys. Values are converted on every get, put and remove rather than stored, so
 * the view stays live. keySet is the source's own key set, while entrySet and values are wrappers
 * created on first use and then reused, and their iteration converts each source value. Equality
 * and hashing are computed on a HashMap copy of the converted entries.
 */
package com.pv.util.converter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ConvertingMap<K, V, SOURCE> implements Map<K, V>
{
    private Map<K, SOURCE> mSource;
    private Converter<V, SOURCE> mConverter;

    private Set<Entry<K, V>> mEntrySetWrapper;
    private Collection<V> mValuesWrapper;

    public ConvertingMap(Map<K, SOURCE> source, Converter<V, SOURCE> converter)
    {
        mSource = source;
        mConverter = converter;

        if (mSource == null ||
            mConverter == null)
        {
            throw new NullPointerException();
        }
    }

    @Override
    public void clear()
    {
        mSource.clear();
    }

    @Override
    public boolean containsKey(Object key)
    {
        return mSource.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value)
    {
        try
        {
            // The unchecked cast lets any argument reach the converter; an exception from the
            // converter counts as not present.
            return mSource.containsValue(mConverter.toSource((V) value));
        }
        catch (Exception e)
        {
            return false;
        }
    }

    @Override
    public Set<Entry<K, V>> entrySet()
    {
        if (mEntrySetWrapper == null)
        {
            mEntrySetWrapper = new ConvertingSet<>(mSource.entrySet(), new EntryConverter<>(mConverter));
        }
        return mEntrySetWrapper;
    }

    @Override
    public V get(Object key)
    {
        // A missing key yields a null source value, which is still passed to fromSource, so the
        // result for an absent key depends on the converter.
        return mConverter.fromSource(mSource.get(key));
    }

    @Override
    public boolean isEmpty()
    {
        return mSource.isEmpty();
    }

    @Override
    public Set<K> keySet()
    {
        return mSource.keySet();
    }

    @Override
    public V put(K key, V object)
    {
        // The previous value comes back converted, or is whatever fromSource returns for null when
        // the key was new.
        return mConverter.fromSource(mSource.put(key, mConverter.toSource(object))) ;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map)
    {
        for (Entry<? extends K, ? extends V> entry : map.entrySet())
        {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public V remove(Object key)
    {
        return mConverter.fromSource(mSource.remove(key));
    }

    @Override
    public int size()
    {
        return mSource.size();
    }

    @Override
    public Collection<V> values()
    {
        if (mValuesWrapper == null)
        {
            mValuesWrapper = new ConvertingCollection<>(mSource.values(), mConverter);
        }
        return mValuesWrapper;
    }

    @Override
    public boolean equals(Object o)
    {
        // Copying into a HashMap converts every value and compares by the standard Map rules, at
        // the cost of a full copy on each call.
        return o == this || new HashMap<K, V>(this).equals(o);
    }

    @Override
    public int hashCode()
    {
        return new HashMap<K, V>(this).hashCode();
    }

    /**
     * Live entry of the source map: getValue converts each time, and setValue writes the converted
     * value into the source entry.
     */
    private static class ConvertingEntry<K, V, SOURCE> implements Map.Entry<K, V>
    {
        private Map.Entry<K, SOURCE> mSource;
        private Converter<V, SOURCE> mConverter;

        public ConvertingEntry(Map.Entry<K, SOURCE> source, Converter<V, SOURCE> converter)
        {
            mSource = source;
            mConverter = converter;
        }

        @Override
        public K getKey()
        {
            return mSource.getKey();
        }

        @Override
        public V getValue()
        {
            return mConverter.fromSource(mSource.getValue());
        }

        @Override
        public V setValue(V value)
        {
            return mConverter.fromSource(mSource.setValue(mConverter.toSource(value)));
        }
    }

    /**
     * Detached key and value pair, built only when an entry is turned back into source form.
     */
    private static class SimpleEntry<K, V> implements Map.Entry<K, V>
    {
        private K mKey;
        private V mValue;
        public SimpleEntry(K key, V value)
        {
            mKey = key;
            mValue = value;
        }

        @Override
        public K getKey()
        {
            return mKey;
        }

        @Override
        public V getValue()
        {
            return mValue;
        }

        @Override
        public V setValue(V value)
        {
            V val = mValue;
            mValue = value;
            return val;
        }
    }

    /**
     * fromSource wraps the live source entry; toSource makes a detached pair with the value in
     * source form, which is what the source entry set receives when entries are added, looked up
     * or removed.
     */
    private static class EntryConverter<K, V, SOURCE> implements Converter<Entry<K, V>, Entry<K, SOURCE>>
    {
        private Converter<V, SOURCE> mConverter;

        public EntryConverter(Converter<V, SOURCE> converter)
        {
            mConverter = converter;
        }

        @Override
        public Entry<K, V> fromSource(Entry<K, SOURCE> source)
        {
            return new ConvertingEntry<K, V, SOURCE>(source, mConverter);
        }

        @Override
        public Entry<K, SOURCE> toSource(Entry<K, V> type)
        {
            return new SimpleEntry<K, SOURCE>(type.getKey(), mConverter.toSource(type.getValue()));
        }

    }

}
