package com.samsung.smartview;

/**
 * The ExtraParamNames interface file is using for parameters transmission between the service and the UI.
 */
public interface ExtraParamNames {

    /**
     * The Message key for the selected TV's IP address. The embedded service parameters or common input.
     */
    final String EXTRA_TV_IP_ADDRESS = ExtraParamNames.class.getSimpleName() + ".tv.ip.address";

    /**
     * The Message key for the TV's UDN.
     */
    final String EXTRA_TV_UDN = ExtraParamNames.class.getSimpleName() + ".tv.udn";

    /**
     * PIN code key.
     */
    final String EXTRA_PIN_CODE = ExtraParamNames.class.getSimpleName() + ".pin.code";

    /**
     * Number of pairing retries.
     */
    final String EXTRA_TRY_COUNT = ExtraParamNames.class.getSimpleName() + ".try.count";

}
