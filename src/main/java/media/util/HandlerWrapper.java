/*
 * Keeps one Handler and exposes only its looper and empty-message sending;
 * DefaultClock.createHandler builds it.
 */
package media.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Wraps a {@link Handler}: messages sent here go to it and run on its looper.
 */
public final class HandlerWrapper {
    private final Handler handler;

    public HandlerWrapper(Handler handler) {
        this.handler = handler;
    }

    public Looper getLooper() {
        return handler.getLooper();
    }

    /**
     * Sends an empty message with {@code what}; false if the looper has quit.
     */
    public boolean sendEmptyMessage(int what) {
        // Returns at once; the message runs later on the thread of the handler's looper.
        return handler.sendEmptyMessage(what);
    }
}
