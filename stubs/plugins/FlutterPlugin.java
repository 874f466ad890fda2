package plugins;

/** Stand-in for Flutter's FlutterPlugin: the engine attaches and detaches the plug-in. */
public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);
}
