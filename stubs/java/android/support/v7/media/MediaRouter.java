// Stand-in for android.support.v7.media.MediaRouter (mediarouter-v7, not on Maven Central).
// There are no route providers here: the only route is the device's default route, so callbacks
// hear of selections only.
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouter {
    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1 << 0;
    public static final int CALLBACK_FLAG_UNFILTERED_EVENTS = 1 << 1;
    public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 1 << 2;

    private static MediaRouter sInstance;

    private final List<Callback> mCallbacks = new ArrayList<Callback>();
    private final RouteInfo mDefaultRoute = new RouteInfo("DEFAULT_ROUTE", new Bundle());
    private RouteInfo mSelectedRoute = mDefaultRoute;

    private MediaRouter() {
    }

    public static synchronized MediaRouter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MediaRouter();
        }
        return sInstance;
    }

    /**
     * Selector and flags are ignored here, so every added callback hears every selection and no
     * discovery or scan starts; the support library filters callbacks by selector, uses the flags
     * for discovery, and rejects a null selector or callback.
     */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    public RouteInfo getDefaultRoute() {
        return mDefaultRoute;
    }

    public RouteInfo getSelectedRoute() {
        return mSelectedRoute;
    }

    public void selectRoute(RouteInfo route) {
        if (route == mSelectedRoute) {
            return;
        }
        RouteInfo old = mSelectedRoute;
        mSelectedRoute = route;
        for (Callback cb : new ArrayList<Callback>(mCallbacks)) {
            cb.onRouteUnselected(this, old);
            cb.onRouteSelected(this, route);
        }
    }

    public static class RouteInfo {
        private final String mId;
        private final Bundle mExtras;

        RouteInfo(String id, Bundle extras) {
            mId = id;
            mExtras = extras;
        }

        public String getId() {
            return mId;
        }

        public Bundle getExtras() {
            return mExtras;
        }

        @Override
        public String toString() {
            return "MediaRouter.RouteInfo{" + mId + "}";
        }
    }

    public abstract static class Callback {
        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }

        public void onRouteChanged(MediaRouter router, RouteInfo route) {
        }

        public void onRouteVolumeChanged(MediaRouter router, RouteInfo route) {
        }

        public void onRoutePresentationDisplayChanged(MediaRouter router, RouteInfo route) {
        }
    }
}
