/*
 * Makes PairingServiceImpl a service-registry item; constructor arguments go unchanged to the
 * superclass, and registry shutdown calls its shutdown method.
 */
package com.samsung.smartview;

import com.samsung.companion.ServiceRegistryItem;
import com.samsung.smartview.service.pairing.PairingServiceImpl;
import com.samsung.smartview.service.pairing.api.ISecurePairingApi;

import org.apache.http.client.HttpClient;

public class CompanionPairingService extends PairingServiceImpl implements ServiceRegistryItem {
    public CompanionPairingService(String deviceId, String deviceType, ISecurePairingApi pairingApi,
                            HttpClient httpClient) {
        super(deviceId, deviceType, pairingApi, httpClient);
    }

    @Override
    public void shutdownRegistryItem() {
        shutdown();
    }
}
