/*
 * Makes the project's AndroidHttpClient a service-registry item; each constructor passes its
 * arguments straight to the superclass, and registry shutdown calls close on the client.
 */
package com.samsung.smartview;

import android.content.Context;

import com.samsung.companion.ServiceRegistryItem;
import com.samsung.smartview.service.http.AndroidHttpClient;

import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.params.HttpParams;

public class CompanionHttpClient extends AndroidHttpClient implements ServiceRegistryItem {

    public CompanionHttpClient(String userAgent, HttpParams params) {
        super(userAgent, params);
    }

    public CompanionHttpClient(String userAgent, Context context, HttpParams params) {
        super(userAgent, context, params);
    }

    public CompanionHttpClient(String userAgent, SchemeRegistry registry, HttpParams params) {
        super(userAgent, registry, params);
    }

    @Override
    public void shutdownRegistryItem() {
        close();
    }
}
