// Stand-in for the LiveEventBus event library (not served by a registry here): events posted under a
// key reach this process's observers of that key on the main thread.
package com.jeremyliao.liveeventbus;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LiveEventBus {
    private static final Map<String, Observable<Object>> channels = new HashMap<>();

    public static <T> Observable<T> get(String key, Class<T> type) {
        return (Observable<T>) get(key);
    }

    public static synchronized Observable<Object> get(String key) {
        Observable<Object> observable = channels.get(key);
        if (observable == null) {
            observable = new Observable<>();
            channels.put(key, observable);
        }
        return observable;
    }

    public static final class Observable<T> {
        private final List<Observer<T>> observers = new ArrayList<>();
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        /**
         * Unlike the library's Observable, this stub has no way to remove an observer, so each one
         * added here stays registered for the life of the process.
         */
        public void observeForever(Observer<T> observer) {
            synchronized (observers) {
                observers.add(observer);
            }
        }

        public void postAcrossProcess(T value) {
            mainHandler.post(() -> {
                List<Observer<T>> current;
                synchronized (observers) {
                    current = new ArrayList<>(observers);
                }
                for (Observer<T> observer : current) {
                    observer.onChanged(value);
                }
            });
        }
    }
}
