/*
 * Carries eight text fields of the TV's search-service reply, read through getters only. With no
 * setters and no constructor arguments, each field stays null unless it is filled from outside the
 * declared methods, so callers must expect null from any getter.
 */
package com.samsung.multiscreen.msf20.multiscreen.search;

/**
 * What the TV tells about its search service (reply to "ed.searchInfo.get").
 */
public class SearchInfo {

    private String gpmurl;
    private String firmcode;
    private String lang;
    private String atoken;
    private String psid;
    private String modelid;
    private String screen;
    private String modelgroup;

    public String getGpmurl() {
        return gpmurl;
    }

    public String getFirmcode() {
        return firmcode;
    }

    public String getLang() {
        return lang;
    }

    public String getAtoken() {
        return atoken;
    }

    public String getPsid() {
        return psid;
    }

    public String getModelid() {
        return modelid;
    }

    public String getScreen() {
        return screen;
    }

    public String getModelgroup() {
        return modelgroup;
    }
}
