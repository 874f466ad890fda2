package message;

/**
 * Stand-in for the STOMP client library's frame header (the library is not served), written from
 * what its callers use.
 */
public class StompHeader {

    private final String key;
    private final String value;

    public StompHeader(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
