/*
 * Builds a welcome greeting; makeMsg concatenates the name, so a null name yields the text
 * followed by null.
 */
package com.samsung.smartview;

import android.content.Context;

public class SharingService {

    private final Context context;

    public SharingService(Context context){
        this.context=context;

    }

    public String getMessage(String name) {
        return makeMsg(name);
    }

    String makeMsg(String name) {
        return "Hi welcome "+name;
    }

}
