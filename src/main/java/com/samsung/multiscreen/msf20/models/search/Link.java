package com.samsung.multiscreen.msf20.models.search;

/**
 * A deep link of a provider: the content id and two lines describing it.
 */
public class Link {

    private String contentId;

    private String desc1;

    private String desc2;

    public String getContentId() {
        return contentId;
    }

    public String getDesc1() {
        return desc1;
    }

    public String getDesc2() {
        return desc2;
    }
}
