/*
 * Gives each implementer the shared companion instance as the constant defaults.
 */
package analytics;

public interface AnalyticsDefaults {
    AnalyticsDefaultsCompanion defaults = AnalyticsDefaultsCompanion.INSTANCE;
}
