/*
 * Hosts the game screen. On create it covers the surface view found by the unitySurfaceView
 * identifier with a GameLoadingView, shrinking that surface to one pixel in portrait, and binds a
 * bridge service whose binder is wrapped as IUnityBridgeInterface and handed to UnityBridgeProxy.
 * Resume and pause report onGameViewOpen and onGameViewClose over that interface, and resume polls
 * every 200 ms until the service connects. Loading ends through handleLaunchResult or
 * scheduleLoadingHide, which post ActivityHandler messages that first restore the surface to full
 * size and then remove the overlay. Permission requests are kept by request code and answered
 * through UnityBridgeProxy.mBridgeCallback.
 */
package com.evlenix.withu.games;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evlenix.withu.IUnityBridgeInterface;
import com.evlenix.withu.UnityBridgeProxy;
import com.evlenix.withu.games.view.GameLoadingView;
import com.evlenix.withu.model.BridgeCallbackModel;
import com.evlenix.withu.model.BridgeRequestModel;

import app.helpers.DialogHelper;
import base.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 游戏Activity类，用于处理与Unity游戏的交互
 * 继承自BaseActivity，实现游戏加载、生命周期管理、与Unity的通信等功能
 */
public class GamesActivity extends BaseActivity {
    /**
     * Message 1 retries the open notification, message 3 restores the surface and queues 2, and
     * message 2 removes the overlay; the handler is created in onCreate and emptied in onDestroy.
     */
    private ActivityHandler handler; // 活动内部的消息处理器
    private IUnityBridgeInterface bridgeInterface; // Unity桥接接口的代理对象
    /**
     * Set only by the connection callbacks and onDestroy; onResume reads it to choose between
     * notifying at once and polling with message 1.
     */
    private boolean serviceBound = false; // 桥接服务连接状态标志
    private boolean bindRequested = false; // bindService was called, so onDestroy must unbind
    private View unityView; // Unity游戏视图
    private GameLoadingView loadingView; // 游戏加载视图
    /**
     * Set in onResume and subtracted in onPause, so it stays 0 until the first resume.
     */
    private long resumeTime = 0; // 活动恢复时的时间戳
    /**
     * Computed once in onCreate from the inherited isPortrait and hasLoaded. handleLaunchResult
     * acts only when it is true and scheduleLoadingHide only when it is false, so only one of them
     * can end loading.
     */
    private boolean needLoading = false; // 标识是否需要显示加载界面的标志
    /**
     * Passed to the launch-failure dialog so that its button closes the game screen.
     */
    private final View.OnClickListener closeListener = new View.OnClickListener() { // 点击事件处理器
        @Override
        public void onClick(View v) { finish(); } // 点击时结束活动
    };
    /**
     * Keys are request codes as strings, "1" for the microphone and "2" for saving photos. A later
     * request with the same code overwrites the stored model.
     */
    private final HashMap<String, BridgeCallbackModel> pendingCallbacks = new HashMap<>(); // 按请求码保存的权限回调

    /**
     * 绑定桥接服务
     * 通过组件名绑定UnityBridgeService
     */
    private void bindBridgeService() {
        // An explicit component in this app's own package, so the binding resolves by class name
        // and not through intent filters.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getPackageName(), "com.evlenix.withu.service.UnityBridgeService"));
        // The connection result arrives later on bridgeConnection on the main thread, so
        // bridgeInterface is still null when onCreate returns.
        bindService(intent, bridgeConnection, BIND_AUTO_CREATE); // 绑定服务
        // Recorded right after the call so that onDestroy unbinds even if onServiceConnected never
        // ran.
        bindRequested = true;
    }

