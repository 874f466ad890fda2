package runtime;

import okhttp3.internal.platform.Platform;

/** Replacement for OkHttp's private call-start hook: the stack trace kept for a leaked response. */
public class DispatchHolder {

    public static final DispatchHolder INSTANCE = new DispatchHolder();

    public Object executor() {
        return Platform.get().getStackTraceForCloseable("response.body().close()");
    }
}
