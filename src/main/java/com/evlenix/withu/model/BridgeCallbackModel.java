/*
 * Parcelable holder for a method name, a data string and an extra string. GamesActivity uses it to
 * send permission results back through the bridge callback.
 */
package com.evlenix.withu.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BridgeCallbackModel implements Parcelable {

    String extra;
    String methodName;
    String data;


    /**
     * Reads in the order writeToParcel writes: extra, methodName, data. Changing one order without
     * the other swaps fields across the process boundary.
     */
    protected BridgeCallbackModel(Parcel in) {
        extra = in.readString();
        methodName = in.readString();
        data = in.readString();
    }

    /**
     * The argument order (method, data, extra) differs from the parcel order.
     */
    public BridgeCallbackModel(String method, String data, String extra) {
        this.extra = extra;
        this.methodName = method;
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(extra);
        dest.writeString(methodName);
        dest.writeString(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BridgeCallbackModel> CREATOR = new Creator<BridgeCallbackModel>() {
        @Override
        public BridgeCallbackModel createFromParcel(Parcel in) {
            return new BridgeCallbackModel(in);
        }

        @Override
        public BridgeCallbackModel[] newArray(int size) {
            return new BridgeCallbackModel[size];
        }
    };


    public String getData() {
        return data;
    }

    public String getExtra() {
        return extra;
    }


    public String getMethodName() {
        return methodName;
    }

    /**
     * GamesActivity replaces the initially empty data here with a JSON permission result before
     * dispatching the model.
     */
    public void setData(String data) {
        this.data = data;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