    /**
     * 初始化加载视图并添加到根布局
     * 在竖屏模式下隐藏游戏视图，直到游戏加载完成后再显示
     */
    @SuppressLint("DiscouragedApi")
    private void setupLoadingView() {
        // The id is resolved by name through getIdentifier. If no view has it, unityView is null
        // and the portrait branch or message 3 throws.
        unityView = findViewById(getResources().getIdentifier("unitySurfaceView", "id", this.getPackageName()));
        if (isPortrait) { // 竖屏模式下隐藏Unity视图
            // Mutates the existing params before the view is first laid out, so the surface is
            // measured at 1x1 until message 3 replaces them with MATCH_PARENT.
            unityView.getLayoutParams().width = 1;
            unityView.getLayoutParams().height = 1;
        }

        // lightTheme is inherited and selects the background, the back button and the animation
        // asset inside GameLoadingView.
        loadingView = new GameLoadingView(this, lightTheme); // 创建加载视图
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // Added after the existing children, so it draws above them and covers the root until
        // message 2 removes it.
        rootLayout.addView(loadingView, p); // 添加加载视图到根布局
    }

    /**
     * 请求麦克风权限
     * @param method 方法名，用于回调
     * @param extra 额外参数，用于回调
     */
    private void requestMicPermission(String method, String extra) {
        // Data starts empty and is filled with the JSON result in onRequestPermissionsResult;
        // method and extra are carried unchanged into the callback.
        BridgeCallbackModel m = new BridgeCallbackModel(method, "", extra);
        pendingCallbacks.put("1", m); // 将回调对象存入映射
        // Request code 1 must match the map key above and the branch in
        // onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
    }

