package io.flutter.plugins;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;

/**
 * Registers the app's plugins with the engine: the sign-in plugin as an engine plugin, and the
 * scanner plugin, which still registers through registerWith, with a v1 registrar.
 */
@Keep
public final class GeneratedPluginRegistrant {
  public static void registerWith(@NonNull FlutterEngine flutterEngine) {
    ShimPluginRegistry shimPluginRegistry = new ShimPluginRegistry(flutterEngine);
    flutterEngine.getPlugins().add(new com.rensabex.interact.retail.interact_msal_flutter_plugin.InteractMsalFlutterPlugin());
    com.rensabex.interact_qr_code_scanner.InteractQrCodeScannerPlugin.registerWith(shimPluginRegistry.registrarFor("com.rensabex.interact_qr_code_scanner.InteractQrCodeScannerPlugin"));
  }
}
