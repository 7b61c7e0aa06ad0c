/*
 * Keeps process-wide singletons: the application context and the analytics instance, both set in
 * onCreate, and a video caching proxy made on first request.
 */
package com.obvevex.model.mini.base;

import android.app.Application;
import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.google.firebase.analytics.FirebaseAnalytics;

public class MyApplication extends Application {

    public static Context appContext;
    public static FirebaseAnalytics analytics;
    private static HttpProxyCacheServer proxy;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        analytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Synchronized so that two threads asking at once still share one proxy; it is built from the
     * application context rather than the caller's.
     */
    public static synchronized HttpProxyCacheServer getProxy(Context context) {
        if (proxy == null) {
            proxy = new HttpProxyCacheServer(context.getApplicationContext());
        }
        return proxy;
    }
}
