package channel;

/** Stand-in for Flutter's EventChannel.StreamHandler, in the shape SdkPlugin uses (no arguments). */
public interface StreamHandler {
    void onListen(EventSink events);

    void onCancel();
}
