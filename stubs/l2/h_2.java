// Replacement for Firebase's package-private DelegatingScheduledFuture: the future its scheduled
// callable completes.
package l2;

public final class h_2 extends n.g_2 {
}
