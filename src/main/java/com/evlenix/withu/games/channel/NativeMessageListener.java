/*
 * Single-method listener that receives a BridgeCallbackModel through onMessage.
 */
package com.evlenix.withu.games.channel;

import com.evlenix.withu.model.BridgeCallbackModel;

public interface NativeMessageListener {

  void onMessage(BridgeCallbackModel model);
}
