package app.net.api;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.nn.nnbdc.android.MyApp;
import com.nn.nnbdc.android.R;

import d5.b0_2;
import d5.c0_2;
import d5.x_2;

import j4.v_2;
import j4.z_2;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import m3.g_2;

import p2.j_2;
import p2.y_2;

import r2.o_2;

import v3.l_2;
import v3.r_2;

import z3.f_2;

/**
 * The Api and the cookie jar come from ApiFactory and CookieJarFactory through the g_2 fields set
 * in the static block.
 */
public final class ApiRegistry {
    public static final f_2[] properties;

    public static final ApiRegistry INSTANCE;

    public static final m3.c_2 cookieJar;

    public static final m3.c_2 api;

    public final Api getApi2() {
        return (Api) ((g_2) api).a();
    }

    public static final class ApiFactory extends v3.g_2 implements u3.a_2 {
        public static final ApiFactory INSTANCE = new ApiFactory();

        public ApiFactory() {
            super(0);
        }

        @Override
        public Object a() {
            MyApp.Companion companion = MyApp.Companion;
            String baseUrl = companion.getCONTEXT().getString(R.string.service_url);
            x_2 platform = x_2.a;
            ArrayList converterFactories = new ArrayList();
            ArrayList callAdapterFactories = new ArrayList();
            z_2.a_2 okhttpClientBuilder = new z_2.a_2();

            //Setup request logging:
            u4.b_2 loggingInterceptor = new u4.b_2(null, 1);
            loggingInterceptor.b_4 = 2;

            okhttpClientBuilder.c.add(loggingInterceptor);
            // 5 seconds becomes 5000 ms. The checks below reject a negative timeout, one over
            // Integer.MAX_VALUE ms, and a positive one that rounds down to 0 ms.
            long timeout = 5;
            TimeUnit unit = TimeUnit.SECONDS;

            if (timeout < 0L) {
                throw new IllegalStateException("timeout < 0");
            }
            long convertTimeout = unit.toMillis(timeout);
            if (!(convertTimeout <= (long) Integer.MAX_VALUE)) {
                throw new IllegalArgumentException("timeout too large.");
            }
            else if (!(convertTimeout != 0L || timeout <= 0L)) {
                throw new IllegalArgumentException("timeout too small.");
            }

            okhttpClientBuilder.t = (int) convertTimeout;
            // The list c keeps insertion order: logging, then OfflineInterceptor, then
            // OnlineInterceptor.
            OfflineInterceptor offlineInterceptor = new OfflineInterceptor();
            okhttpClientBuilder.c.add(offlineInterceptor);
            File cacheDir = companion.getCONTEXT().getCacheDir();
            File httpCacheDir = new File(cacheDir, "responses");
            // The cache sits in "responses" under the app cache dir; 10485760 is 10 × 1024 × 1024.
            okhttpClientBuilder.k = new j4.d_2(httpCacheDir, 10485760L);

            // Uses the same cookie jar as ApiRegistry.cookieJar, which SharedPrefsCookiePersistor
            // keeps in shared preferences.
            PersistentCookieJar cookieJarCached = (PersistentCookieJar) ((g_2) cookieJar).a();
            okhttpClientBuilder.j = cookieJarCached;

            OnlineInterceptor onlineInterceptor = new OnlineInterceptor();
            okhttpClientBuilder.c.add(onlineInterceptor);

            z_2 okHttpClient =
                    new z_2(okhttpClientBuilder);
            v_2.a_2 httpUrlBuilder = new v_2.a_2();
            httpUrlBuilder.d(null, baseUrl);
            v_2 httpUrl = httpUrlBuilder.a();
            List<String> pathSegments = httpUrl.g;
            // service_url must end in "/", because only then is the last path segment empty.
            // Otherwise building the Api throws.
            if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
                throw new IllegalArgumentException("baseUrl must end in /: " + httpUrl);
            }

            // NullOnEmptyConverterFactory is added before e5.a_2 and passes itself to retrofit.c
            // to get its delegate, so keep it ahead.
            converterFactories.add(new NullOnEmptyConverterFactory());
            j_2 gson = new j_2(o_2.g, p2.c_2.IDENTITY, Collections.emptyMap(), false, false, false, true, false,
                    false, false, y_2.DEFAULT, null, 2, 2, Collections.emptyList(), Collections.emptyList(),
                    Collections.emptyList());
            converterFactories.add(new e5.a_2(gson));
            callAdapterFactories.add(new x2.c_2(null));

            Executor executor = platform.b();
            ArrayList allCallAdapterFactories = new ArrayList(callAdapterFactories);
            allCallAdapterFactories.addAll(platform.a(executor));
            // Capacity covers platform.d(), the app's factories and the leading d5.a_2; with two
            // app factories that is platform.d() + 3.
            int converterCount = platform.d() + converterFactories.size() + 1;
            ArrayList allConverterFactories = new ArrayList(converterCount);
            allConverterFactories.add(new d5.a_2());
            allConverterFactories.addAll(converterFactories);
            allConverterFactories.addAll(platform.c());
            List converters = Collections.unmodifiableList(allConverterFactories);
            List callAdapters = Collections.unmodifiableList(allCallAdapterFactories);
            c0_2 retrofit = new c0_2(okHttpClient, httpUrl, converters, callAdapters, executor, false);

            // Api must stay an interface extending nothing, or creation throws here.
            if (!Api.class.isInterface()) {
                throw new IllegalArgumentException("API declarations must be interfaces.");
            }
            if (Api.class.getInterfaces().length > 0) {
                throw new IllegalArgumentException("API interfaces must not extend other interfaces.");
            }
            // When enabled, every non-static declared method is prepared up front.
            if (retrofit.f) {
                for (Method method : Api.class.getDeclaredMethods()) {
                    if (!platform.f(method) && !Modifier.isStatic(method.getModifiers())) {
                        retrofit.b(method);
                    }
                }
            }
            return (Api) Proxy.newProxyInstance(Api.class.getClassLoader(), new Class[]{Api.class},
                    new b0_2(retrofit, Api.class));
        }
    }

    public static final class CookieJarFactory extends v3.g_2 implements u3.a_2 {
        public static final CookieJarFactory INSTANCE = new CookieJarFactory();

        public CookieJarFactory() {
            super(0);
        }

        @Override
        public Object a() {
            return new PersistentCookieJar(new SetCookieCache(),
                    new SharedPrefsCookiePersistor(MyApp.Companion.getCONTEXT()));
        }
    }

    static {
        // properties[0] describes cookieJar and properties[1] describes api, in the order the
        // fields are assigned below.
        f_2[] delegatedProperties = new f_2[2];
        l_2 cookieJarProperty = new l_2(r_2.a(ApiRegistry.class), "cookieJar",
                "getCookieJar()Lcom/franmontiel/persistentcookiejar/PersistentCookieJar;");
        delegatedProperties[0] = cookieJarProperty;
        delegatedProperties[1] = new l_2(r_2.a(ApiRegistry.class), "api", "getApi()Lcom/nn/nnbdc/android/remote/Api;");
        properties = delegatedProperties;
        INSTANCE = new ApiRegistry();
        // cookieJar is assigned before api because ApiFactory reads cookieJar while building the
        // client.
        cookieJar = new g_2<>(CookieJarFactory.INSTANCE, null, 2);
        api = new g_2<>(ApiFactory.INSTANCE, null, 2);
    }
}
