package channel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import callresult.Result;
import common.MethodCall;

/**
 * Stand-in for the Flutter engine's BinaryMessenger (not served by a registry): it keeps the
 * handler each channel registers, and the host (the example or a test) calls methods and
 * listens on event channels through it, with plain Java values in place of the codec.
 */
public class BinaryMessenger {
    public final Map<String, Object> handlers = new ConcurrentHashMap<>();

    public void setHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    public void invokeMethod(String channel, String method, Object arguments, Result result) {
        ((MethodCallHandler) handlers.get(channel)).onMethodCall(new MethodCall(method, arguments), result);
    }

    public void listen(String channel, EventSink events) {
        ((StreamHandler) handlers.get(channel)).onListen(events);
    }

    public void cancel(String channel) {
        ((StreamHandler) handlers.get(channel)).onCancel();
    }
}
