package common;

import channel.BinaryMessenger;
import channel.MethodCallHandler;
import channel.StreamHandler;

/**
 * Stand-in for Flutter's MethodChannel (kind 5) and EventChannel (kind 4): registers its handler
 * under its name on the messenger.
 */
public final class Channel {
    public final BinaryMessenger messenger;
    public final String name;
    public final int kind;

    public Channel(BinaryMessenger messenger, String name, int kind) {
        this.messenger = messenger;
        this.name = name;
        this.kind = kind;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setHandler(name, handler);
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setHandler(name, handler);
    }
}
