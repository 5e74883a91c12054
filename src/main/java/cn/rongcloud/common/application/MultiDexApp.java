/*
 * Exposes the running Application through a static getter so code without a Context can still
 * reach one.
 */
package cn.rongcloud.common.application;

import android.app.Application;
import android.content.Context;

/**
 * Base Application of the app. Keeps the running instance so code without a Context can reach it.
 */
public class MultiDexApp extends Application {
    private static MultiDexApp app;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before the Application's onCreate, so getApp returns this
        // instance from then on and null only before it.
        app = this;
    }

    public static MultiDexApp getApp() {
        return app;
    }
}
