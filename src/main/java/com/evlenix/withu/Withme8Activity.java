package com.evlenix.withu;

import android.os.Bundle;

import plugins.NetworkPlugin;
import plugins.SystemPlugin;

import io.flutter.embedding.android.d_2;
import io.flutter.embedding.engine.FlutterEngine;

import alipay.channel.AliPayPlugin;

public class Withme8Activity extends d_2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The plugin is attached only after super.onCreate has run, and detached only after
        // super.onDestroy has run.
        super.onCreate(savedInstanceState);
        AliPayPlugin.getInstance().attachActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AliPayPlugin.getInstance().detachActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void p(FlutterEngine flutterEngine) {
        super.p(flutterEngine);
        // Each of the four plugins is passed to the same call, in this order.
        flutterEngine.r().e(new NetworkPlugin());
        flutterEngine.r().e(new FlutterBridgePlugin());
        flutterEngine.r().e(AliPayPlugin.getInstance());
        flutterEngine.r().e(new SystemPlugin());
    }
}
