/*
 * Stand-in for the MediaRouter of the mediarouter-v7 support library (not served). It hands on to
 * the platform's android.media.MediaRouter, so it reports the routes Android itself has (the
 * device's own audio and video routes); routes that Cast or other remote-playback providers would
 * add through the support library do not exist here. Callbacks run on the main thread.
 */
package android.support.v7.media;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

public class MediaRouter {

    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;

    private static final int ROUTE_TYPES = android.media.MediaRouter.ROUTE_TYPE_LIVE_AUDIO
            | android.media.MediaRouter.ROUTE_TYPE_LIVE_VIDEO | android.media.MediaRouter.ROUTE_TYPE_USER;

    private static MediaRouter instance;

    private final Context context;
    private final android.media.MediaRouter router;
    private final Map<android.media.MediaRouter.RouteInfo, RouteInfo> routes = new HashMap<android.media.MediaRouter.RouteInfo, RouteInfo>();
    private final Map<Callback, android.media.MediaRouter.Callback> callbacks = new HashMap<Callback, android.media.MediaRouter.Callback>();

    private MediaRouter(Context context) {
        this.context = context;
        this.router = (android.media.MediaRouter) context.getSystemService(Context.MEDIA_ROUTER_SERVICE);
    }

    /**
     * The support library throws IllegalStateException when getInstance is called off the main
     * thread and keeps one router per context; this version takes any thread and keeps a single
     * router, for the application context.
     */
    public static synchronized MediaRouter getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app)
            instance = new MediaRouter(app);
        return instance;
    }

    public List<RouteInfo> getRoutes() {
        List<RouteInfo> result = new ArrayList<RouteInfo>();
        for (int i = 0; i < router.getRouteCount(); i++)
            result.add(wrap(router.getRouteAt(i)));
        return result;
    }

    public void addCallback(final MediaRouteSelector selector, final Callback callback, int flags) {
        // Adding a callback again replaces its selector and flags here, while the support library
        // widens the existing registration with the new selector and flags.
        removeCallback(callback);
        android.media.MediaRouter.Callback platformCallback = new android.media.MediaRouter.SimpleCallback() {
            @Override
            public void onRouteAdded(android.media.MediaRouter r, android.media.MediaRouter.RouteInfo info) {
                RouteInfo route = wrap(info);
                if (route.matchesSelector(selector))
                    callback.onRouteAdded(MediaRouter.this, route);
            }

            @Override
            public void onRouteRemoved(android.media.MediaRouter r, android.media.MediaRouter.RouteInfo info) {
                RouteInfo route = wrap(info);
                routes.remove(info);
                if (route.matchesSelector(selector))
                    callback.onRouteRemoved(MediaRouter.this, route);
            }
        };
        callbacks.put(callback, platformCallback);
        // Only the active-scan flag reaches the platform; any other flag, such as the one for
        // unfiltered events, is ignored.
        router.addCallback(ROUTE_TYPES, platformCallback,
                (flags & CALLBACK_FLAG_PERFORM_ACTIVE_SCAN) != 0 ? android.media.MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN : 0);
    }

    public void removeCallback(Callback callback) {
        android.media.MediaRouter.Callback platformCallback = callbacks.remove(callback);
        if (platformCallback != null)
            router.removeCallback(platformCallback);
    }

    private RouteInfo wrap(android.media.MediaRouter.RouteInfo info) {
        RouteInfo route = routes.get(info);
        if (route == null) {
            route = new RouteInfo(info, info == router.getDefaultRoute());
            routes.put(info, route);
        }
        return route;
    }

    public static abstract class Callback {

        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }
    }

    public class RouteInfo {

        private final android.media.MediaRouter.RouteInfo route;
        private final boolean isDefault;

        RouteInfo(android.media.MediaRouter.RouteInfo route, boolean isDefault) {
            this.route = route;
            this.isDefault = isDefault;
        }

        public String getId() {
            return isDefault ? "DEFAULT_ROUTE" : "ROUTE_" + Integer.toHexString(System.identityHashCode(route));
        }

        public String getName() {
            CharSequence name = route.getName(context);
            return name == null ? "" : name.toString();
        }

        public boolean isDefault() {
            return isDefault;
        }

        private boolean supportsControlCategory(String category) {
            int types = route.getSupportedTypes();
            if (MediaControlIntent.CATEGORY_LIVE_AUDIO.equals(category))
                return (types & android.media.MediaRouter.ROUTE_TYPE_LIVE_AUDIO) != 0;
            if (MediaControlIntent.CATEGORY_LIVE_VIDEO.equals(category))
                return (types & android.media.MediaRouter.ROUTE_TYPE_LIVE_VIDEO) != 0;
            // Remote playback and Cast categories come only from route providers, which are not here.
            return false;
        }

        public boolean matchesSelector(MediaRouteSelector selector) {
            for (String category : selector.getControlCategories())
                if (supportsControlCategory(category))
                    return true;
            return false;
        }
    }
}
