/*
 * Runs a bound Android service that lets a remote client call into Flutter by method name and get
 * results back through a callback. A client binds, receives mBinder and must call registerCallback
 * first; that builds an Impl holding weak references to the client's IBridgeCallback and to
 * FlutterBridgePlugin.flutterApi. call() then uses reflection to find the Impl method whose name
 * matches the request. Each Impl method reads its arguments from the JSON params and posts the
 * Pigeon call to the main looper. Where Flutter replies, the method wraps the result in a
 * BridgeCallbackModel tagged with the method name and the caller's extra. While the service lives,
 * EventBus events for currency, payment and game timeout also go to the same callback on the main
 * thread.
 */
package com.evlenix.withu.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.evlenix.withu.FlutterBridgePlugin;
import com.evlenix.withu.IBridgeCallback;
import com.evlenix.withu.IUnityBridgeInterface;
import com.evlenix.withu.model.BridgeCallbackModel;
import com.evlenix.withu.model.BridgeRequestModel;

import app.bridge.PigeonBridge;

import event.CurrencyEvent;
import event.GamePayEvent;
import event.GameTimeOutEvent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The service's only working state is mImpl: the binder replaces it on each registration, and the
 * three event handlers read it.
 */
public class UnityBridgeService extends Service {

    private static final String TAG    = "UnityBridgeService";

    // 接收客户端传过来的对象
    private final IUnityBridgeInterface.Stub mBinder = new IUnityBridgeInterface.Stub() {

        // Set on register and cleared on unregister; replies and events reach the client through
        // Impl's weak reference, not through this field.
        private IBridgeCallback mIBridgeCallback;

        // Dispatch is by name only: getMethod finds public methods, so a name such as "getToken"
        // maps to Impl.getToken(String, JSONObject, String), and every Impl entry point must keep
        // exactly that signature. The method name itself becomes the first argument and so serves
        // as the callback name of the reply. Several failures are logged and swallowed here: an
        // unknown name, a null mImpl before registerCallback, or an exception thrown inside the
        // target, which arrives wrapped in InvocationTargetException. The empty string is always
        // returned; real results come later through the callback.
        @Override
        public String call(BridgeRequestModel requestModel) {
            try {
                // 通过反射调用Impl中与方法名同名的方法
                Class clz = mImpl.getClass();
                Method declaredMethod = clz.getMethod(requestModel.getMethodName(), String.class, JSONObject.class, String.class);
                // Impl is a private nested class; setAccessible turns off the language access
                // check for this Method, so invoke is not refused on that ground.
                declaredMethod.setAccessible(true);
                declaredMethod.invoke(mImpl, new Object[]{requestModel.getMethodName(), requestModel.getParams(), requestModel.getExtra()});
            } catch (Throwable e) {
                Log.e(TAG, "", e);
            }
            return "";
        }

        // Each registration replaces mImpl with a fresh Impl, so only the latest client gets
        // replies and events. FlutterBridgePlugin.flutterApi is read at this moment, so if it is
        // null now, every Impl method returns early until a later registration.
        @Override
        public void registerCallback(IBridgeCallback callback) throws RemoteException {
            mIBridgeCallback = callback;
            mImpl = new Impl(callback, FlutterBridgePlugin.flutterApi);
        }

        // The argument is not compared with the registered callback; any call clears the weak
        // reference. After that, events and success replies are dropped by their null checks, but
        // mImpl stays, so requests still reach Flutter.
        @Override
        public void unRegisterCallback(IBridgeCallback callback) throws RemoteException {
            mIBridgeCallback = null;
            if (mImpl != null) mImpl.mIBridgeCallbackRef.clear();
        }
    };

    /**
     * Null until the first registerCallback; it is written through binder calls and read by the
     * main-thread event handlers.
     */
    private Impl mImpl;
    @Override
    public IBinder onBind(Intent intent) {
        // 返回自定义的Binder对象
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering here and unregistering in onDestroy limits event delivery to the service's
        // lifetime.
        EventBus.getDefault().register(this);
    }

