/*
 * Builds one Retrofit Api client on first use and keeps it, with a persistent cookie jar, in two
 * Lazy fields. getApi2 reads the api Lazy, whose factory assembles an OkHttp client and binds
 * Retrofit to the service_url string resource. That client has request logging, an offline and an
 * online interceptor, a disk cache, a connect timeout and the cookie jar from the cookieJar Lazy.
 * Both factories read the context from MyApp.Companion, so it must be available before the first
 * getApi2 call, and that first call also builds the cookie jar.
 */
package app.net.api;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.nn.nnbdc.android.MyApp;
import com.nn.nnbdc.android.R;

import com.google.gson.Gson;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Api and the cookie jar come from ApiFactory and CookieJarFactory through the Lazy fields set
 * in the static block.
 */
public final class ApiRegistry {
    /**
     * Two property references, index 0 for cookieJar and index 1 for api, filled in the static
     * block.
     */
    public static final KProperty[] properties;

    public static final ApiRegistry INSTANCE;

    /**
     * Yields a PersistentCookieJar built by CookieJarFactory on the first getValue; ApiFactory
     * reads it, so the client shares this one jar instance.
     */
    public static final Lazy cookieJar;

    public static final Lazy api;

    /**
     * The first call runs ApiFactory.invoke through the Lazy and later calls return that same Api
     * instance; an exception thrown by the factory reaches the caller.
     */
    public static Api getApi2() {
        return (Api) api.getValue();
    }

    /**
     * Function of arity 0, the value passed to Lambda, that the api Lazy calls to build the
     * client.
     */
    public static final class ApiFactory extends Lambda<Object> implements Function0<Object> {
        public static final ApiFactory INSTANCE = new ApiFactory();

        public ApiFactory() {
            super(0);
        }

        @Override
        public Object invoke() {
            MyApp.Companion companion = MyApp.Companion;
            String baseUrl = companion.getCONTEXT().getString(R.string.service_url);
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            OkHttpClient.Builder okhttpClientBuilder = new OkHttpClient.Builder();

            //Setup request logging:
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

            okhttpClientBuilder.addInterceptor(loggingInterceptor);
            long timeout = 5;
            TimeUnit unit = TimeUnit.SECONDS;

            if (timeout < 0L) {
                throw new IllegalStateException("timeout < 0");
            }
            // 5 seconds converts to 5000 ms, which is non-zero and below Integer.MAX_VALUE, so
            // neither check below throws and the connect timeout becomes 5000 ms.
            long convertTimeout = unit.toMillis(timeout);
            if (!(convertTimeout <= (long) Integer.MAX_VALUE)) {
                throw new IllegalArgumentException("timeout too large.");
            }
            else if (!(convertTimeout != 0L || timeout <= 0L)) {
                throw new IllegalArgumentException("timeout too small.");
            }

            okhttpClientBuilder.connectTimeout(convertTimeout, TimeUnit.MILLISECONDS);
            // The interceptor list keeps insertion order: logging, then OfflineInterceptor, then
            // OnlineInterceptor.
            OfflineInterceptor offlineInterceptor = new OfflineInterceptor();
            okhttpClientBuilder.addInterceptor(offlineInterceptor);
            File cacheDir = companion.getCONTEXT().getCacheDir();
            File httpCacheDir = new File(cacheDir, "responses");
            // Responses are cached in a responses folder under the app cache directory, capped at
            // 10485760 bytes (10 MiB).
            okhttpClientBuilder.cache(new Cache(httpCacheDir, 10485760L));

            // Reading cookieJar here runs CookieJarFactory on this first build if nothing has read
            // it yet.
            okhttpClientBuilder.cookieJar((PersistentCookieJar) cookieJar.getValue());

            OnlineInterceptor onlineInterceptor = new OnlineInterceptor();
            okhttpClientBuilder.addInterceptor(onlineInterceptor);

            OkHttpClient okHttpClient =
                    okhttpClientBuilder.build();
            HttpUrl httpUrl = HttpUrl.get(baseUrl);
            List<String> pathSegments = httpUrl.pathSegments();
            // A base URL ending in a slash has an empty last path segment; for example, a path
            // /api/ splits into api and an empty segment, while /api gives only api and is
            // rejected here.
            if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
                throw new IllegalArgumentException("baseUrl must end in /: " + httpUrl);
            }

            // NullOnEmptyConverterFactory is added before GsonConverterFactory and passes itself to
            // retrofit.nextResponseBodyConverter to get its delegate, so keep it ahead.
            retrofitBuilder.addConverterFactory(new NullOnEmptyConverterFactory());
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create(new Gson()));

            // Retrofit uses the OkHttp client built above, so every call goes through its
            // interceptors, cache and cookie jar.
            Retrofit retrofit = retrofitBuilder.client(okHttpClient).baseUrl(httpUrl).build();

            if (!Api.class.isInterface()) {
                throw new IllegalArgumentException("API declarations must be interfaces.");
            }
            if (Api.class.getInterfaces().length > 0) {
                throw new IllegalArgumentException("API interfaces must not extend other interfaces.");
            }
            // The two checks above throw IllegalArgumentException before create builds the proxy
            // for Api.
            return retrofit.create(Api.class);
        }
    }

    public static final class CookieJarFactory extends Lambda<Object> implements Function0<Object> {
        public static final CookieJarFactory INSTANCE = new CookieJarFactory();

        public CookieJarFactory() {
            super(0);
        }

        @Override
        public Object invoke() {
            // Cookies are held in memory by SetCookieCache and stored through
            // SharedPrefsCookiePersistor in shared preferences of the app context.
            return new PersistentCookieJar(new SetCookieCache(),
                    new SharedPrefsCookiePersistor(MyApp.Companion.getCONTEXT()));
        }
    }

    static {
        // Fills properties, then INSTANCE, then both Lazy fields; LazyKt.lazy only stores each
        // factory, so no client or cookie jar is created here.
        KProperty[] delegatedProperties = new KProperty[2];
        PropertyReference1Impl cookieJarProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ApiRegistry.class), "cookieJar",
                "getCookieJar()Lcom/franmontiel/persistentcookiejar/PersistentCookieJar;");
        delegatedProperties[0] = cookieJarProperty;
        delegatedProperties[1] = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ApiRegistry.class), "api", "getApi()Lcom/nn/nnbdc/android/remote/Api;");
        properties = delegatedProperties;
        INSTANCE = new ApiRegistry();
        cookieJar = LazyKt.lazy(CookieJarFactory.INSTANCE);
        api = LazyKt.lazy(ApiFactory.INSTANCE);
    }
}
