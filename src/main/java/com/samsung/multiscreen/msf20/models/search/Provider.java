package com.samsung.multiscreen.msf20.models.search;

import java.util.List;

/**
 * A service that offers a program, with its links into that service's app.
 */
public class Provider {

    private String name;

    private String appId;

    private String providerImageUrl;

    private List<Link> links;

    public String getName() {
        return name;
    }

    public String getAppId() {
        return appId;
    }

    public String getProviderImageUrl() {
        return providerImageUrl;
    }

    public List<Link> getLinks() {
        return links;
    }
}
