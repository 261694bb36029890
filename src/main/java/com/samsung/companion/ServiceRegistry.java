package com.samsung.companion;

/**
 * Named services of the companion (http client, pairing, Twonky, ...), looked up by name.
 */
public interface ServiceRegistry {

    <T> T getService(String serviceName);

    <T> T putIfAbsent(String serviceName, ServiceRegistryItem serviceRegistryItem);

    <T> T putOrReplace(String serviceName, ServiceRegistryItem serviceRegistryItem);

    <T> T remove(String serviceName);

    void clear();
}
