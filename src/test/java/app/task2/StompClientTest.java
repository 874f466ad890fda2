package app.task2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.reactivex.observers.TestObserver;
import java.net.ProtocolException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import message.StompHeader;
import message.WebSocketMessage;
import okhttp3.OkHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.LocalServer;
import session.StompSession;
import stomp.StompClient;
import websocket.WebSocketErrorEvent;
import websocket.WebSocketErrorEvent.Type;

@RunWith(RobolectricTestRunner.class)
public class StompClientTest {
    private final LocalServer server = new LocalServer();

    @Before
    public void start() throws Exception {
        server.start();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private StompClient client(Map<String, String> headers) {
        return new StompClient(server.url("/stomp"), headers, new OkHttpClient());
    }

    private WebSocketMessage frame() throws InterruptedException {
        WebSocketMessage frame = server.frames.poll(5, TimeUnit.SECONDS);
        assertTrue("no frame", frame != null);
        return frame;
    }

    @Test
    public void connectSubscribeReceiveAndClose() throws Exception {
        StompClient client = client(Map.of("X-Session", "s1", "Authorization", "Bearer " + server.issueTokens("c")[0]));
        TestObserver<WebSocketErrorEvent> lifecycle = client.lifecycle().test();
        client.connect(Collections.singletonList(new StompHeader("X-Device", "d1")));

        assertEquals("s1", server.server.takeRequest(5, TimeUnit.SECONDS).getHeader("X-Session"));
        WebSocketMessage connect = frame();
        assertEquals("CONNECT", connect.getStompCommand());
        assertEquals("1.1,1.2", connect.findHeader("accept-version"));
        assertEquals("0,0", connect.findHeader("heart-beat"));
        assertEquals("d1", connect.findHeader("X-Device"));
        lifecycle.awaitCount(1);
        assertEquals(Type.OPENED, lifecycle.values().get(0).type);

        TestObserver<WebSocketMessage> messages = client.topic("/topic/a").test();
        WebSocketMessage subscribe = frame();
        assertEquals("SUBSCRIBE", subscribe.getStompCommand());
        assertEquals("/topic/a", subscribe.findHeader("destination"));
        assertEquals("auto", subscribe.findHeader("ack"));
        client.topic("/topic/a").test().assertNoErrors();

        // A repeated subscribe sends nothing, so the next frame is this SEND.
        client.send(new WebSocketMessage("SEND", Collections.singletonList(new StompHeader("destination", "/topic/a")), "hi")).test()
                .await(5, TimeUnit.SECONDS);
        assertEquals("SEND", frame().getStompCommand());
        messages.awaitCount(1).assertValueCount(1);
        assertEquals("hi", messages.values().get(0).getPayload());
        assertEquals(subscribe.findHeader("id"), messages.values().get(0).findHeader("subscription"));

        client.disconnect();
        assertEquals(Integer.valueOf(1000), server.closeCodes.poll(5, TimeUnit.SECONDS));
        lifecycle.awaitCount(2);
        assertEquals(Type.CLOSED, lifecycle.values().get(1).type);
    }

    @Test
    public void sendWithoutConnectionFails() {
        StompSession session = new StompSession(server.url("/stomp"), Collections.emptyMap(), new OkHttpClient());
        session.send("SEND\n\n\u0000").test().assertErrorMessage("Not connected");
    }

    @Test
    public void callerExtensionsHeaderFailsTheSocket() throws Exception {
        StompClient client = client(Collections.singletonMap("Sec-WebSocket-Extensions", "x"));
        TestObserver<WebSocketErrorEvent> lifecycle = client.lifecycle().test();
        client.connect(null);

        lifecycle.awaitCount(2);
        assertEquals(Type.ERROR, lifecycle.values().get(0).type);
        assertTrue(lifecycle.values().get(0).getException().getCause() instanceof ProtocolException);
        assertEquals(Type.CLOSED, lifecycle.values().get(1).type);
        assertNull(server.server.takeRequest(200, TimeUnit.MILLISECONDS));
    }
}
