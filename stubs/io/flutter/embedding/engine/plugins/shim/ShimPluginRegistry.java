// Stand-in for Flutter's embedding, which no registry serves: v1 registrars for plugins that still register
// through registerWith, backed by the engine.
package io.flutter.embedding.engine.plugins.shim;

import android.app.Activity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;

/**
 * Builds registrars backed by the engine and ignores the key, so a repeated key gives another
 * registrar, where Flutter's ShimPluginRegistry throws IllegalStateException.
 */
public class ShimPluginRegistry implements PluginRegistry {
    private final FlutterEngine flutterEngine;

    public ShimPluginRegistry(FlutterEngine flutterEngine) {
        this.flutterEngine = flutterEngine;
    }

    @Override
    public Registrar registrarFor(String pluginKey) {
        return new Registrar() {
            @Override
            public Activity activity() {
                return flutterEngine.getActivity();
            }

            @Override
            public BinaryMessenger messenger() {
                return flutterEngine.getDartExecutor();
            }

            @Override
            public Registrar addActivityResultListener(ActivityResultListener listener) {
                flutterEngine.addActivityResultListener(listener);
                return this;
            }
        };
    }
}
