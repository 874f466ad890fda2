// Replacement for datatransport's Uploader, whose event store (c) and client health metrics store (i)
// are private.
package f1;

public final class j_2 {
    public final Object c;
    public final Object i;

    public j_2(Object eventStore, Object clientHealthMetricsStore) {
        this.c = eventStore;
        this.i = clientHealthMetricsStore;
    }
}
