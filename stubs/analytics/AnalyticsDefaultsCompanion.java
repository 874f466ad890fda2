// Stand-in for the Pigeon FirebaseAnalyticsHostApi.Companion of the firebase_analytics Flutter plug-in.
package analytics;

public final class AnalyticsDefaultsCompanion {
    public static final AnalyticsDefaultsCompanion INSTANCE = new AnalyticsDefaultsCompanion();
}
