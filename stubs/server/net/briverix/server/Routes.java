// Part of the test backend replacement: collects the endpoints an Api registers.
package net.briverix.server;

import java.util.List;

class Routes {
    private final Api mApi;
    private final List<BackendServer.Route> mRoutes;

    Routes(Api api, List<BackendServer.Route> routes) {
        mApi = api;
        mRoutes = routes;
    }

    /**
     * pattern is a path such as "/feast/v5/feast/{feastID}"; name is what Api.answer switches on.
     */
    void add(String method, String pattern, String name) {
        mRoutes.add(new BackendServer.Route(mApi, method, pattern, name));
    }
}
