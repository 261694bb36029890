package com.samsung.multiscreen.msf20.multiscreen.eden;

/**
 * An item whose icon is fetched from the TV: an Eden app or tile, or a Frame content item.
 */
public interface EdenIcon {

    enum IconType {
        eden, frame
    }

    String getIconUrl();

    void setIconUrl(String iconUrl);

    IconType getType();
}
