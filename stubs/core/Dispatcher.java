package core;

import java.util.ArrayDeque;
import okhttp3.OkHttpClient;

/**
 * Replacement for OkHttp's private Dispatcher queue that the inlined STOMP code fills: promoteCalls
 * runs each queued call (the WebSocket connect, which OkHttp then runs asynchronously).
 */
public class Dispatcher {

    public final OkHttpClient okHttp;
    public final ArrayDeque<Runnable> readyQueue = new ArrayDeque<>();

    public Dispatcher(OkHttpClient okHttp) {
        this.okHttp = okHttp;
    }

    /**
     * Runs all, ignoring OkHttp's request limits.
     */
    public void promoteCalls() {
        Runnable call;
        while ((call = poll()) != null) {
            call.run();
        }
    }

    private synchronized Runnable poll() {
        return readyQueue.poll();
    }
}
