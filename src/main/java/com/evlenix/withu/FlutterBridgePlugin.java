/*
 * Keeps a Flutter-side API, built on the engine's binary messenger, in a static field while the
 * plugin is attached to an engine, and clears it on detach so callers can null-check it.
 */
package com.evlenix.withu;

import app.bridge.PigeonBridge;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class FlutterBridgePlugin implements FlutterPlugin {
    public static PigeonBridge.NativeCallFlutterApi flutterApi;
    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        flutterApi = new PigeonBridge.NativeCallFlutterApi(binding.getBinaryMessenger());
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        flutterApi = null;
    }
}
