/*
 * Request sent over the bridge, holding a method name, optional JSON params and an extra string.
 * It can be built directly, parsed from JSON text with methodName, params and extra keys, or read
 * from a Parcel, where params travel in string form.
 */
package com.evlenix.withu.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class BridgeRequestModel implements Parcelable {

    String extra;
    String methodName;
    JSONObject params;


    /**
     * The order is methodName, extra, params, unlike BridgeCallbackModel; it must match
     * writeToParcel.
     */
    protected BridgeRequestModel(Parcel in) {
        methodName = in.readString();
        extra = in.readString();
        String data = in.readString();
        // A null or empty string leaves params null; malformed JSON is printed and also leaves
        // params null.
        if (data != null && !data.isEmpty()) {
            try {
                params = new JSONObject(data);
            } catch (Throwable e) {e.printStackTrace();}
        }
    }

    public BridgeRequestModel(String method, JSONObject data, String extra) {
        this.extra = extra;
        this.methodName = method;
        this.params = data;
    }

    /**
     * Example: {"methodName":"m"} gives methodName "m", params null and extra "", because
     * optString defaults to an empty string. Unparseable text leaves all three fields null.
     */
    public BridgeRequestModel(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            methodName = obj.optString("methodName");
            params = obj.optJSONObject("params");
            extra = obj.optString("extra");
        } catch (Throwable e) {e.printStackTrace();}
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(methodName);
        dest.writeString(extra);
        // Null params are written as a null string, which the Parcel constructor turns back into
        // null params.
        dest.writeString(params != null ? params.toString() : null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BridgeRequestModel> CREATOR = new Creator<BridgeRequestModel>() {
        @Override
        public BridgeRequestModel createFromParcel(Parcel in) {
            return new BridgeRequestModel(in);
        }

        @Override
        public BridgeRequestModel[] newArray(int size) {
            return new BridgeRequestModel[size];
        }
    };

    public String getExtra() {
        return extra;
    }

    public JSONObject getParams() {
        return params;
    }

    public String getMethodName() {
        return methodName;
    }

}
