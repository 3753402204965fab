/*
 * Reads a JSON asset off the main thread and hands its build details to a bridge reply callback.
 * The constructor stores the asset name plus weak references to the context and callback.
 * doInBackground reads the whole asset through readAsset and copies four JSON fields into a fresh
 * UnityBuildInfo. onPostExecute then delivers that object on the UI thread if the callback is
 * still reachable. A collected context, a read error or bad JSON still yields an empty, non-null
 * info object.
 */
package app.helpers;

import android.content.Context;
import android.os.AsyncTask;

import app.bridge.PigeonBridge;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取Asset中版本信息（编译时间、分支等）
 */

public class AssetVersionLoader extends AsyncTask<String, Void, PigeonBridge.UnityBuildInfo> {
    /**
     * Weak, so a running task does not keep the context alive; readAsset returns null once it has
     * been collected.
     */
    private WeakReference<Context> contextRef;
    /**
     * Weak reference; if the callback is collected before the task ends, the result is dropped
     * without notice.
     */
    private WeakReference<PigeonBridge.Reply<PigeonBridge.UnityBuildInfo>> callbackRef;
    private String assetName;

    public AssetVersionLoader(Context context, String assetName, PigeonBridge.Reply<PigeonBridge.UnityBuildInfo> callback) {
        this.assetName = assetName;
        this.contextRef = new WeakReference<>(context);
        this.callbackRef = new WeakReference<>(callback);
    }

    private String readAsset(String fileName) {
        try {
            if (contextRef.get() == null) return null;
            InputStream inputStream = contextRef.get().getAssets().open(fileName);
            // The buffer is sized from available() and filled by one read call, and those bytes
            // are decoded as UTF-8.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析获取版本相关信息
     */
    @Override
    protected PigeonBridge.UnityBuildInfo doInBackground(String... assetName) {
        PigeonBridge.UnityBuildInfo unityBuildInfo = new PigeonBridge.UnityBuildInfo();
        // Uses the name given to the constructor; the arguments passed to execute are not read.
        String buildInfo = readAsset(this.assetName);
        if (buildInfo != null) {
            try {
                JSONObject jsonObject = new JSONObject(buildInfo);
                unityBuildInfo.setBuildName(jsonObject.optString("BuildBranchName"));
                // Missing keys leave defaults: optString returns an empty string and optLong
                // returns 0.
                unityBuildInfo.setBuildCode(jsonObject.optLong("BuildTime"));
                unityBuildInfo.setBuildDate(jsonObject.optString("BuildLastCommit"));
                unityBuildInfo.setBuildChannel(jsonObject.optString("BuildTagName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return unityBuildInfo;
    }

    @Override
    protected void onPostExecute(PigeonBridge.UnityBuildInfo buildInfo) {
        // Runs on the UI thread; the null check covers a callback that was collected meanwhile.
        if (callbackRef.get() != null) {
            callbackRef.get().success(buildInfo);
        }
    }
}
