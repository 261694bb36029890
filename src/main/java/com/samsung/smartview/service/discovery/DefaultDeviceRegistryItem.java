package com.samsung.smartview.service.discovery;

/**
 * Registry entry: equality and hash go by the key only, so an entry built from the key alone finds
 * (and removes) the stored one.
 */
public class DefaultDeviceRegistryItem<K, T> {

    private final K key;

    private final T item;

    public DefaultDeviceRegistryItem(K key) {
        this(key, null);
    }

    public DefaultDeviceRegistryItem(K key, T item) {
        this.key = key;
        this.item = item;
    }

    public K getKey() {
        return key;
    }

    public T getItem() {
        return item;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DefaultDeviceRegistryItem)) {
            return false;
        }
        Object otherKey = ((DefaultDeviceRegistryItem<?, ?>) o).key;
        return key == null ? otherKey == null : key.equals(otherKey);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }

    @Override
    public String toString() {
        return "DefaultDeviceRegistryItem[" + key + "]";
    }
}
