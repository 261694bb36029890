// Stand-in for the Fabric SDK (io.fabric.sdk.android:fabric), which is not served.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the given kits for the application. Kits started here do nothing further.
 */
public class Fabric {

    private static Fabric singleton;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(new ArrayList<>(Arrays.asList(kits)));
        }
        return singleton;
    }
}
