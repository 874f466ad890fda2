// Replacement for Crashlytics' package-private KeysMap.sanitizeString: trims a value and cuts it to
// maxLength.
package s2;

public final class e_2 {
    public static String a(int maxLength, String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.length() > maxLength ? trimmed.substring(0, maxLength) : trimmed;
    }
}
