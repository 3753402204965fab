/*
 * Checks the plugin that Withme8Activity attaches to its Flutter engine. The static
 * FlutterBridgePlugin.flutterApi is set while the launcher lives and cleared on destroy. The pay
 * channel answers only while the plugin is attached. A pay call's result is later pushed back to
 * Dart on its own channel. Pigeon replies decode in three ways: a one-element list is a success, a
 * three-element list becomes a FlutterError with that code, and a channel with no handler gives
 * "channel-error".
 */
package com.evlenix.withu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.mmkv.MMKV;

import alipay.channel.PigeonChannel;
import app.bridge.PigeonBridge;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FlutterSideTest {
    private static final String PAY = "dev.flutter.pigeon.with_u.AliPayApi.pay";
    private static final String PAY_RESULT = "dev.flutter.pigeon.with_u.AliPayCallback.payResult";

    @Test
    public void appStartAttachesPluginsAndDestroyDetachesThem() {
        // The unqualified Application resolves to this package's class, so this checks that
        // Robolectric built the manifest's application class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
        // The process count is 0 before any activity starts. The fallback of -1 would show the key
        // was never written.
        assertEquals(0, MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("mmkv_key_process_count", -1));
        ActivityController<Withme8Activity> launcher = Robolectric.buildActivity(Withme8Activity.class).setup();
        DartSide dart = new DartSide(launcher.get().getFlutterEngine().getDartExecutor());
        assertNotNull(FlutterBridgePlugin.flutterApi);
        assertEquals(Collections.singletonList(true), dart.send(PAY, "order"));

        // After destroy the channel has no handler, so send gets a synchronous null reply, which
        // is not the "none" sentinel.
        launcher.destroy();
        assertNull(FlutterBridgePlugin.flutterApi);
        assertNull(dart.send(PAY, "order"));
    }

    @Test
    public void payRunsUnpaidAndItsResultReachesDart() throws Exception {
        Withme8Activity activity = Robolectric.buildActivity(Withme8Activity.class).setup().get();
        DartSide dart = new DartSide(activity.getFlutterEngine().getDartExecutor());
        // The result handler is registered before pay runs, so a result sent early is still
        // recorded.
        dart.answer(PAY_RESULT, Collections.emptyList());

        assertEquals(Collections.singletonList(true), dart.send(PAY, "order=1"));
        // The result arrives from another thread, so the main looper is pumped until a message has
        // been recorded. Its first argument is a map of string to string.
        DartSide.await(() -> !dart.args.isEmpty());
        Map<String, String> result = (Map<String, String>) ((List<Object>) dart.args.get(0)).get(0);
        assertEquals("6001", result.get("resultStatus"));
    }

    @Test
    public void repliesGiveSuccessErrorTripleOrChannelError() {
        Withme8Activity activity = Robolectric.buildActivity(Withme8Activity.class).setup().get();
        DartSide dart = new DartSide(activity.getFlutterEngine().getDartExecutor());
        Object[] seen = new Object[3];
        // A success reply is a one-element list whose element is the TokenResult as a list: "tok"
        // becomes the token, and 7 comes back as Long 7.
        dart.answer(DartSide.API + "getToken", Collections.singletonList(Arrays.asList("tok", 7)));
        FlutterBridgePlugin.flutterApi.getToken("a", reply(seen, 0));
        assertEquals("tok", ((PigeonBridge.TokenResult) seen[0]).getToken());
        assertEquals(Long.valueOf(7), ((PigeonBridge.TokenResult) seen[0]).getUserId());
        assertEquals(Collections.singletonList("a"), dart.args.get(0));

        // A three-element list of code, message and details is read as an error, here with code
        // "denied".
        dart.answer(DartSide.API + "exitGame", Arrays.asList("denied", "no", null));
        FlutterBridgePlugin.flutterApi.exitGame(reply(seen, 1));
        assertEquals("denied", ((PigeonChannel.FlutterError) seen[1]).code);

        // No handler is registered for getClientInfo, so the call fails with the "channel-error"
        // code.
        FlutterBridgePlugin.flutterApi.getClientInfo(reply(seen, 2));
        assertEquals("channel-error", ((PigeonChannel.FlutterError) seen[2]).code);

        dart.answer(PAY_RESULT, Arrays.asList("bad", "result", ""));
        PigeonChannel.FlutterError[] payError = new PigeonChannel.FlutterError[2];
        PigeonChannel.PayResultFlutterApi payApi =
                new PigeonChannel.PayResultFlutterApi(activity.getFlutterEngine().getDartExecutor());
        // The same PayResultFlutterApi is used twice: first against the three-element error reply,
        // then after the handler is removed, which gives "channel-error".
        payApi.payResult(Collections.emptyMap(), payCallback(payError, 0));
        dart.channel(PAY_RESULT).setMessageHandler(null);
        payApi.payResult(Collections.emptyMap(), payCallback(payError, 1));
        assertEquals("bad", payError[0].code);
        assertEquals("channel-error", payError[1].code);
    }

    /**
     * Stores either the success value or the error in seen[index], so one array collects the
     * outcome of several calls.
     */
    private static <T> PigeonBridge.Reply<T> reply(Object[] seen, int index) {
        return new PigeonBridge.Reply<T>() {
            @Override
            public void success(T result) {
                seen[index] = result;
            }

            @Override
            public void error(Throwable error) {
                seen[index] = error;
            }
        };
    }

    private static PigeonChannel.PayCallback<Void> payCallback(PigeonChannel.FlutterError[] seen, int index) {
        return new PigeonChannel.PayCallback<Void>() {
            @Override
            public void success(Void result) {
            }

            @Override
            public void error(Throwable error) {
                // The error is cast to FlutterError. Any other Throwable would throw
                // ClassCastException inside the callback.
                seen[index] = (PigeonChannel.FlutterError) error;
            }
        };
    }
}
