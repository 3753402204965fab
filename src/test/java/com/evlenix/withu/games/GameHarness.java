/*
 * Puts together what GamesActivity needs in a test and plays Unity's side through
 * UnityBridgeProxy's static callback and call. The launcher is set up first, so its engine and
 * DartSide exist. UnityBridgeService is created and its binder registered before any game screen
 * opens. Tests then call open, drive Unity calls with call and read Unity's replies from unity.
 * close must run after each test, because the proxy's callback and instance are static and would
 * carry over.
 */
package com.evlenix.withu.games;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.evlenix.withu.DartSide;
import com.evlenix.withu.UnityBridgeProxy;
import com.evlenix.withu.Withme8Activity;
import com.evlenix.withu.model.BridgeCallbackModel;
import com.evlenix.withu.service.UnityBridgeService;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The launcher started first, UnityBridgeService bound as Android would bind it, and Unity's part:
 * its listener records what reaches it and call() sends as Unity does.
 */
public class GameHarness {
    public final DartSide dart;
    /**
     * Every callback Unity receives, in order of arrival. last() reads its end.
     */
    public final List<BridgeCallbackModel> unity = new ArrayList<>();
    private final ServiceController<UnityBridgeService> service;
    public ActivityController<GamesActivity> game;

    public GameHarness() {
        Withme8Activity launcher = Robolectric.buildActivity(Withme8Activity.class).setup().get();
        dart = new DartSide(launcher.getFlutterEngine().getDartExecutor());
        // The service is only created. Its onBind(null) binder is what Robolectric hands back when
        // something binds UnityBridgeService.
        service = Robolectric.buildService(UnityBridgeService.class).create();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, UnityBridgeService.class), service.get().onBind(null));
        UnityBridgeProxy.setCallback(unity::add);
    }

    public GamesActivity open(boolean portrait, boolean loaded, boolean light) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GamesActivity.class)
                .putExtra("launchData", "{\"roomId\":7}")
                .putExtra("isPortrait", portrait)
                .putExtra("hasLoaded", loaded)
                .putExtra("lightTheme", light);
        // setup runs create through resume. The idle then runs work those steps posted to the main
        // looper.
        game = Robolectric.buildActivity(GamesActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return game.get();
    }

    public static void call(String method, String params) {
        // params is pasted in as raw JSON, so it must be a valid JSON value. For example,
        // call("copyText", "{\"text\":\"hi\"}") sends
        // {"methodName":"copyText","params":{"text":"hi"},"extra":"x"}. The extra "x" is what
        // tests expect echoed back.
        UnityBridgeProxy.call("{\"methodName\":\"" + method + "\",\"params\":" + params + ",\"extra\":\"x\"}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    public BridgeCallbackModel last() {
        // Throws IndexOutOfBoundsException when Unity has received nothing.
        return unity.get(unity.size() - 1);
    }

    /**
     * The game screen is torn down before the service, and the static proxy state is reset last,
     * so the next test starts without the old callback.
     */
    public void close() {
        if (game != null) {
            game.pause().stop().destroy();
        }
        service.destroy();
        UnityBridgeProxy.getInstance().destory();
        UnityBridgeProxy.unsetCallback();
    }
}
