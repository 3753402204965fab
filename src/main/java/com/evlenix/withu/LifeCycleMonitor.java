/*
 * Tracks whether any activity in the app's processes is visible by keeping a shared counter in
 * multi-process MMKV. Each process raises the counter on activity or process start, lowers it on
 * stop, and then posts a cross-process refresh event. Every listening process compares the stored
 * count with its own cached copy, and only a change between zero and non-zero counts as a
 * transition. In the process marked main through setMain, these transitions become foreground and
 * background calls to Flutter, and the background call carries the elapsed milliseconds. A second
 * event, posted when an activity in a non-main process is about to be destroyed, becomes an
 * exit-game call to Flutter.
 */
package com.evlenix.withu;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.tencent.mmkv.MMKV;

import app.bridge.PigeonBridge;

public class LifeCycleMonitor implements LifecycleObserver {
    private static final String TAG = LifeCycleMonitor.class.getName();
    private static LifeCycleMonitor instance;
    /**
     * This process's cached copy of the shared count, as last seen here; the refresh observer
     * compares it with the stored value to detect zero/non-zero transitions.
     */
    private int processCount = 0;
    /**
     * Only the process flagged here reports sessions to Flutter and resets the count in
     * onAppCreate; non-main processes instead post the exit event when an activity is torn down.
     */
    private boolean isMain = false;
    /**
     * Epoch milliseconds when the current foreground session began; reportSessionEnd subtracts it
     * from the current time and then sets it back to 0.
     */
    private long foregroundStartTime = 0;

    private LifeCycleMonitor() {
        // Seeding the cache from the store means a process created while others are already
        // visible sees a non-zero count, so its first refresh does not report a fresh start.
        processCount = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("mmkv_key_process_count", 0);
        foregroundStartTime = System.currentTimeMillis();
    }

    public static LifeCycleMonitor getInstance() {
        if (instance == null) {
            synchronized (LifeCycleMonitor.class) {
                if (instance == null) {
                    instance = new LifeCycleMonitor();
                }
            }
        }
        return instance;
    }

    int getProcessCount() {
        // Reads the store on every call rather than the cached field, so callers see updates
        // written by other processes.
        return MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("mmkv_key_process_count", 0);
    }

    void setMain(boolean main) {
        isMain = main;
        // Marking the main process zeroes both the cache and the shared value, dropping any count
        // already held in the store.
        if (main) {
            processCount = 0;
            MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt("mmkv_key_process_count", 0);
        }
    }

    public void reportSessionEnd() {
        if(!isMain) {
            return;
        }
        // With no attached Flutter engine the end is not reported, and foregroundStartTime keeps
        // its value because the reset below is skipped.
        if (FlutterBridgePlugin.flutterApi == null) {
            return;
        }
        // Duration example: a session that started at 1000 and ends at 6000 sends 5000; both reply
        // callbacks ignore the outcome.
        FlutterBridgePlugin.flutterApi.notifyAppBackground(System.currentTimeMillis() - foregroundStartTime, new PigeonBridge.Reply<Void>() {
            @Override
            public void success(Void unused) {
            }

            @Override
            public void error(Throwable error) {

            }
        });
        foregroundStartTime = 0;
    }

    public void reportSessionStart() {
        if(!isMain) {
            return;
        }
        // The start time is recorded even when Flutter is not attached, so a later end still
        // measures from this moment.
        foregroundStartTime = System.currentTimeMillis();
        if (FlutterBridgePlugin.flutterApi != null) {
            FlutterBridgePlugin.flutterApi.notifyAppForeground(new PigeonBridge.Reply<Void>() {
                @Override
                public void success(Void unused) {
                }

                @Override
                public void error(Throwable error) {

                }
            });
        } else {
            Log.d(TAG, "CallFlutterApi  is null");
        }
    }

