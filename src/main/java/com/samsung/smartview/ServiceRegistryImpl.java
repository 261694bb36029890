/*
 * Maps service names to registry items in a ConcurrentHashMap, so lookups and insertions from
 * several threads need no extra locking; clear removes every entry and shuts each one down. Each
 * generic return is an unchecked cast, so asking for the wrong type fails with a
 * ClassCastException at the caller's assignment, not inside this class.
 */
package com.samsung.smartview;

import com.samsung.companion.ServiceRegistry;
import com.samsung.companion.ServiceRegistryItem;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Logger;

public final class ServiceRegistryImpl implements ServiceRegistry {
    private final Logger logger = Logger.getLogger(ServiceRegistryImpl.class.getName());
    private final ConcurrentMap<String, ServiceRegistryItem> map = new ConcurrentHashMap<String, ServiceRegistryItem>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(String serviceName) {
        return (T) map.get(serviceName);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T putIfAbsent(String serviceName, ServiceRegistryItem serviceRegistryItem) {
        // Returns the item already stored and leaves it in place, or null when the name was free.
        return (T) map.putIfAbsent(serviceName, serviceRegistryItem);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T putOrReplace(String serviceName, ServiceRegistryItem serviceRegistryItem) {
        // Returns the replaced item without shutting it down.
        return (T) map.put(serviceName, serviceRegistryItem);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T remove(String serviceName) {
        return (T) map.remove(serviceName);
    }

    @Override
    public void clear() {
        logger.entering(getClass().getSimpleName(), "clear");
        printState();
        // Every item is removed from the map and then shut down.
        for (String key : map.keySet()) {
            // Removing before shutdown means a key removed meanwhile by another thread yields null
            // and is skipped, so this loop shuts each item down at most once.
            ServiceRegistryItem item = map.remove(key);
            if (item != null) {
                item.shutdownRegistryItem();
            }
        }
        printState();
    }

    void printState() {
        logger.fine("Map: " + map.toString());
    }
}
