/*
 * Follows one session through start, stop and a second start, checking the foreground and
 * background calls the monitor sends to Dart and the duration attached to the background call.
 */
package com.evlenix.withu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.startup.InitializationProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SessionTrackingTest {

    @Test
    public void foregroundThenBackgroundWithDurationThenForegroundAgain() throws Exception {
        // The androidx-startup provider is set up before the launcher, as Android does on start.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.evlenix.withu.androidx-startup");
        ActivityController<Withme8Activity> launcher = Robolectric.buildActivity(Withme8Activity.class).create();
        DartSide dart = new DartSide(launcher.get().getFlutterEngine().getDartExecutor());
        dart.answer(DartSide.API + "notifyAppForeground", Collections.emptyList());
        dart.answer(DartSide.API + "notifyAppBackground", Collections.emptyList());

        launcher.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("notifyAppForeground"), dart.calls);
        // The activity's start and the application's start each count.
        assertEquals(2, LifeCycleMonitor.getInstance().getProcessCount());

        // The 50 ms sleep gives the session a measurable length, bounded below at 50 ms.
        Thread.sleep(50);
        launcher.pause().stop();
        // The main looper's clock is advanced 700 ms rather than only idled, so work posted with a
        // delay up to then can run.
        shadowOf(Looper.getMainLooper()).idleFor(700, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("notifyAppForeground", "notifyAppBackground"), dart.calls);
        // args index 1 pairs with calls index 1, the background call, and its first argument is
        // the duration.
        long duration = (Long) ((List<Object>) dart.args.get(1)).get(0);
        assertTrue("duration " + duration, duration >= 50 && duration < 60000);

        launcher.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("notifyAppForeground", dart.calls.get(2));
        // The second start sends exactly one more foreground call, so three calls in all.
        assertEquals(3, dart.calls.size());
    }
}
