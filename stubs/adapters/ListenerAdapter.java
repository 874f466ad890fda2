package adapters;

import okhttp3.Call;
import okhttp3.EventListener;

/** Replacement for OkHttp's private listener-to-factory lambda: every call gets the listener. */
public class ListenerAdapter implements EventListener.Factory {

    public final int kind;
    public final Object listener;

    public ListenerAdapter(int kind, Object listener) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public EventListener create(Call call) {
        return (EventListener) listener;
    }
}
