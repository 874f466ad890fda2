package subscriptions;

import io.reactivex.functions.Consumer;
import stomp.StompClient;

/**
 * Stand-in for the STOMP client library's subscribe error handler (the library is not served): a
 * failed SUBSCRIBE forgets the path, so it can be subscribed again.
 */
public class SubscriptionListener implements Consumer<Throwable> {

    private final StompClient client;
    private final String path;

    public SubscriptionListener(StompClient client, String path) {
        this.client = client;
        this.path = path;
    }

    @Override
    public void accept(Throwable throwable) {
        client.unsubscribePath(path).onErrorComplete().subscribe();
    }
}
