// Replacement for datatransport's private SQLiteEventStore.Metadata: one name/value pair of an event.
package g1;

public final class h_2 {
    public final String a;
    public final String b;

    public h_2(String name, String value) {
        this.a = name;
        this.b = value;
    }
}
