package com.evlenix.withu;

import com.evlenix.withu.model.BridgeCallbackModel;

interface IBridgeCallback {
    void onCallback(in BridgeCallbackModel result);
}