    /**
     * ThreadMode.MAIN makes EventBus deliver this on the main thread. Events that arrive before
     * registration or after unregister are dropped silently. The payload {"type","num"} goes out
     * under the fixed name "currencyChange" with a null extra. A RemoteException from a dead
     * client is only printed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCurrencyChange(CurrencyEvent event)  {
        if (mImpl==null || mImpl.mIBridgeCallbackRef.get()==null) return ;
        try {
            JSONObject object = new JSONObject();
            object.put("type",event.getType());
            object.put("num",event.getNum());
            BridgeCallbackModel cmd = new BridgeCallbackModel("currencyChange",
                    object.toString(), null);
            mImpl.mIBridgeCallbackRef.get().onCallback(cmd);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, EventBus would keep a reference to the destroyed service and keep calling
        // its handlers.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Flattens event.getResult() into code, message, orderId and channel under "gamePayResult". A
     * null result throws NullPointerException before onCallback, the catch prints it, and nothing
     * is sent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGamePayResult(GamePayEvent event) {
        if (mImpl==null || mImpl.mIBridgeCallbackRef.get()==null) return ;
        try {
            JSONObject object = new JSONObject();
            object.put("code",event.getResult().getCode());
            object.put("message",event.getResult().getMessage());
            object.put("orderId",event.getResult().getOrderId());
            object.put("channel",event.getResult().getChannel());
            BridgeCallbackModel cmd = new BridgeCallbackModel("gamePayResult",
                    object.toString(), null);
            mImpl.mIBridgeCallbackRef.get().onCallback(cmd);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends {"type","canContinue"} under "gameTimeOut", with the same drop-if-unregistered rule as
     * the other handlers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameTimeOutEvent(GameTimeOutEvent event) {
        if (mImpl==null || mImpl.mIBridgeCallbackRef.get()==null) return ;
        try {
            JSONObject object = new JSONObject();
            object.put("type",event.getType());
            object.put("canContinue",event.getCanContinue());
            BridgeCallbackModel cmd = new BridgeCallbackModel("gameTimeOut",
                    object.toString(), null);
            mImpl.mIBridgeCallbackRef.get().onCallback(cmd);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Holds only weak references, so the service does not keep the client callback or the Flutter
     * API object alive; every method checks them for null before use. Each Pigeon call is posted
     * to a main-looper Handler, so the binder call returns at once and Flutter is reached on the
     * main thread.
     */
    private static class Impl {

        private final WeakReference<IBridgeCallback> mIBridgeCallbackRef;
        private final WeakReference<PigeonBridge.NativeCallFlutterApi> mApiRef;

        Impl(IBridgeCallback callback, PigeonBridge.NativeCallFlutterApi api) {
            mIBridgeCallbackRef = new WeakReference<>(callback);
            mApiRef = new WeakReference<>(api);
        }

