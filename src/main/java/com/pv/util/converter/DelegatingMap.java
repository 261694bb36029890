/*
 * Forwards each Map operation it overrides to the wrapped map unchanged and returns the source's
 * own key, value and entry views, so changes through them reach the source. The wrapped map is a
 * protected field so that subclasses can replace selected methods and still reach it.
 */
package com.pv.util.converter;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class DelegatingMap<K, V> implements Map<K, V>
{
    protected Map<K, V> mSource;

    public DelegatingMap(Map<K, V> source)
    {
        // No null check: a null source only fails, with NullPointerException, on the first
        // forwarded call.
        mSource = source;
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
        return mSource.containsValue(value);
    }

    @Override
    public Set<Entry<K, V>> entrySet()
    {
        return mSource.entrySet();
    }

    @Override
    public V get(Object key)
    {
        return mSource.get(key);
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
        return mSource.put(key, object) ;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map)
    {
        mSource.putAll(map);
    }

    @Override
    public V remove(Object key)
    {
        return mSource.remove(key);
    }

    @Override
    public int size()
    {
        return mSource.size();
    }

    @Override
    public Collection<V> values()
    {
        return mSource.values();
    }
}
