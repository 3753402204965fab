// Stand-in for the Flutter engine (a host program, not rebuilt here): it runs no Dart; it holds the
// messenger the Dart side would use and the plug-in registry getPlugins(), whose add(plugin)
// attaches it.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.List;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class FlutterEngine {

    public class Plugins {
        private final List<FlutterPlugin> plugins = new ArrayList<>();

        public void add(FlutterPlugin plugin) {
            plugins.add(plugin);
            plugin.onAttachedToEngine(binding);
        }
    }

    private final BinaryMessenger messenger = new BinaryMessenger();
    private final FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(messenger);
    private final Plugins plugins = new Plugins();

    public FlutterEngine(Context context) {
    }

    public Plugins getPlugins() {
        return plugins;
    }

    public BinaryMessenger getDartExecutor() {
        return messenger;
    }

    public void destroy() {
        for (FlutterPlugin plugin : plugins.plugins) {
            plugin.onDetachedFromEngine(binding);
        }
        plugins.plugins.clear();
    }
}
