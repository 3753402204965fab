/*
 * Checks how GamesActivity shows its screen around Unity's start. While loading, the Unity view is
 * kept at 1x1 under a GameLoadingView, which is the last child of rootLayout. The dark theme gives
 * that view a black background and a playing animation; the light theme gives a bitmap background
 * and a back button. Unity's launchResult and unityLaunchComplete calls, combined with the
 * hasLoaded extra, decide when the view grows to full size, when loading is removed, and when an
 * error dialog is shown.
 */
package com.evlenix.withu.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenix.withu.DartSide;
import com.evlenix.withu.R;
import com.evlenix.withu.games.view.GameLoadingView;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.libpag.PAGView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    /**
     * JUnit builds a new instance per test, so each test gets a fresh harness.
     */
    private final GameHarness h = new GameHarness();

    @After
    public void close() {
        h.close();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns null once the loading view has been removed, since another view is then last.
     */
    private static GameLoadingView loading(GamesActivity activity) {
        ViewGroup root = activity.findViewById(R.id.rootLayout);
        View last = root.getChildAt(root.getChildCount() - 1);
        return last instanceof GameLoadingView ? (GameLoadingView) last : null;
    }

    @Test
    public void portraitScreenLoadsOverTinyUnityViewAndReportsOpenAndClose() throws Exception {
        h.dart.answer(DartSide.API + "notifyGameViewOpen", Collections.emptyList());
        h.dart.answer(DartSide.API + "notifyGameViewClose", Collections.emptyList());
        GamesActivity activity = h.open(true, false, false);
        idleFor(200);

        View unityView = activity.findViewById(R.id.unitySurfaceView);
        // While loading, the Unity view stays 1x1.
        assertEquals(1, unityView.getLayoutParams().width);
        assertEquals(1, unityView.getLayoutParams().height);
        GameLoadingView loading = loading(activity);
        assertEquals(Color.BLACK, ((ColorDrawable) loading.getBackground()).getColor());
        PAGView pag = (PAGView) loading.getChildAt(0);
        assertTrue(pag.isPlaying());
        assertTrue(pag.getDrawable() instanceof BitmapDrawable);
        assertEquals(Collections.singletonList("notifyGameViewOpen"), h.dart.calls);

        // The 30 ms sleep makes the close report's duration at least 30. It is read from the
        // second call's first argument.
        Thread.sleep(30);
        h.game.pause();
        idleFor(0);
        assertEquals("notifyGameViewClose", h.dart.calls.get(1));
        long duration = (Long) ((List<Object>) h.dart.args.get(1)).get(0);
        assertTrue("duration " + duration, duration >= 30 && duration < 60000);
        h.game.resume();
    }

    @Test
    public void launchResultZeroShowsUnityAndRemovesLoading() {
        GamesActivity activity = h.open(true, false, false);
        // With hasLoaded false, unityLaunchComplete alone does not show Unity: the width is still
        // 1 after 600 ms.
        GameHarness.call("unityLaunchComplete", "{}");
        idleFor(600);
        assertEquals(1, activity.findViewById(R.id.unitySurfaceView).getLayoutParams().width);

        // launchResult with errorCode 0 makes the view fill its parent at once. The loading view
        // stays until the looper clock moves 200 ms.
        GameHarness.call("launchResult", "{\"errorCode\":0}");
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT,
                activity.findViewById(R.id.unitySurfaceView).getLayoutParams().width);
        assertTrue(loading(activity) != null);
        idleFor(200);
        assertNull(loading(activity));
    }

    @Test
    public void failedLaunchShowsDialogWhoseConfirmClosesTheScreen() {
        GamesActivity activity = h.open(true, false, false);
        // Different error codes show different dialog texts. After the second call, the latest
        // dialog holds the text for code 1.
        GameHarness.call("launchResult", "{\"errorCode\":5}");
        assertEquals("启动异常，请稍候再试", dialogText());
        GameHarness.call("launchResult", "{\"errorCode\":1}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("检测到设备存储空间不足，请清理后再试", dialogText());

        // Confirming the dialog finishes the activity.
        dialog.findViewById(R.id.confirm_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void launchCompleteHidesLoadingWhenNoneIsNeeded() {
        // With hasLoaded true, a failing launchResult shows no dialog, and unityLaunchComplete
        // alone brings the view to full size.
        GamesActivity activity = h.open(true, true, false);
        GameHarness.call("launchResult", "{\"errorCode\":1}");
        assertNull(ShadowDialog.getLatestDialog());

        GameHarness.call("unityLaunchComplete", "{}");
        idleFor(300);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT,
                activity.findViewById(R.id.unitySurfaceView).getLayoutParams().height);
        idleFor(200);
        assertNull(loading(activity));
    }

    @Test
    public void lightThemeShowsBackButtonThatClosesTheScreen() {
        // Landscape with the light theme gives a bitmap background, with the back button as the
        // loading view's first child.
        GamesActivity activity = h.open(false, false, true);
        GameLoadingView loading = loading(activity);
        assertTrue(loading.getBackground() instanceof BitmapDrawable);
        ImageView back = (ImageView) loading.getChildAt(0);
        back.performClick();
        assertTrue(activity.isFinishing());
    }
}
