// Stand-in for the Flutter engine's plug-in interface (the engine is a host program and is not
// rebuilt here): the engine attaches a plug-in with a binding that holds its messenger.
package io.flutter.embedding.engine.plugins;

import io.flutter.plugin.common.BinaryMessenger;

public interface FlutterPlugin {

    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    class FlutterPluginBinding {
        private final BinaryMessenger messenger;

        /**
         * Holds only the messenger, whereas Flutter's binding also gives the application context
         * and the engine.
         */
        public FlutterPluginBinding(BinaryMessenger messenger) {
            this.messenger = messenger;
        }

        public BinaryMessenger getBinaryMessenger() {
            return messenger;
        }
    }
}
