/*
 * Forces requests made while a network is up to skip stored answers and go to the server; offline
 * requests pass through unchanged.
 */
package app.net.api;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * With a network, a request always goes to the server; its answer is still written to the
 * "responses" cache, for OfflineInterceptor to use later.
 */
public final class OnlineInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (OfflineInterceptor.isOnline()) {
            // FORCE_NETWORK bypasses cached copies, while the fresh response may still be stored.
            request = request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build();
        }
        return chain.proceed(request);
    }
}
