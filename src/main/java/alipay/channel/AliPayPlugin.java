/*
 * Connects Flutter pay requests to the Alipay SDK and returns each result to Dart. pay queues a
 * PayRunnable holding the order string and the current weak Activity reference; its blocking payV2
 * result is posted to a main-looper Handler, which calls notifyResult to send it over the
 * PayResultFlutterApi channel. The one shared instance holds that reference and that channel, so
 * attachActivity and onAttachedToEngine must both run before a payment can start and be reported.
 */
package alipay.channel;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import app.helpers.TaskExecutor;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.Callable;

public class AliPayPlugin implements FlutterPlugin,PigeonChannel.AliPayApi {

    private static AliPayPlugin instance;
    private WeakReference<Activity> activityRef;
    private PigeonChannel.PayResultFlutterApi pigeon;
    /**
     * Holds the plugin's WeakReference as it was when pay ran, so an attachActivity or
     * detachActivity that clears it makes a task not yet started return without paying.
     */
    public static class PayRunnable implements Callable<Void> {

        private String orderInfo;
        private WeakReference<Activity> activityRef;

        public PayRunnable(WeakReference<Activity> activityRef, String orderInfo) {
            this.activityRef = activityRef;
            this.orderInfo = orderInfo;
        }

        @Override
        public Void call() throws Exception {
            if (activityRef.get() == null) {
                return null;
            }
            // payV2 blocks until the payment flow ends, which is why this runs as a queued task
            // rather than on the calling thread.
            PayTask alipayTask = new PayTask(activityRef.get());
            Map<String, String> result = alipayTask.payV2(orderInfo, true);
            AliPayPlugin.getInstance().postResult(result);
            return null;
        }
    }
    /**
     * Bound to the main looper so notifyResult and its channel send run on the platform thread
     * that Flutter messaging requires.
     */
    private static class AliHandler extends Handler {

        public AliHandler() {
            super(Looper.getMainLooper());
        }

        private void handleResult(Map<String, String> result) {
            AliPayPlugin.getInstance().notifyResult(result);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Map<String, String> result = (Map<String, String>) msg.obj;
                this.handleResult(result);
            }
        }
    }
    private Handler handler = new AliHandler();
    private AliPayPlugin() {

    }
    /**
     * The second null check, inside the lock, stops two threads that both saw null from building
     * two instances.
     */
    public static AliPayPlugin getInstance() {
        if (instance == null) {
            synchronized (AliPayPlugin.class) {
                if (instance == null) {
                    instance = new AliPayPlugin();
                }
            }
        }
        return instance;
    }

    @Override
    public Boolean pay(String orderInfo) {
        TaskExecutor.getInstance().submit(new PayRunnable(activityRef, orderInfo));
        return true;

    }

    public void notifyResult(Map<String, String> result) {
        // Results are dropped once onDetachedFromEngine has nulled the channel.
        if (pigeon == null) {
            return;
        }

        this.pigeon.payResult(result, new PigeonChannel.PayCallback<Void>() {
            @Override
            public void success(Void result) {
            }

            @Override
            public void error(Throwable error) {
                error.printStackTrace();
            }
        });
    }

    public void attachActivity(Activity activity) {
        if (this.activityRef != null) {
            this.activityRef.clear();
            this.activityRef = null;
        }

        this.activityRef = new WeakReference<>(activity);
    }

    public void postResult(Object obj) {
        Message msg = Message.obtain();
        msg.obj = obj;
        msg.what = 1;
        handler.sendMessage(msg);
    }
    public void detachActivity() {
        if (this.activityRef != null) {
            this.activityRef.clear();
        }

        this.activityRef = null;
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        PigeonChannel.AliPayApi.setUp(flutterPluginBinding.getBinaryMessenger(), this);
        this.pigeon = new PigeonChannel.PayResultFlutterApi(flutterPluginBinding.getBinaryMessenger());
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        PigeonChannel.AliPayApi.setUp(binding.getBinaryMessenger(), null);
        this.pigeon = null;
    }
}
