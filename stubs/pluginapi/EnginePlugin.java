// Stand-in for the Flutter engine's plug-in interface (the engine is a host program and is not
// rebuilt here): the engine attaches a plug-in with a binding that holds its messenger.
package pluginapi;

import io.flutter.plugin.common.BinaryMessenger;

public interface EnginePlugin {

    void onAttachedToEngine(EngineBinding binding);

    void onDetachedFromEngine(EngineBinding binding);

    class EngineBinding {
        private final BinaryMessenger messenger;

        public EngineBinding(BinaryMessenger messenger) {
            this.messenger = messenger;
        }

        public BinaryMessenger getMessenger() {
            return messenger;
        }
    }
}
