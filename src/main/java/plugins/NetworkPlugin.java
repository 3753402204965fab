/*
 * Both lifecycle callbacks are empty, so attaching or detaching this plugin changes nothing on the
 * engine.
 */
package plugins;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * Registered with the engine by Withme8Activity; it sets up no channel of its own.
 */
public class NetworkPlugin implements FlutterPlugin {
    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    }
}
