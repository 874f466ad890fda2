package stomp;

/**
 * Stand-in for the STOMP client library's heart-beat settings (the library is not served): the
 * client interval in ms that CONNECT offers; 0 offers none.
 */
public class HeartBeatTask {

    public int clientHeartbeat;
}
