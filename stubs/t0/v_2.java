// Replacement for the R8 names of WorkManager's Logger: f = tagWithPrefix, d() = get(), a = debug,
// c = error; hands on to androidx.work.Logger.
package t0;

import androidx.work.Logger;

public final class v_2 {
    public static final v_2 INSTANCE = new v_2();

    public static String f(String tag) {
        return Logger.tagWithPrefix(tag);
    }

    public static v_2 d() {
        return INSTANCE;
    }

    public void a(String tag, String message) {
        Logger.get().debug(tag, message);
    }

    public void c(String tag, String message, Throwable throwable) {
        Logger.get().error(tag, message, throwable);
    }
}
