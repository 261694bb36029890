package com.samsung.multiscreen.msf20.multiscreen.eden;

import java.util.List;

/**
 * A titled content row of a launcher app.
 */
public class EdenSection {

    private String title;
    private List<EdenTile> section;

    public String getTitle() {
        return title;
    }

    public List<EdenTile> getSection() {
        return section;
    }
}
