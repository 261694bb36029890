package com.samsung.companion;

/**
 * A service kept in the {@link ServiceRegistry}; it is shut down when the registry is cleared.
 */
public interface ServiceRegistryItem {

    void shutdownRegistryItem();
}
