/*
 * Lets requests made without a network fall back to stored answers: offline, it rewrites the
 * request to read only from the cache, and it turns a cache miss into a user-facing error.
 */
package app.net.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.net.exception.ApiException;
import com.nn.nnbdc.android.MyApp;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Without a network, a request is answered from the "responses" cache only; when the cache holds
 * no answer (OkHttp's 504), the call fails with an ApiException.
 */
public final class OfflineInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (isOnline()) {
            return chain.proceed(request);
        }
        // FORCE_CACHE stops OkHttp from using the network; with no stored answer, OkHttp builds a
        // 504 response itself.
        Response response = chain.proceed(request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build());
        if (response.code() == 504) {
            // Closing the 504 response releases it before the exception replaces it.
            response.close();
            throw new ApiException("网络不可用，请检查网络连接");
        }
        return response;
    }

    /**
     * Shared with OnlineInterceptor; a missing ConnectivityManager or no active network counts as
     * offline.
     */
    static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) MyApp.Companion.getCONTEXT()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
