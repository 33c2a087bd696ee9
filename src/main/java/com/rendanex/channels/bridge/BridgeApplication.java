/*
 * Passes the application-level lifecycle, configuration and memory callbacks to the same Platform
 * singleton the activity uses. Platform gets onAppCreate after the base class is created and
 * onAppTerminate before the base class is torn down.
 */
package com.rendanex.channels.bridge;

import android.content.res.Configuration;

import com.rendanex.channels.core.Platform;
import com.supersdk.application.SuperApplication;

public class BridgeApplication extends SuperApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Platform.getInstance().onAppCreate(this);
    }

    @Override
    public void onTerminate() {
        // Platform is notified before super.onTerminate, mirroring the order in onCreate.
        Platform.getInstance().onAppTerminate(this);
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Platform.getInstance().onAppConfigurationChanged(this, newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Platform.getInstance().onAppLowMemory(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Platform.getInstance().onAppTrimMemory(this, level);
    }
}
