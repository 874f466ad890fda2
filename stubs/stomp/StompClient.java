package stomp;

import analytics.DispatchHandler;
import app.task2.TaskCallable;
import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import message.StompHeader;
import message.WebSocketMessage;
import okhttp3.OkHttpClient;
import session.StompSession;
import websocket.WebSocketErrorEvent;

/**
 * Stand-in for the STOMP client library's client (the library is not served), written from what
 * its callers use: DispatchHandler sends CONNECT on OPENED and publishes the lifecycle, TaskCallable
 * subscribes paths.
 */
public class StompClient {

    public final StompSession session;
    public final PublishSubject<WebSocketErrorEvent> lifecycle = PublishSubject.create();
    public final HeartBeatTask heartBeat = new HeartBeatTask();
    public ConcurrentHashMap<String, String> paths;
    private final PublishSubject<WebSocketMessage> messages = PublishSubject.create();
    private final BehaviorSubject<Boolean> connected = BehaviorSubject.createDefault(false);
    private final CompositeDisposable disposables = new CompositeDisposable();

    public StompClient(String url, Map<String, String> headers, OkHttpClient okHttpClient) {
        session = new StompSession(url, headers, okHttpClient);
    }

    /** Opens the socket; on OPENED, CONNECT goes out with these headers. */
    public void connect(List<StompHeader> headers) {
        disposables.add(session.lifecycle().subscribe(new DispatchHandler(15, this, headers != null ? headers : new ArrayList<>())));
        disposables.add(session.messages().map(WebSocketMessage::from).subscribe(message -> {
            if ("CONNECTED".equals(message.getStompCommand())) {
                connected.onNext(true);
            }
            messages.onNext(message);
        }, e -> lifecycle.onNext(new WebSocketErrorEvent(WebSocketErrorEvent.Type.ERROR, new Exception(e), null))));
    }

    public Observable<WebSocketErrorEvent> lifecycle() {
        return lifecycle;
    }

    /** Sends the frame once CONNECTED has arrived. */
    public Completable send(WebSocketMessage message) {
        return connected.filter(c -> c).firstElement().ignoreElement().andThen(session.send(message.compile()));
    }

    /** Subscribes to the path once; the MESSAGE frames sent to it. */
    public Observable<WebSocketMessage> topic(String path) {
        return Completable.defer(new TaskCallable(1, this, path))
                .andThen(messages.filter(message -> path.equals(message.findHeader("destination"))));
    }

    public Completable unsubscribePath(String path) {
        String id = paths != null ? paths.remove(path) : null;
        if (id == null) {
            return Completable.complete();
        }
        List<StompHeader> headers = new ArrayList<>();
        headers.add(new StompHeader("id", id));
        return session.send(new WebSocketMessage("UNSUBSCRIBE", headers, null).compile());
    }

    /** Closes the socket (code 1000) and emits CLOSED. */
    public void disconnect() {
        disposables.clear();
        connected.onNext(false);
        session.disconnect().subscribe();
        lifecycle.onNext(new WebSocketErrorEvent(WebSocketErrorEvent.Type.CLOSED, null, null));
    }
}
