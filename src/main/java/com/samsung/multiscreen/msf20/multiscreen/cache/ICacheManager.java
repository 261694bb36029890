/*
 * Declares a cache with three separate stores: TV descriptions and bitmaps, each looked up by a
 * string key, and a list of recent search strings that can only be cleared as a whole.
 */
package com.samsung.multiscreen.msf20.multiscreen.cache;

import android.graphics.Bitmap;

import com.samsung.multiscreen.msf20.models.DeviceDescriptionResponse;

import java.io.IOException;
import java.util.List;

/**
 * Cache of TV descriptions, icons and recent search strings.
 */
public interface ICacheManager {

    void addDeviceDescription(String key, DeviceDescriptionResponse value);

    DeviceDescriptionResponse getDeviceDescriptionResult(String key);

    void addImage(String key, Bitmap bitmap);

    Bitmap getImage(String key);

    void clearSearchStrings() throws IOException;

    void addSearchString(String searchString);

    List<String> getSearchStrings();
}
