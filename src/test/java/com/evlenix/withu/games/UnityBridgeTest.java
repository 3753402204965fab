/*
 * Drives every route of the Unity bridge through GameHarness. Some calls are answered inside the
 * game process: launch parameters, supported functions, clipboard and permission requests. Others
 * are forwarded to Flutter's channels, and Flutter's reply, turned into JSON, goes back to Unity
 * with the request's extra. Service events posted on EventBus are pushed to Unity. Calls that are
 * empty, unknown or made after destory are dropped. Requests also survive a Parcel round trip,
 * with and without params.
 */
package com.evlenix.withu.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;

import com.evlenix.withu.DartSide;
import com.evlenix.withu.UnityBridgeProxy;
import com.evlenix.withu.model.BridgeRequestModel;

import event.CurrencyEvent;
import event.GamePayEvent;
import event.GameTimeOutEvent;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    private final GameHarness h = new GameHarness();

    @After
    public void close() {
        h.close();
    }

    /**
     * Checks only the most recent callback, so each check must follow the call it belongs to.
     */
    private void assertUnityGot(String method, String data) {
        assertEquals(method, h.last().getMethodName());
        assertEquals(data, h.last().getData());
    }

    @Test
    public void gameProcessCallsAnswerUnity() {
        GamesActivity activity = h.open(true, false, false);
        GameHarness.call("getLaunchParam", "{}");
        // The launch parameters are the intent's launchData with screenPortrait added from the
        // isPortrait extra.
        assertUnityGot("getLaunchParam", "{\"roomId\":7,\"screenPortrait\":true}");
        assertEquals("x", h.last().getExtra());
        GameHarness.call("getSupportFunctions", "{}");
        assertUnityGot("getSupportFunctions", "{\"result\":[\"copyText\"]}");

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        GameHarness.call("copyText", "{\"text\":\"hello\"}");
        // Copying empty text leaves the clipboard unchanged, so "hello" is still there.
        GameHarness.call("copyText", "{\"text\":\"\"}");
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void permissionRequestsAnswerGrantedDeniedOrDeniedForGood() {
        GamesActivity activity = h.open(true, false, false);
        ShadowActivity shadow = shadowOf(activity);
        String mic = Manifest.permission.RECORD_AUDIO;
        // The reply code equals the loop index. Granted gives 0. Denied while the rationale can
        // still be shown gives 1. An empty result with no rationale gives 2.
        int[][] results = {{PackageManager.PERMISSION_GRANTED}, {PackageManager.PERMISSION_DENIED}, {}};
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(mic, true);
        for (int i = 0; i < 3; i++) {
            if (i == 2) {
                shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(mic, false);
            }
            GameHarness.call("requestUserPermission", "{\"permission\":\"MicPermission\"}");
            // MicPermission is requested as RECORD_AUDIO.
            assertEquals(mic, shadow.getLastRequestedPermission().requestedPermissions[0]);
            activity.onRequestPermissionsResult(1, new String[] {mic}, results[i]);
            assertUnityGot("requestUserPermission", "{\"permission\":\"MicPermission\",\"code\":" + i + "}");
        }

        GameHarness.call("requestUserPermission", "{\"permission\":\"SavePhotoPermission\"}");
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // SavePhotoPermission becomes READ_MEDIA_IMAGES on the SDK level Robolectric runs here.
        // Its result is passed back with the request code the shadow recorded.
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0});
        assertUnityGot("requestUserPermission", "{\"permission\":\"SavePhotoPermission\",\"code\":0}");
        assertEquals("x", h.last().getExtra());
    }

    @Test
    public void forwardedCallsReachFlutterAndRepliesReachUnity() {
        // The follow map is keyed by user id, and Unity gets it as a result list of userId and
        // follow pairs.
        Map<Long, Boolean> follows = new LinkedHashMap<>();
        follows.put(5L, true);
        // Unity method, its params, the Flutter method, the arguments Flutter gets, Flutter's
        // answer, and what Unity gets back (null: nothing comes back).
        Object[][] rows = {
            {"getToken", "{\"attach\":\"a1\"}", "getToken", "[a1]", Arrays.asList("tok", 9L),
                "{\"token\":\"tok\",\"userId\":9}"},
            {"exitGame", "{}", "exitGame", "[]", null, null},
            {"hasUserAuthorizedPermission", "{\"permission\":\"MicPermission\"}", "hasUserAuthorizedPermission",
                "[MicPermission]", Arrays.asList("MicPermission", 2L), "{\"permission\":\"MicPermission\",\"code\":2}"},
            {"getClientInfo", "{}", "getClientInfo", "[]", "{\"os\":\"android\"}", "{\"os\":\"android\"}"},
            {"payInGame", "{\"channel\":2,\"orderInfo\":\"oi\",\"odrderId\":\"o1\",\"channelProductId\":\"p1\"}",
                "gamePayRequest", "[[2, p1, o1, oi]]", null, null},
            {"isFollow", "{\"userIds\":[5]}", "isFollow", "[[5]]", follows,
                "{\"result\":[{\"userId\":5,\"follow\":true}]}"},
            {"onGameViewOpen", "{}", "notifyGameViewOpen", "[]", null, null},
            {"onGameViewClose", "{\"duration\":1200}", "notifyGameViewClose", "[1200]", null, null},
            {"openSetting", "{}", "requestOpenSetting", "[]", null, null},
            {"reportError", "{\"error\":\"boom\"}", "reportError", "[boom]", null, null},
            {"trackGameEvent", "{\"eventName\":\"win\",\"eventValue\":\"3\"}", "trackGameEvent", "[win, 3]", null, null},
            {"follow", "{\"userId\":5,\"follow\":true}", "follow", "[[5, true]]", Arrays.asList(0L, 5L, true),
                "{\"errorCode\":0,\"userId\":5,\"follow\":true}"},
            {"verifyTeenPwd", "{\"pwd\":\"1234\"}", "verifyTeenPwd", "[1234]", Arrays.asList(true, 0L),
                "{\"result\":true,\"code\":0}"},
            {"saveImage", "{\"path\":\"/p.png\",\"title\":\"t\"}", "saveImage", "[/p.png, t]", true, "{\"result\":true}"},
        };
        h.open(true, false, false);
        for (Object[] row : rows) {
            // Every Flutter method is answered before any call, each with a one-element list,
            // which Pigeon reads as success. A null row[4] becomes a successful null.
            h.dart.answer(DartSide.API + row[2], Collections.singletonList(row[4]));
        }
        for (Object[] row : rows) {
            int before = h.unity.size();
            GameHarness.call((String) row[0], (String) row[1]);
            // Forwarding must have happened by the time call() returns after its idle, because the
            // last recorded call is read at once.
            assertEquals(row[2], h.dart.calls.get(h.dart.calls.size() - 1));
            // Arguments are compared as text. For example, payInGame's params arrive as one list
            // [channel, channelProductId, odrderId, orderInfo], which prints as [[2, p1, o1, oi]].
            assertEquals(row[3], h.dart.args.get(h.dart.args.size() - 1).toString());
            // A null row[5] means Unity must get nothing back, so the callback count stays where
            // it was before the call.
            if (row[5] == null) {
                assertEquals(before, h.unity.size());
            } else {
                // For example, getToken's Flutter answer [tok, 9] reaches Unity as
                // {"token":"tok","userId":9}.
                assertUnityGot((String) row[0], (String) row[5]);
                assertEquals("x", h.last().getExtra());
            }
        }
    }

    @Test
    public void serviceEventsReachUnity() {
        h.open(true, false, false);
        // Events reach Unity without idling the looper, so each check can follow its post
        // directly.
        EventBus.getDefault().post(new CurrencyEvent(1, 50));
        assertUnityGot("currencyChange", "{\"type\":1,\"num\":50}");
        EventBus.getDefault().post(new GamePayEvent(new GamePayEvent.Result(0, "ok", "o1", 2)));
        assertUnityGot("gamePayResult", "{\"code\":0,\"message\":\"ok\",\"orderId\":\"o1\",\"channel\":2}");
        EventBus.getDefault().post(new GameTimeOutEvent(1, false));
        assertUnityGot("gameTimeOut", "{\"type\":1,\"canContinue\":false}");
    }

    @Test
    public void emptyUnknownOrUnboundCallsAreDropped() {
        h.open(true, false, false);
        h.dart.answer(DartSide.API + "getClientInfo", Collections.singletonList("info"));
        // An empty name and an unknown name are dropped. After destory, even a supported call and
        // a forwarded call are dropped, although getClientInfo has a handler ready.
        GameHarness.call("", "{}");
        GameHarness.call("noSuchMethod", "{}");
        UnityBridgeProxy.getInstance().destory();
        GameHarness.call("getSupportFunctions", "{}");
        GameHarness.call("getClientInfo", "{}");
        assertTrue(h.unity.isEmpty());
        assertTrue(h.dart.calls.isEmpty());
    }

    @Test
    public void requestsWithAndWithoutParamsCrossAParcelInAList() {
        // One request is built from parts with null params and one from the JSON Unity sends. Both
        // go through writeTypedList and createTypedArrayList. The data position is reset to 0
        // before reading, and the parcel is recycled only after the list is read.
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(Arrays.asList(new BridgeRequestModel("onGameViewOpen", null, null),
                new BridgeRequestModel("{\"methodName\":\"reportError\",\"params\":{\"error\":\"boom\"},\"extra\":\"x\"}")));
        parcel.setDataPosition(0);
        List<BridgeRequestModel> read = parcel.createTypedArrayList(BridgeRequestModel.CREATOR);
        parcel.recycle();
        assertEquals("onGameViewOpen", read.get(0).getMethodName());
        assertNull(read.get(0).getParams());
        assertEquals("reportError", read.get(1).getMethodName());
        assertEquals("x", read.get(1).getExtra());
        // The params survive the Parcel and print back as compact JSON.
        assertEquals("{\"error\":\"boom\"}", read.get(1).getParams().toString());
    }
}
