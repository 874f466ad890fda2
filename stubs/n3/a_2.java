// Stand-in for connectivity_plus's ConnectivityBroadcastReceiver (Flutter plug-in, not served): its
// Connectivity (p), the Flutter event sink it reports to (q) and the main-thread handler (r).
package n3;

import android.os.Handler;

import channel.EventSink;

public final class a_2 {
    public final W.t_2 p;
    public EventSink q;
    public final Handler r;

    public a_2(W.t_2 connectivity, Handler handler) {
        this.p = connectivity;
        this.r = handler;
    }
}
