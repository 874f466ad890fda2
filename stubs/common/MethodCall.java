package common;

import java.util.Map;

/** Stand-in for Flutter's MethodCall: the method name and its arguments (a map or null). */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        // Non-map arguments give null; Flutter's MethodCall throws ClassCastException.
        return arguments instanceof Map ? (T) ((Map<String, Object>) arguments).get(key) : null;
    }
}
