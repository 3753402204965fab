package com.evlenix.withu;

import com.evlenix.withu.IBridgeCallback;
import com.evlenix.withu.model.BridgeRequestModel;

interface IUnityBridgeInterface {
    String call(in BridgeRequestModel request);
    void registerCallback(IBridgeCallback callback);
    void unRegisterCallback(IBridgeCallback callback);
}
