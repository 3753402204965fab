/*
 * Android and JVM time sources behind Clock. elapsedRealtime keeps counting through deep sleep,
 * while uptimeMillis pauses during it. nanoTime only measures intervals, and currentTimeMillis is
 * wall time that can jump.
 */
package media.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * The {@link Clock} backed by the system: SystemClock for the Android clocks, System for the rest.
 */
public class DefaultClock implements Clock {

    @Override
    public long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    @Override
    public long uptimeMillis() {
        return SystemClock.uptimeMillis();
    }

    @Override
    public long nanoTime() {
        return System.nanoTime();
    }

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * The system clock holds nothing to release.
     */
    @Override
    public void release() {
    }

    @Override
    public HandlerWrapper createHandler(Looper looper, Handler.Callback callback) {
        // Builds a new Handler on the given looper for every call, with callback handling its
        // messages.
        return new HandlerWrapper(new Handler(looper, callback));
    }
}
