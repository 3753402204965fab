/*
 * Routes JSON requests from Unity code either to handlers in this process or across a bridge
 * interface, and passes the replies to a registered listener. realCall parses each request. Names
 * listed in sameProcessMethods are dispatched by reflection to the public method of the same name
 * here, and every other name goes to the bridge's call. Replies arrive through the static callback
 * stub, which init registers with the bridge and destory unregisters; local handlers also call
 * that stub directly. init must run first, because realCall drops requests while no bridge is set.
 */
package com.evlenix.withu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.evlenix.withu.games.GamesActivity;
import com.evlenix.withu.games.channel.NativeMessageListener;
import com.evlenix.withu.model.BridgeCallbackModel;
import com.evlenix.withu.model.BridgeRequestModel;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnityBridgeProxy {

    private static final String TAG = "UnityBridgeProxy";

    private static volatile UnityBridgeProxy sIntance;

    private IUnityBridgeInterface mBridge;
    private NativeMessageListener mMessageListener;
    private GamesActivity mActivity;

    private UnityBridgeProxy() {

    }


    /**
     * Each entry must match a public method here that takes a BridgeRequestModel, because invoke
     * looks the handler up by this name through getMethod.
     */
    public static final List<String> sameProcessMethods = Arrays.asList(
            "getLaunchParam",
            "copyText",
            "getSupportFunctions",
            "requestUserPermission",
            "launchResult",
            "unityLaunchComplete");
    private static final Object lock = new Object();

    public static UnityBridgeProxy getInstance() {
        if (sIntance == null) {
            synchronized (lock) {
                if (sIntance == null) {
                    sIntance = new UnityBridgeProxy();
                }
            }
        }
        return sIntance;
    }

    public static void call(String json) {
        UnityBridgeProxy.getInstance().realCall(json);
    }

    private void realCall(String json) {
        Log.e(TAG, "call:" + json);
        // Requests that arrive before init or after destory are logged and dropped, including
        // same-process ones that would not use the bridge.
        if (mBridge == null) {
            Log.e(TAG, "bridge not init");
            return;
        }
        try {
            BridgeRequestModel request = new BridgeRequestModel(json);
            if (request.getMethodName().isEmpty()) {
                Log.e(TAG, "MethodName is Empty");
                return;
            }
            // A request named copyText runs copyText below; any name missing from the list is sent
            // to the bridge unchanged.
            if (sameProcessMethods.contains(request.getMethodName())) {
                invoke(request);
            } else {
                mBridge.call(request);
            }
        } catch (Throwable err) {
            Log.e(TAG, "", err);
        }
    }

    public static void setCallback(NativeMessageListener listener) {
        Log.d(TAG, "UnitySetCallBack");
        UnityBridgeProxy.getInstance().mMessageListener = listener;
    }

    public static void unsetCallback() {
        UnityBridgeProxy.getInstance().mMessageListener = null;
    }

    public void copyText(BridgeRequestModel request) {
        try {
            // optString yields an empty string when text is absent, so a missing or empty value
            // leaves the clipboard untouched.
            if (request.getParams() == null) return;
            String text = request.getParams().optString("text");
            if (text.isEmpty()) {
                return;
            }
            // The clip has no label; if mActivity is null this throws, and the catch below logs
            // it.
            ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText(null, text));
        } catch (Throwable throwable) {
            Log.e(TAG, "", throwable);
        }
    }

    public void destory() {
        try {
            mBridge.unRegisterCallback(mBridgeCallback);
        } catch (Throwable e) {
            Log.e(TAG, "", e);
        }
        // The listener set through setCallback stays in place here; unsetCallback clears it
        // separately.
        mBridge = null;
        mActivity = null;
    }

    public void getLaunchParam(BridgeRequestModel request) {
        if (mActivity == null) {
            Log.e(TAG, "GamesActivity is null");
            return;
        }
        // The reply goes straight to the callback stub rather than through the bridge, so it
        // reaches the listener in this process.
        String launchData = mActivity.buildLaunchData();
        BridgeCallbackModel cb = new BridgeCallbackModel(request.getMethodName(), launchData, request.getExtra());
        try {
            mBridgeCallback.onCallback(cb);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void getSupportFunctions(BridgeRequestModel request) {
        try {
            // The reply data is the JSON text {"result":["copyText"]}, which advertises a single
            // function.
            JSONObject data = new JSONObject();
            JSONArray result = new JSONArray();
            result.put("copyText");
            data.put("result", result);
            BridgeCallbackModel cb = new BridgeCallbackModel(request.getMethodName(), data.toString(), request.getExtra());
            mBridgeCallback.onCallback(cb);
        } catch (Throwable err) {
            Log.e(TAG, "", err);
        }
    }

    public void init(GamesActivity activity, IUnityBridgeInterface bridge) {
        this.mActivity = activity;
        this.mBridge = bridge;
        try {
            // A registration failure is only logged; the activity and bridge stay set.
            this.mBridge.registerCallback(mBridgeCallback);
        } catch (Throwable err) {
            Log.e(TAG, "", err);
        }
    }

    public void invoke(BridgeRequestModel request) {
        try {
            // getMethod sees only public methods, so a listed name with no public match throws,
            // and the error is printed rather than the handler run.
            Method method = this.getClass().getMethod(request.getMethodName(), BridgeRequestModel.class);
            method.setAccessible(true);
            method.invoke(this, request);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void launchResult(BridgeRequestModel request) {
        if (mActivity == null) {
            Log.e(TAG, "GamesActivity is null");
            return;
        }
        if (request.getParams() == null) {
            Log.e(TAG, "launchResult getParams is null");
            return;
        }
        // optInt returns 0 when errorCode is missing, so an absent code reaches the activity as 0.
        int errorCode = request.getParams().optInt("errorCode");
        mActivity.handleLaunchResult(errorCode);
    }

    public void requestUserPermission(BridgeRequestModel request) {
        if (mActivity == null) {
            Log.e(TAG, "GamesActivity is null");
            return;
        }
        mActivity.handlePermissionRequest(request);
    }

    public void unityLaunchComplete(BridgeRequestModel request) {
        if (mActivity == null) {
            Log.e(TAG, "GamesActivity is null");
            return;
        }
        mActivity.scheduleLoadingHide();
    }

    /**
     * Being static, this single stub is both registered with the bridge and called directly by
     * local handlers; replies are dropped while no listener is set.
     */
    public static final IBridgeCallback.Stub mBridgeCallback = new IBridgeCallback.Stub() {
        @Override
        public void onCallback(BridgeCallbackModel result) throws RemoteException {
            Log.d(TAG, "onReceiveData: " + result.getMethodName() + " Data:" + result.getData());
            if (getInstance().mMessageListener != null) {
                getInstance().mMessageListener.onMessage(result);
            }
        }
    };
}
