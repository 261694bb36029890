package com.samsung.companion;

/**
 * Marks the objects that hold the companion services (application, activities, the SDK entry).
 */
public interface CompanionContext {
}
