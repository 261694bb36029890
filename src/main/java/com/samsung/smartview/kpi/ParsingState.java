/*
 * Maps each parsing state to and from an integer id equal to its declaration ordinal; getById
 * returns null for unknown ids.
 */
package com.samsung.smartview.kpi;

import java.util.HashMap;
import java.util.Map;

public enum ParsingState {
    SUCCESS, IN_PROGRESS, FAILURE;

    private static final Map<Integer, ParsingState> map = new HashMap<Integer, ParsingState>();

    static {
        for (ParsingState st : values()) {
          map.put(st.ordinal(), st);
        }
    }

    public int getId() {
        return this.ordinal();
    }

    public static ParsingState getById (int id) {
        return map.get(id);
    }
}
