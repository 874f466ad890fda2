/*
 * Holds five numeric readings (count, ratio, current, peak, limit) exactly as given, with no
 * validation and no value equality.
 */
package app.device;

public final class ResourceStats {
    public final int count;
    public final double ratio;
    public final int current;
    public final int peak;
    public final int limit;

    public ResourceStats(int count, double ratio, int current, int peak, int limit) {
        this.count = count;
        this.ratio = ratio;
        this.current = current;
        this.peak = peak;
        this.limit = limit;
    }
}
