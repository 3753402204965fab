// Stand-in for the Flutter engine (a host program, not rebuilt here): it runs no Dart; it holds the
// messenger the Dart side would use and the plug-in registry r(), whose e(plugin) attaches it.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.List;

import pluginapi.EnginePlugin;

public class FlutterEngine {

    public class Plugins {
        private final List<EnginePlugin> plugins = new ArrayList<>();

        public void e(EnginePlugin plugin) {
            plugins.add(plugin);
            plugin.onAttachedToEngine(binding);
        }
    }

    private final BinaryMessenger messenger = new BinaryMessenger();
    private final EnginePlugin.EngineBinding binding = new EnginePlugin.EngineBinding(messenger);
    private final Plugins plugins = new Plugins();

    public FlutterEngine(Context context) {
    }

    public Plugins r() {
        return plugins;
    }

    public BinaryMessenger getDartExecutor() {
        return messenger;
    }

    public void destroy() {
        for (EnginePlugin plugin : plugins.plugins) {
            plugin.onDetachedFromEngine(binding);
        }
        plugins.plugins.clear();
    }
}
