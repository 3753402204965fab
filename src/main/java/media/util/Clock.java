/*
 * Time source abstraction exposing several clocks, a release hook and creation of looper-bound
 * handlers. SYSTEM_CLOCK is a shared DefaultClock instance.
 */
package media.util;

import android.os.Handler;
import android.os.Looper;

public interface Clock {
    Clock SYSTEM_CLOCK = new DefaultClock();

    long elapsedRealtime();

    long uptimeMillis();

    long nanoTime();

    long currentTimeMillis();

    void release();

    /**
     * 创建绑定到指定Looper的HandlerWrapper
     */
    HandlerWrapper createHandler(Looper looper, Handler.Callback callback);
}
