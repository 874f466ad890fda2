// Stand-in for an unidentified Flutter plug-in sender (not served): the event sink (r) it sends
// strings to.
package K3;

import channel.EventSink;

public final class f_2 {
    public final EventSink r;

    public f_2(EventSink sink) {
        this.r = sink;
    }
}