    void registerEventListeners(Application context) {
        // Adding an observer to ProcessLifecycleOwner replays events up to the process's current
        // state, so setMain must already have run for onAppCreate to see isMain.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new ApplicationObserver());
        // Runs in every process that registers; the posted string carries nothing, so the count is
        // re-read from the store on each event.
        LiveEventBus.get("event_bus_refresh_process_count", String.class).observeForever(new Observer<String>() {
            @Override
            public void onChanged(String s) {
                int storedCount = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("mmkv_key_process_count", 0);
                Log.d(TAG, "ProcessCount:" + storedCount);
                // A start is reported only when the cached count goes from zero to non-zero, and
                // an end only when it goes from non-zero to zero.
                if (processCount == 0 && storedCount != 0) {
                    processCount = storedCount;
                    Log.d(TAG, "进入前台");
                    reportSessionStart();
                } else if (storedCount == 0 && processCount != 0) {
                    processCount = 0;
                    Log.d(TAG, "进入后台");
                    reportSessionEnd();
                }
            }
        });
        // Any process with an attached Flutter engine forwards this event to exitGame; in other
        // processes it is only logged.
        LiveEventBus.get("event_bus_key_exit_game", String.class).observeForever(new Observer<String>() {
            @Override
            public void onChanged(String s) {
                Log.d(TAG, "退出游戏");
                if (FlutterBridgePlugin.flutterApi != null) {
                    FlutterBridgePlugin.flutterApi.exitGame(new PigeonBridge.Reply<Void>() {
                        @Override
                        public void success(Void unused) {

                        }

                        @Override
                        public void error(Throwable error) {

                        }
                    });
                }
            }
        });
        context.registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityPreDestroyed(Activity activity) {
                Log.d(TAG, "onActivityPreDestroyed");
                // Main-process activities never post the exit event; any other process broadcasts
                // it when one of its activities is about to be destroyed.
                if (isMain) {
                    return;
                }
                LiveEventBus.get("event_bus_key_exit_game").postAcrossProcess("");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.d(TAG, "onActivityDestroyed");
            }

            @Override
            public void onActivityStarted(Activity activity) {
                MMKV store = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
                // The MMKV inter-process lock makes the read and the increment one step across
                // processes, so two concurrent starts on a stored 1 end at 3 rather than both
                // writing 2.
                store.lock();
                int processCount = store.getInt("mmkv_key_process_count", 0);
                Log.d(TAG, "onActivityStarted:" + processCount);
                store.putInt("mmkv_key_process_count", ++processCount);
                store.unlock();
                // Posted after unlock, so listeners read the value already written.
                LiveEventBus.get("event_bus_refresh_process_count").postAcrossProcess("");
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                MMKV store = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
                store.lock();
                int processCount = store.getInt("mmkv_key_process_count", 0);

                Log.d(TAG, "onActivityStopped:" + processCount);
                // Mirrors onActivityStarted: a start and its stop move the count 0 to 1 and back
                // to 0, which the refresh observers see as a start followed by an end.
                store.putInt("mmkv_key_process_count", --processCount);
                store.unlock();

                LiveEventBus.get("event_bus_refresh_process_count").postAcrossProcess("");
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * Adds process-level start and stop on top of the per-activity counts, so one process with a
     * visible activity adds two to the shared count until both of its stops arrive.
     */
    private static class ApplicationObserver implements LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        private void onAppCreate() {
            Log.d(TAG, "onAppDestroy isMain:" + LifeCycleMonitor.getInstance().isMain);
            if (LifeCycleMonitor.getInstance().isMain) {
                // Only the main process resets the shared count at creation, then tells the other
                // processes to re-read it.
                MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt("mmkv_key_process_count", 0);
                LiveEventBus.get("event_bus_refresh_process_count").postAcrossProcess("");
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        private void onAppBackground() {
            MMKV store = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
            store.lock();
            // Reads through getProcessCount while this store holds the lock; both use the default
            // multi-process instance.
            int processCount = LifeCycleMonitor.getInstance().getProcessCount();
            Log.d(TAG, "onAppBackground:" + processCount);
            store.putInt("mmkv_key_process_count", --processCount);
            store.unlock();
            LiveEventBus.get("event_bus_refresh_process_count").postAcrossProcess("");
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        private void onAppForeground() {
            MMKV store = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
            store.lock();
            int processCount = LifeCycleMonitor.getInstance().getProcessCount();
            Log.d(TAG, "onAppForeground:" + processCount);
            store.putInt("mmkv_key_process_count", ++processCount);
            store.unlock();
            LiveEventBus.get("event_bus_refresh_process_count").postAcrossProcess("");
        }
    }
}
