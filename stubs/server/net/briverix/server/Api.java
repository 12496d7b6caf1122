// Part of the test backend replacement: one group of endpoints, matching one Retrofit interface of the app.
package net.briverix.server;

import com.google.gson.JsonElement;

/**
 * register names each endpoint; answer gives the JSON of the named one, or null for an empty
 * body. Failures are thrown as HttpError.
 */
abstract class Api {

    abstract void register(Routes routes);

    abstract JsonElement answer(String name, Call call, Store store);
}
