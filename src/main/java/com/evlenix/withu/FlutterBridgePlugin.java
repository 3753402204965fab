package com.evlenix.withu;

import app.bridge.PigeonBridge;

import pluginapi.EnginePlugin;

public class FlutterBridgePlugin implements EnginePlugin {
    /**
     * Null until the plugin is attached and again after it is detached, so every caller must
     * null-check it.
     */
    public static PigeonBridge.NativeCallFlutterApi flutterApi;
    @Override
    public void onAttachedToEngine(EnginePlugin.EngineBinding binding) {
        flutterApi = new PigeonBridge.NativeCallFlutterApi(binding.getMessenger());
    }

    @Override
    public void onDetachedFromEngine(EnginePlugin.EngineBinding binding) {
        flutterApi = null;
    }
}
