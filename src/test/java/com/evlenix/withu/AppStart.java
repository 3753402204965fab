/*
 * Runs the app's start path under Robolectric and dumps each screen. It sets up the startup
 * provider, creates the launcher, and registers Dart-side handlers that log each call and reply.
 * Then it starts the launcher, registers the UnityBridgeService binder and opens GamesActivity
 * with launch extras. The order matters. Handlers are set after create, once the engine exists,
 * but before start and resume, so lifecycle calls find them. The binder is registered before
 * GamesActivity is set up, so a bind made during setup can find it. For each screen, show prints
 * the view tree through print and draws the decor view into a PNG.
 */
package com.evlenix.withu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.evlenix.withu.games.GamesActivity;
import com.evlenix.withu.service.UnityBridgeService;

import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app as Android would, doing only Android's part and the
 * Dart side's, then prints what each screen holds and saves a PNG of it under target/. Its name
 * keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android creates the manifest's providers; Robolectric does not.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.evlenix.withu.androidx-startup");
        // The launch intent comes from the package manager, so the activity starts as the
        // manifest's launcher would. Only create runs here, so the engine exists while no
        // lifecycle call has reached Dart yet.
        ActivityController<Withme8Activity> controller = Robolectric.buildActivity(Withme8Activity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).create();
        Withme8Activity launcher = controller.get();
        // The Dart side, once its engine runs: answers every call from Android and prints it.
        DartSide dart = new DartSide(launcher.getFlutterEngine().getDartExecutor());
        // Each handler answers with an empty list, the same reply the tests give calls with no
        // return value, so the Android caller gets a reply instead of waiting.
        for (String method : new String[] {"notifyAppForeground", "notifyAppBackground", "exitGame",
                "notifyGameViewOpen", "notifyGameViewClose"}) {
            dart.channel(DartSide.API + method)
                    .setMessageHandler((message, reply) -> {
                        System.out.println("Dart got " + method + " " + message);
                        reply.reply(Collections.emptyList());
                    });
        }
        // visible() attaches the window, so the decor view gets a real width and height for show
        // to draw.
        controller.start().resume().visible();
        show("Withme8Activity", launcher.getWindow().getDecorView());

        // Android binds the service when asked; Robolectric needs to be told which binder it gives.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UnityBridgeService.class),
                Robolectric.setupService(UnityBridgeService.class).onBind(null));
        // The Dart side opens the game screen with its launch extras.
        Intent intent = new Intent(app, GamesActivity.class)
                .putExtra("launchData", "{\"gameId\":1001}")
                .putExtra("isPortrait", true)
                .putExtra("hasLoaded", false)
                .putExtra("lightTheme", true);
        GamesActivity game = Robolectric.buildActivity(GamesActivity.class, intent).setup().get();
        // Advancing the main looper's clock by 500 ms lets work posted with a delay up to then run
        // before the screen is captured.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        show("GamesActivity", game.getWindow().getDecorView());
    }

    /**
     * The root must already be laid out. Bitmap.createBitmap throws on a width or height of 0, and
     * FileOutputStream throws if target/ does not exist.
     */
    private static void show(String name, View root) throws Exception {
        System.out.println("== " + name);
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/" + name + ".png");
    }

    private static void print(View view, String indent) {
        String id = "";
        // Only ids whose top byte is 0x7f, the app package's resource ids, get a name. For
        // example, 0x7f0a0012 >>> 24 is 0x7f. Framework ids and ids made at run time are skipped,
        // so getResourceEntryName is never asked for a name it may not have.
        if (view.getId() != View.NO_ID && (view.getId() >>> 24) == 0x7f) {
            id = " #" + view.getResources().getResourceEntryName(view.getId());
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text
                + " " + view.getWidth() + "x" + view.getHeight());
        // The walk is depth first, with two more spaces of indent per level, so each child line
        // sits under its parent.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
