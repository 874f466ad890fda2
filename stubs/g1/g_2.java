// Stand-in for datatransport's package-private SQLiteEventStore.Function.
package g1;

public interface g_2 {
    Object apply(Object obj);
}
