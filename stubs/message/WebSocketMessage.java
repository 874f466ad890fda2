package message;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the STOMP client library's frame (the library is not served), written from what its
 * callers use. A frame is the command, key:value header lines, a blank line, the body and NUL.
 */
public class WebSocketMessage {

    private final String stompCommand;
    private final List<StompHeader> stompHeaders;
    private final String payload;

    public WebSocketMessage(String stompCommand, List<StompHeader> stompHeaders, String payload) {
        this.stompCommand = stompCommand;
        this.stompHeaders = stompHeaders != null ? stompHeaders : new ArrayList<>();
        this.payload = payload;
    }

    public String compile() {
        StringBuilder builder = new StringBuilder(stompCommand).append('\n');
        for (StompHeader header : stompHeaders) {
            builder.append(header.getKey()).append(':').append(header.getValue()).append('\n');
        }
        builder.append('\n');
        if (payload != null) {
            builder.append(payload);
        }
        return builder.append('\u0000').toString();
    }

    /** Parses one frame; a frame without a blank line after its headers has no body. */
    public static WebSocketMessage from(String data) {
        String frame = data.replace("\r\n", "\n").replaceFirst("^\n+", "");
        int end = frame.indexOf('\u0000');
        if (end >= 0) {
            frame = frame.substring(0, end);
        }
        int split = frame.indexOf("\n\n");
        String head = split >= 0 ? frame.substring(0, split) : frame;
        String[] lines = head.split("\n");
        List<StompHeader> headers = new ArrayList<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.add(new StompHeader(lines[i].substring(0, colon), lines[i].substring(colon + 1)));
            }
        }
        return new WebSocketMessage(lines[0], headers, split >= 0 ? frame.substring(split + 2) : null);
    }

    public String getStompCommand() {
        return stompCommand;
    }

    public List<StompHeader> getStompHeaders() {
        return stompHeaders;
    }

    public String getPayload() {
        return payload;
    }

    public String findHeader(String key) {
        for (StompHeader header : stompHeaders) {
            if (header.getKey().equals(key)) {
                return header.getValue();
            }
        }
        return null;
    }
}
