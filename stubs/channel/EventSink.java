package channel;

/** Stand-in for Flutter's EventChannel.EventSink: the host receives each event. */
public interface EventSink {
    /**
     * Flutter's EventSink also has error and endOfStream; this stub has neither.
     */
    void success(Object event);
}
