package session;

import app.task2.SocketTask;
import app.task2.TaskCallable;
import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import java.util.Map;
import net.ClientConfig;
import okhttp3.OkHttpClient;
import websocket.WebSocketConnection;
import websocket.WebSocketErrorEvent;

/**
 * Stand-in for the STOMP client library's OkHttp connection provider (the library is not served),
 * written from what its callers use: SocketTask opens and closes the socket, TaskCallable sends.
 */
public class StompSession {

    public final String url;
    public final Map<String, String> headers;
    public final ClientConfig config;
    public volatile WebSocketConnection connection;
    private final PublishSubject<WebSocketErrorEvent> lifecycle = PublishSubject.create();
    private final PublishSubject<String> messages = PublishSubject.create();

    public StompSession(String url, Map<String, String> headers, OkHttpClient okHttpClient) {
        this.url = url;
        this.headers = headers;
        this.config = new ClientConfig(okHttpClient);
    }

    /** Opens the socket on subscription; then the text frames it receives. */
    public Observable<String> messages() {
        return messages.startWith(Completable.fromAction(new SocketTask(this, 0)).<String>toObservable());
    }

    public Completable disconnect() {
        return Completable.fromAction(new SocketTask(this, 1));
    }

    public Completable send(String stompMessage) {
        return Completable.fromCallable(new TaskCallable(0, this, stompMessage));
    }

    public Observable<WebSocketErrorEvent> lifecycle() {
        return lifecycle;
    }

    public void emitLifecycleEvent(WebSocketErrorEvent event) {
        lifecycle.onNext(event);
    }

    public void emitMessage(String stompMessage) {
        messages.onNext(stompMessage);
    }
}
