/*
 * An error with a code and a message; because it extends Throwable and not Exception, catch
 * (Exception) blocks skip it.
 */
package analytics;

public final class AnalyticsException extends Throwable {
    public final String code;
    public final String message;

    public AnalyticsException(String code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public final String getMessage() {
        return this.message;
    }
}
