package plugins;

import pluginapi.EnginePlugin;

/**
 * Registered with the engine by Withme8Activity; it sets up no channel of its own.
 */
public class SystemPlugin implements EnginePlugin {
    @Override
    public void onAttachedToEngine(EnginePlugin.EngineBinding binding) {
    }

    @Override
    public void onDetachedFromEngine(EnginePlugin.EngineBinding binding) {
    }
}
