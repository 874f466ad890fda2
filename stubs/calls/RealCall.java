package calls;

import java.util.concurrent.atomic.AtomicBoolean;
import net.ClientConfig;
import okhttp3.Call;
import okhttp3.Request;

/**
 * Replacement for OkHttp's private RealCall state that the inlined STOMP code uses; call is the
 * client's own (unexecuted) Call for the same request, for the event listener.
 */
public class RealCall {

    public final ClientConfig client;
    public final Request request;
    public final Call call;
    public final AtomicBoolean executed = new AtomicBoolean();
    public Object timeout;

    public RealCall(ClientConfig client, Request request, boolean forWebSocket) {
        this.client = client;
        this.request = request;
        this.call = client.okHttp.newCall(request);
    }
}
