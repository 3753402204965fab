/*
 * Startup for each process the app runs in. It opens the MMKV store before anything else, then
 * passes the main-process flag before registering the lifecycle listeners.
 */
package com.evlenix.withu;

import com.tencent.mmkv.MMKV;

/**
 * The app's start: opens the shared store, then lets LifeCycleMonitor count this process's
 * activities, reporting sessions only in the main process (the one named after the package).
 */
public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // MMKV must be initialized before any MMKV instance is used, so this runs first.
        MMKV.initialize(this);
        LifeCycleMonitor.getInstance().setMain(getPackageName().equals(getProcessName()));
        LifeCycleMonitor.getInstance().registerEventListeners(this);
    }
}