    /**
     * 请求保存照片权限
     * @param method 方法名，用于回调
     * @param extra 额外参数，用于回调
     */
    private void requestSavePhotoPermission(String method, String extra) {
        BridgeCallbackModel m = new BridgeCallbackModel(method, "", extra);
        pendingCallbacks.put("2", m); // 将回调对象存入映射
        // S_V2 is API level 32, so API 33 and above take the media-permission branch; both
        // branches use request code 2.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            // Android 12.1及以下版本使用存储权限
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        } else {
            // Android 13+使用媒体权限
            requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 2);
        }
    }

    /**
     * 通知游戏视图已打开
     * 通过桥接服务向Unity发送onGameViewOpen事件
     */
    private void notifyGameViewOpen() {
        // Covers callers that run before onServiceConnected or after onServiceDisconnected; unlike
        // message 1, no retry is scheduled here.
        if (bridgeInterface == null) return; // 桥接服务未连接时直接返回

        try {
            // 创建桥接请求模型，包含方法名
            BridgeRequestModel model = new BridgeRequestModel("onGameViewOpen", null, null);
            // Any failure of this remote call, including a dead binder, is printed and ignored, so
            // resume continues.
            bridgeInterface.call(model); // 调用桥接服务方法
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 桥接服务连接监听器
     * 处理服务绑定和解绑事件，管理桥接代理对象
     */
    private final ServiceConnection bridgeConnection = new ServiceConnection() {
        // asInterface returns either the local object or a proxy, depending on whether the service
        // runs in this process.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 获取桥接服务接口实例
            bridgeInterface = IUnityBridgeInterface.Stub.asInterface(service);
            // 初始化桥接代理
            UnityBridgeProxy.getInstance().init(GamesActivity.this, bridgeInterface);
            // Set last, so onResume sees serviceBound only after bridgeInterface and the proxy are
            // ready.
            serviceBound = true; // 标记已绑定服务
        }

        // Called when the connection to the service is lost, not on unbindService; after this,
        // onResume falls back to polling with message 1.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            bridgeInterface = null; // 清除桥接接口引用
            // 销毁桥接代理
            UnityBridgeProxy.getInstance().destory();
            serviceBound = false; // 标记未绑定服务
        }
    };

    /**
     * 获取启动数据
     * 竖屏时向启动数据中加入screenPortrait字段
     */
    public String buildLaunchData () {
        // Example: in portrait, launchData {"level":3} becomes {"level":3,"screenPortrait":true}.
        // The result is stored back, so later calls skip the rewrite.
        try {
            // The contains check is a plain substring test, so any occurrence of the text, even
            // inside another value, skips the rewrite.
            if (isPortrait && !launchData.contains("screenPortrait")) {
                JSONObject json = new JSONObject(launchData);
                json.put("screenPortrait", isPortrait);
                launchData = json.toString();
            }
        } catch (Throwable e) {e.printStackTrace();}
        return launchData;
    }
    // 处理启动结果：0 启动成功，1 存储空间不足，其他为启动异常
    public void handleLaunchResult (int code) {
        // Ignored when no loading overlay was requested; that case ends loading through
        // scheduleLoadingHide instead.
        if (!needLoading) return;
        if (code == 0) {
            // Message 3 restores the surface to full size and then queues removal of the overlay.
            handler.sendEmptyMessage(3);
        } else {
            String msg = "启动异常，请稍候再试";
            if (code == 1) {
                msg = "检测到设备存储空间不足，请清理后再试";
            }
            // The dialog button runs closeListener, which finishes the activity; the overlay and
            // the shrunken surface stay as they are.
            DialogHelper.showDialog(GamesActivity.this, closeListener, msg);
        }
    }
    public void scheduleLoadingHide() { // 逻辑上不需要加载界面时，延迟后再隐藏加载界面
        if (needLoading) return;
        // Example: called at t=0, message 3 runs at about t=300 ms and message 2 removes the
        // overlay at about t=500 ms. The overlay exists here too, because setupLoadingView always
        // creates it.
        handler.sendEmptyMessageDelayed(3, 300);
    }

    /**
     * Activity创建时的初始化方法
     * 设置加载状态，初始化加载视图和消息处理器，绑定桥接服务
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity") // 忽略屏幕方向锁定警告
    protected void onCreate(Bundle bundle) {
        // Runs before the steps below, which depend on the inherited isPortrait, hasLoaded,
        // lightTheme and rootLayout and on the content view hierarchy.
        super.onCreate(bundle);
        // 竖屏且没加载时开启加载界面
        needLoading = isPortrait && !hasLoaded;
        setupLoadingView(); // 初始化加载视图
        // Must exist before onResume or any launch callback posts messages, since all of them
        // dereference it.
        handler = new ActivityHandler(this); // 初始化消息处理器
        bindBridgeService(); // 绑定桥接服务
    }

    /**
     * Activity销毁时的清理方法
     * 解绑桥接服务，清理未处理的消息
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checks bindRequested rather than serviceBound, so a binding still waiting for its
        // service is released too.
        if (bindRequested) {
            // Explicit unbinding does not trigger onServiceDisconnected, so serviceBound is
            // cleared here by hand.
            unbindService(bridgeConnection); // 解绑桥接服务
            serviceBound = false; // 标记为未绑定
        }
        // Drops pending messages 1, 2 and 3, so no delayed retry or view change runs after
        // destruction.
        handler.removeCallbacksAndMessages(null); // 清理所有未处理的消息
    }

    /**
     * Activity暂停时的处理方法
     * 计算游戏会话时长，并通知Unity游戏视图已关闭
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Example: resumed at 1,000 ms and paused at 61,000 ms, this sends a duration of
            // 60000.
            long duration = (System.currentTimeMillis() - resumeTime);
            JSONObject object = new JSONObject();
            object.put("duration", duration);
            BridgeRequestModel model = new BridgeRequestModel("onGameViewClose", object, null);
            // When the bridge is not connected, bridgeInterface is null and this throws; the catch
            // prints it and onPause continues.
            bridgeInterface.call(model);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 权限请求结果回调
     * @param requestCode 权限请求码
     * @param permissions 请求的权限数组
     * @param grantResults 授权结果数组
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // 获取之前请求权限时存储的回调模型
            BridgeCallbackModel callback = pendingCallbacks.get(String.valueOf(requestCode));
            if (callback == null) {
                return; // 如果没有对应的回调模型，则直接返回
            }
            // The payload is {"permission":name,"code":n}: 0 means granted, 1 means denied while a
            // rationale can still be shown or the permission is already held, and 2 means denied
            // with no rationale available.
            JSONObject object = new JSONObject();
            if (requestCode == 1) { // 麦克风权限请求结果处理
                object.put("permission", "MicPermission");
                // An empty grantResults, which Android gives for an interrupted request, goes to
                // the denial branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 授权成功
                    object.put("code", 0);
                } else {
                    // 检查是否应该显示权限请求的解释
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])
                            || ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                        // 普通拒绝
                        object.put("code", 1);
                    } else {
                        // 二次拒绝（用户选择了"不再询问"）
                        object.put("code", 2);
                    }
                }
            } else if (requestCode == 2) { // 保存照片权限请求结果处理
                // Same coding as the microphone branch; permissions[0] is the storage or media
                // permission chosen by SDK level.
                object.put("permission", "SavePhotoPermission");
                if (grantResults.length > 0
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // 授权成功
                    object.put("code", 0);
                } else {
                    // 检查是否应该显示权限请求的解释
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])
                            || ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                        // 普通拒绝
                        object.put("code", 1);
                    } else {
                        // 二次拒绝（用户选择了"不再询问"）
                        object.put("code", 2);
                    }
                }
            }
            // Replaces the empty data set at request time with the serialized result, then hands
            // the same model to the static callback.
            callback.setData(object.toString());
            // 将权限请求结果通过回调模型传递
            UnityBridgeProxy.mBridgeCallback.onCallback(callback);
        } catch (Throwable e) {
            // 捕获异常，确保权限请求结果处理不会导致崩溃
            e.printStackTrace();
        }
    }

    /**
     * Activity恢复时的处理方法
     * 记录恢复时间，通知Unity游戏视图已打开
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis(); // 记录恢复时间戳
        // On the first resume the connection may not have arrived yet; message 1 then polls every
        // 200 ms until bridgeInterface is set.
        if (serviceBound) { // 如果桥接服务已绑定
            notifyGameViewOpen(); // 通知游戏视图已打开
        } else {
            handler.sendEmptyMessageDelayed(1, 200); // 延迟发送消息，等待服务连接
        }
    }

    /**
     * 处理权限请求
     * 根据请求的权限类型调用相应的权限请求方法
     * @param request 包含权限请求信息的桥接请求模型
     */
    public void handlePermissionRequest(BridgeRequestModel request) {
        try {
            // getParams can be null, for example when the request JSON had no params object. The
            // exception is swallowed and nothing is requested, and unknown permission names also
            // fall through silently.
            String permission = request.getParams().optString("permission");
            if ("MicPermission".equals(permission)) {
                requestMicPermission(request.getMethodName(), request.getExtra());
            } else if ("SavePhotoPermission".equals(permission)) {
                requestSavePhotoPermission(request.getMethodName(), request.getExtra());
            }
        } catch (Throwable e) {}
    }

    /**
     * 活动内部消息处理器
     * 使用弱引用持有外部Activity的引用，避免内存泄漏
     */
    private static class ActivityHandler extends Handler {
        /**
         * A weak reference, so delayed messages still in the queue do not keep a destroyed
         * activity reachable.
         */
        private final WeakReference<GamesActivity> activityRef;

        private ActivityHandler(GamesActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * 处理接收到的消息
         * @param msg 消息对象
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() == null) return; // Activity已被回收，直接返回

            switch (msg.what) {
                case 1: // onGameViewOpen
                    // Reposts itself every 200 ms, with no attempt limit, until the service
                    // connects or onDestroy clears the queue.
                    if (activityRef.get().bridgeInterface == null) activityRef.get().handler.sendEmptyMessageDelayed(1, 200); // 桥接服务未连接时延迟重试
                    else activityRef.get().notifyGameViewOpen(); // 通知游戏视图已打开
                    break;
                case 2: // 移除加载界面
                    activityRef.get().rootLayout.removeView(activityRef.get().loadingView); // 从根布局移除加载视图
                    activityRef.get().loadingView = null; // 清除加载视图引用
                    break;
                // Runs for both loading paths and sets full-size params even when the surface was
                // never shrunk.
                case 3: // finish loading
                    // 开启Unity界面显示
                    activityRef.get().unityView.setLayoutParams(new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    ));
                    // If message 2 already ran, loadingView is null and no second removal is
                    // queued.
                    if (activityRef.get().loadingView == null) return;
                    // 延迟移除加载界面
                    activityRef.get().handler.sendEmptyMessageDelayed(2, 200);
                    break;
            }
        }
    }
}
