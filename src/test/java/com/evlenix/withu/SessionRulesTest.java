/*
 * Tests the rules LifeCycleMonitor keeps when it reports sessions to Flutter, plus forwarding of
 * the cross-process exit-game event. The tests share its singleton state and
 * FlutterBridgePlugin.flutterApi, so counts are read as differences. Each launcher is only created
 * here, not started, unless a test starts it itself.
 */
package com.evlenix.withu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.jeremyliao.liveeventbus.LiveEventBus;

import app.bridge.PigeonBridge;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Each test runs with the listeners of every earlier test's start still registered. */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {

    /**
     * Answers the three channels that lifecycle and exit handling call, so every report lands in
     * dart.calls.
     */
    private DartSide launch(ActivityController<Withme8Activity> launcher) {
        DartSide dart = new DartSide(launcher.get().getFlutterEngine().getDartExecutor());
        for (String method : new String[] {"notifyAppForeground", "notifyAppBackground", "exitGame"}) {
            dart.answer(DartSide.API + method, Collections.emptyList());
        }
        return dart;
    }

    @Test
    public void exitGameEventIsForwardedToFlutter() {
        DartSide dart = launch(Robolectric.buildActivity(Withme8Activity.class).create());
        // The event is delivered on the main looper, so the looper is idled before checking.
        LiveEventBus.get("event_bus_key_exit_game").postAcrossProcess("");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dart.calls.contains("exitGame"));
        // contains is used instead of an exact count because listeners from earlier tests may
        // forward the event again. allMatch shows that no foreground or background report was
        // sent.
        assertTrue(dart.calls.stream().allMatch("exitGame"::equals));
    }

    @Test
    public void processThatIsNotMainReportsNothing() {
        ActivityController<Withme8Activity> launcher = Robolectric.buildActivity(Withme8Activity.class).create();
        DartSide dart = launch(launcher);
        // Marking the process as not main before start means the start and stop that follow send
        // nothing.
        LifeCycleMonitor.getInstance().setMain(false);
        launcher.start();
        shadowOf(Looper.getMainLooper()).idle();
        launcher.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), dart.calls);
    }

    @Test
    public void withoutFlutterApiNothingIsSentAndTheStartTimeStays() throws Exception {
        ActivityController<Withme8Activity> launcher = Robolectric.buildActivity(Withme8Activity.class).create();
        DartSide dart = launch(launcher);
        PigeonBridge.NativeCallFlutterApi api = FlutterBridgePlugin.flutterApi;
        // While flutterApi is null, the session end is dropped and the start time is kept.
        // Restoring it and ending again therefore measures from the first start. With sleeps of 30
        // and 30 ms, the duration is at least 60. The upper bound of 60000 catches a value not
        // measured from that start.
        FlutterBridgePlugin.flutterApi = null;
        LifeCycleMonitor monitor = LifeCycleMonitor.getInstance();
        monitor.reportSessionStart();
        Thread.sleep(30);
        monitor.reportSessionEnd();
        assertEquals(Collections.emptyList(), dart.calls);

        FlutterBridgePlugin.flutterApi = api;
        Thread.sleep(30);
        monitor.reportSessionEnd();
        long duration = (Long) ((List<Object>) dart.args.get(0)).get(0);
        assertTrue("duration " + duration, duration >= 60 && duration < 60000);
    }

    @Test
    public void activitiesStartingInTwoProcessesAtOnceAreAllCounted() throws Exception {
        Activity activity = Robolectric.buildActivity(Withme8Activity.class).create().get();
        // Each thread stands for one process whose activities start at the same time as the other's.
        Runnable starts = () -> {
            for (int i = 0; i < 500; i++) {
                // Each reflective call runs the application's registered started callbacks, and
                // the count shows the monitor's callback is among them.
                ReflectionHelpers.callInstanceMethod(activity.getApplication(), "dispatchActivityStarted",
                        ClassParameter.from(Activity.class, activity));
            }
        };
        int before = LifeCycleMonitor.getInstance().getProcessCount();
        Thread other = new Thread(starts);
        other.start();
        starts.run();
        other.join();
        // Two threads of 500 calls each should add exactly 1000. A lost update between the threads
        // would leave the count short.
        assertEquals(before + 1000, LifeCycleMonitor.getInstance().getProcessCount());
    }
}
