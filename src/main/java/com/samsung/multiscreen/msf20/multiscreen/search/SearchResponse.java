/*
 * Holds the one SearchInfo of the reply; getSearchinfo returns null until a SearchInfo is set or
 * filled in.
 */
package com.samsung.multiscreen.msf20.multiscreen.search;

/**
 * The TV's reply to "ed.searchInfo.get".
 */
public class SearchResponse {

    private SearchInfo searchinfo;

    public SearchInfo getSearchinfo() {
        return searchinfo;
    }

    public void setSearchinfo(SearchInfo searchinfo) {
        this.searchinfo = searchinfo;
    }
}