        /**
         * Field initializers run before the constructor body, so this Handler exists even though
         * it is declared after the constructor.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        /**
         * 取出用户token
         * @param text  回调名
         * @param request  Request object
         * @param extra  用于自定义额外参数，比如说用于回调区分是哪个对象
         */
        public void getToken(String text, JSONObject request, String extra){
            // The reply is built first so it can capture text and extra. On success it sends
            // {"token","userId"} under the callback name text, and the caller's extra comes back
            // unchanged so the client can match the reply to its request. Errors are only logged,
            // so a failed call never produces a callback.
            PigeonBridge.Reply<PigeonBridge.TokenResult> replyResult = new PigeonBridge.Reply<PigeonBridge.TokenResult>(){
                @Override
                public void error(Throwable error) {
                    Log.e(TAG, "", error);
                }
                @Override
                public void success(PigeonBridge.TokenResult result) {
                    if (mIBridgeCallbackRef.get()==null) return ;
                    try {
                        JSONObject object = new JSONObject();
                        object.put("token",result.getToken());
                        object.put("userId",result.getUserId());
                        mIBridgeCallbackRef.get().onCallback(new BridgeCallbackModel(text, object.toString(), extra));
                    } catch (Throwable e) {
                        Log.e(TAG, "", e);
                    }
                }
            };

            // Returns with no callback when the API was null at registration or has since been
            // collected.
            if (mApiRef.get()==null) return ;
            String attach = "";
            // A null request is allowed here and sends an empty attach; optString also gives an
            // empty string when the key is absent.
            if (request!=null){
                attach = request.optString("attach");
            }
            // Copied into an effectively final local so the anonymous Runnable can capture it.
            String finalAttach = attach;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mApiRef.get().getToken(finalAttach,replyResult);
                }
            });

        }

        /**
         * 退出游戏
         * @param text  回调名
         * @param request  Request object
         * @param extra  用于自定义额外参数，比如说用于回调区分是哪个对象
         */
        public void exitGame(String text, JSONObject request, String extra){
            // Fire-and-forget: success does nothing, so the client gets no callback whatever the
            // outcome.
            PigeonBridge.Reply<Void> replyResult = new PigeonBridge.Reply<Void>(){
                @Override
                public void error(Throwable error) {
                    Log.e(TAG, "", error);
                }
                @Override
                public void success(Void result) {

                }
            };

            if (mApiRef.get()==null) return ;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mApiRef.get().exitGame(replyResult);
                }
            });
        }

        /**
         * 判断有无该权限
         * @param text  回调名
         * @param request  Request object
         * @param extra  用于自定义额外参数，比如说用于回调区分是哪个对象
         */
        public void hasUserAuthorizedPermission(String text, JSONObject request, String extra){
            // On success, echoes Flutter's permission and code as {"permission","code"} under the
            // callback name text.
            PigeonBridge.Reply<PigeonBridge.PermissionStatus> replyResult = new PigeonBridge.Reply<PigeonBridge.PermissionStatus>(){
                @Override
                public void error(Throwable error) {
                    Log.e(TAG, "", error);
                }
                @Override
                public void success(PigeonBridge.PermissionStatus result) {
                    if (mIBridgeCallbackRef.get()==null) return ;
                    try {
                        JSONObject object = new JSONObject();
                        object.put("permission",result.getPermission());
                        object.put("code",result.getCode());
                        mIBridgeCallbackRef.get().onCallback(new BridgeCallbackModel(text, object.toString(), extra));
                    } catch (Throwable e) {
                        Log.e(TAG, "", e);
                    }
                }
            };

            if (mApiRef.get()==null) return ;
            // request is used without a null check, so a null request throws here; call() catches
            // and logs it, and nothing is posted.
            String permission = request.optString("permission");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mApiRef.get().hasUserAuthorizedPermission(permission,replyResult);
                }
            });

        }

        /**
         * 获取用户客户端信息
         * @param text  回调名
         * @param request  Request object
         * @param extra  用于自定义额外参数，比如说用于回调区分是哪个对象
         */
        public void getClientInfo(String text, JSONObject request, String extra){
            // The result string is forwarded as is, not wrapped in JSON, so its format is whatever
            // Flutter returns.
            PigeonBridge.Reply<String> replyResult = new PigeonBridge.Reply<String>(){
                @Override
                public void error(Throwable error) {
                    Log.e(TAG, "", error);
                }
                @Override
                public void success(String result) {
                    if (mIBridgeCallbackRef.get()==null) return ;
                    try{
                        mIBridgeCallbackRef.get().onCallback(new BridgeCallbackModel(text, result, extra));
                    }catch (Throwable error){
                        Log.e(TAG, "", error);
                    }
                }
            };

            if (mApiRef.get()==null) return ;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mApiRef.get().getClientInfo(replyResult);
                }
            });
        }

        /**
         * 游戏内支付
         * @param text  回调名
         * @param request  Request object
         * @param extra  用于自定义额外参数，比如说用于回调区分是哪个对象
         */
        public void payInGame(String text, JSONObject request, String extra){
            // Success sends nothing back here; in this class the only payment result that reaches
            // the client is onGamePayResult.
            PigeonBridge.Reply<Void> replyResult = new PigeonBridge.Reply<Void>(){
                @Override
                public void error(Throwable error) {
                    Log.e(TAG, "", error);
                }
                @Override
                public void success(Void result) {

                }
            };

            if (mApiRef.get()==null) return ;
            // optInt gives 0 for a missing or non-numeric channel, and the value is widened to
            // long for the builder. orderId is read from the key "odrderId" exactly as spelled,
            // and channelProductId goes into the request's extra field.
            int channel = request.optInt("channel");
            String orderInfo = request.optString("orderInfo");
            String orderId = request.optString("odrderId");
            String channelProductId = request.optString("channelProductId");
            // The request is built once, before posting, so the Runnable only hands over a
            // finished object.
            PigeonBridge.GamePayRequest  gamePaRequest = new PigeonBridge.GamePayRequest.GamePayRequestBuilder()
                    .channel((long) channel)
                    .extra(channelProductId)
                    .orderId(orderId)
                    .orderInfo(orderInfo)
                    .build();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mApiRef.get().gamePayRequest(gamePaRequest,replyResult);
                }
            });
        }

        /**
         * 根据userId判断是否是关注
         * @param text  回调名
         * @param request  Request object
         * @param extra  用于自定义额外参数，比如说用于回调区分是哪个对象
         */
        public void isFollow(String text, JSONObject request, String extra){
            // Map entries become an array of {"userId","follow"} objects under "result". For
            // example, {42=true, 7=false} gives
            // {"result":[{"userId":42,"follow":true},{"userId":7,"follow":false}]}, in the map's
            // iteration order.
            PigeonBridge.Reply<Map<Long, Boolean>> replyResult = new PigeonBridge.Reply<Map<Long, Boolean>>(){
                @Override
                public void error(Throwable error) {
                    Log.e(TAG, "", error);
                }
                @Override
                public void success(Map<Long, Boolean> result) {
                    if (mIBridgeCallbackRef.get()==null) return ;
                    try {
                        JSONObject resultObj = new JSONObject();
                        JSONArray array = new JSONArray();
                        // The array is put before it is filled; JSONObject keeps the same
                        // JSONArray instance, so entries added in the loop still appear in
                        // toString.
                        resultObj.put("result",array);

                        for (Map.Entry<Long, Boolean> entry : result.entrySet()) {
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("userId",entry.getKey());
                            jsonObj.put("follow",entry.getValue());
                            array.put(jsonObj);

                        }
                        mIBridgeCallbackRef.get().onCallback(new BridgeCallbackModel(text, resultObj.toString(), extra));
                    } catch (Throwable e) {
                        Log.e(TAG, "", e);
                    }
                }
            };

            if (mApiRef.get()==null) return ;
            // A missing userIds value, or one that is not an array, ends the call with a log line
            // and no callback.
            JSONArray userIds = request.optJSONArray("userIds");
            if (userIds==null){
                Log.e(TAG, "isFollow Func userIds is null");
                return ;
            }
            ArrayList<Long> userIdList = new ArrayList<>();
            // optLong coerces numeric strings and turns anything else into 0, so ["5","x"] becomes
            // [5, 0].
            for (int i = 0;i<userIds.length();i++) {
                userIdList.add(userIds.optLong(i));
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mApiRef.get().isFollow(userIdList,replyResult);
                }
            });
        }

        /**
         * 游戏内页面打开开启的时间记录。
         * @param text  回调名
         * @param request  Request object
         * @param extra  用于自定义额外参数，比如说用于回调区分是哪个对象
         */
        public void onGameViewOpen(String text, JSONObject request, String extra){
            // Fire-and-forget notice with no arguments; the client gets no callback.
            PigeonBridge.Reply<Void> replyResult = new PigeonBridge.Reply<Void>(){
                @Override
                public void error(Throwable error) {
                    Log.e(TAG, "", error);
                }
                @Override
                public void success(Void result) {

                }
            };

            if (mApiRef.get()==null) return ;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mApiRef.get().notifyGameViewOpen(replyResult);
                }
            });
        }

        /**
         * 游戏内页面关闭的时间记录
         * @param text  回调名
         * @param request  Request object
         * @param extra  用于自定义额外参数，比如说用于回调区分是哪个对象
         */
        public void onGameViewClose(String text, JSONObject request, String extra){
            PigeonBridge.Reply<Void> replyResult = new PigeonBridge.Reply<Void>(){
                @Override
                public void error(Throwable error) {
                    Log.e(TAG, "", error);
                }
                @Override
                public void success(Void result) {

                }
            };

            if (mApiRef.get()==null) return ;
            // A missing or non-numeric duration becomes 0.
            long duration = request.optLong("duration",0l);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mApiRef.get().notifyGameViewClose(duration,replyResult);
                }
            });
        }

        /**
         * 游戏内打开设置权限界面
         * @param text  回调名
         * @param request  Request object
         * @param extra  用于自定义额外参数，比如说用于回调区分是哪个对象
         */
        public void openSetting(String text, JSONObject request, String extra){
            // Takes nothing from request and sends no callback.
            PigeonBridge.Reply<Void> replyResult = new PigeonBridge.Reply<Void>(){
                @Override
                public void error(Throwable error) {
                    Log.e(TAG, "", error);
                }
                @Override
                public void success(Void result) {

                }
            };

            if (mApiRef.get()==null) return ;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mApiRef.get().requestOpenSetting(replyResult);
                }
            });
        }

        /**
         * 上报错误
         * @param text  回调名
         * @param request  Request object
         * @param extra  用于自定义额外参数，比如说用于回调区分是哪个对象
         */
        public void reportError(String text, JSONObject request, String extra){
            PigeonBridge.Reply<Void> replyResult = new PigeonBridge.Reply<Void>(){
                @Override
                public void error(Throwable error) {
                    Log.e(TAG, "", error);
                }
                @Override
                public void success(Void result) {

                }
            };

            if (mApiRef.get()==null) return ;
            // A missing "error" key sends an empty string rather than skipping the call.
            String error = request.optString("error");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mApiRef.get().reportError(error,replyResult);
                }
            });
        }

        /**
         * 进行游戏事件统计
         * @param text  回调名
         * @param request  Request object
         * @param extra  用于自定义额外参数，比如说用于回调区分是哪个对象
         */
        public void trackGameEvent(String text, JSONObject request, String extra){
            PigeonBridge.Reply<Void> replyResult = new PigeonBridge.Reply<Void>(){
                @Override
                public void error(Throwable error) {
                    Log.e(TAG, "", error);
                }
                @Override
                public void success(Void result) {

                }
            };

            if (mApiRef.get()==null) return ;
            // Both fields default to empty strings when absent; there is no reply to the client.
            String eventName = request.optString("eventName");
            String eventValue = request.optString("eventValue");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mApiRef.get().trackGameEvent(eventName,eventValue,replyResult);
                }
            });
        }

        /**
         * 关注或取消关注用户
         * @param text  回调名
         * @param request  Request object
         * @param extra  用于自定义额外参数，比如说用于回调区分是哪个对象
         */
        public void follow(String text, JSONObject request, String extra){
            // On success, sends {"errorCode","userId","follow"} under the callback name text.
            PigeonBridge.Reply<PigeonBridge.FollowResult> replyResult = new PigeonBridge.Reply<PigeonBridge.FollowResult>(){
                @Override
                public void error(Throwable error) {
                    Log.e(TAG, "", error);
                }
                @Override
                public void success(PigeonBridge.FollowResult result) {
                    if (mIBridgeCallbackRef.get()==null) return ;
                    try {
                        JSONObject object = new JSONObject();
                        object.put("errorCode",result.getErrorCode());
                        object.put("userId",result.getUserId());
                        object.put("follow",result.getFollow());
                        mIBridgeCallbackRef.get().onCallback(new BridgeCallbackModel(text, object.toString(), extra));
                    } catch (Throwable e) {
                        Log.e(TAG, "", e);
                    }
                }
            };

            if (mApiRef.get()==null) return ;
            // The builder is filled now, but build() runs later inside the posted Runnable. A
            // missing userId becomes 0 and a missing follow becomes false.
            PigeonBridge.FollowRequest.FollowRequestBuilder builder = new PigeonBridge.FollowRequest.FollowRequestBuilder();
            builder.setUserId(request.optLong("userId"));
            builder.setIsFollow(request.optBoolean("follow"));
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mApiRef.get().follow(builder.build(),replyResult);
                }
            });
        }

        /**
         * 防沉迷密码
         * @param text  回调名
         * @param request  Request object
         * @param extra  用于自定义额外参数，比如说用于回调区分是哪个对象
         */
        public void verifyTeenPwd(String text, JSONObject request, String extra){
            // On success, sends {"result","code"} from the password check under the callback name
            // text.
            PigeonBridge.Reply<PigeonBridge.TeenPwdResult> replyResult = new PigeonBridge.Reply<PigeonBridge.TeenPwdResult>(){
                @Override
                public void error(Throwable error) {
                    Log.e(TAG, "", error);
                }
                @Override
                public void success(PigeonBridge.TeenPwdResult result) {
                    if (mIBridgeCallbackRef.get()==null) return ;
                    try {
                        JSONObject object = new JSONObject();
                        object.put("result",result.getResult());
                        object.put("code",result.getCode());
                        mIBridgeCallbackRef.get().onCallback(new BridgeCallbackModel(text, object.toString(), extra));
                    } catch (Throwable e) {
                        Log.e(TAG, "", e);
                    }
                }
            };

            if (mApiRef.get()==null) return ;
            // The password is read as a string and passed straight to Flutter; an absent key sends
            // an empty string.
            String pwd = request.optString("pwd");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mApiRef.get().verifyTeenPwd(pwd,replyResult);
                }
            });
        }

        /**
         * 保存图片
         * @param text  回调名
         * @param request  Request object
         * @param extra  用于自定义额外参数，比如说用于回调区分是哪个对象
         */
        public void saveImage(String text, JSONObject request, String extra){
            // The Boolean is wrapped as {"result":...}. A null Boolean makes JSONObject.put remove
            // the key, so the client receives {}.
            PigeonBridge.Reply<Boolean> replyResult = new PigeonBridge.Reply<Boolean>(){
                @Override
                public void error(Throwable error) {
                    Log.e(TAG, "", error);
                }
                @Override
                public void success(Boolean result) {
                    if (mIBridgeCallbackRef.get()==null) return ;
                    try {
                        JSONObject object = new JSONObject();
                        object.put("result",result);
                        mIBridgeCallbackRef.get().onCallback(new BridgeCallbackModel(text, object.toString(), extra));
                    } catch (Throwable e) {
                        Log.e(TAG, "", e);
                    }
                }
            };

            if (mApiRef.get()==null) return ;
            // Missing path or title keys become empty strings; both go to Flutter unchanged.
            String path = request.optString("path");
            String title = request.optString("title");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mApiRef.get().saveImage(path,title,replyResult);
                }
            });
        }


    }

}
