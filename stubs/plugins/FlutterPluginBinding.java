package plugins;

import android.content.Context;

import channel.BinaryMessenger;

/** Stand-in for FlutterPlugin.FlutterPluginBinding: the application context and the messenger. */
public final class FlutterPluginBinding {
    public final Context applicationContext;
    public final BinaryMessenger binaryMessenger;

    public FlutterPluginBinding(Context applicationContext, BinaryMessenger binaryMessenger) {
        this.applicationContext = applicationContext;
        this.binaryMessenger = binaryMessenger;
    }
}
