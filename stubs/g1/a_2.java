// Replacement for datatransport's package-private EventStoreConfig: b is the load batch size.
package g1;

public final class a_2 {
    public final int b;

    public a_2(int loadBatchSize) {
        this.b = loadBatchSize;
    }
}
