/*
 * Hosts the Flutter UI and attaches a shared plugin instance to this activity for the activity's
 * lifetime. It also registers four plugins on the engine, including FlutterBridgePlugin, whose
 * attachment provides the Flutter API that LifeCycleMonitor calls.
 */
package com.evlenix.withu;

import android.os.Bundle;

import plugins.NetworkPlugin;
import plugins.SystemPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import alipay.channel.AliPayPlugin;

public class Withme8Activity extends FlutterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AliPayPlugin.getInstance().attachActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching after super.onDestroy pairs with the attach in onCreate, so the plugin does
        // not keep a destroyed activity.
        AliPayPlugin.getInstance().detachActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        flutterEngine.getPlugins().add(new NetworkPlugin());
        flutterEngine.getPlugins().add(new FlutterBridgePlugin());
        // The instance registered on the engine here is the same getInstance() singleton that
        // onCreate attaches to this activity.
        flutterEngine.getPlugins().add(AliPayPlugin.getInstance());
        flutterEngine.getPlugins().add(new SystemPlugin());
    }
}
