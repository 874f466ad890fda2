// Replacement for WorkManager's Logger as WorkerWrapper calls it; hands on to androidx.work.Logger.
package work;

import androidx.work.Logger;

public final class WorkLogger {
    public static final WorkLogger INSTANCE = new WorkLogger();

    public static WorkLogger get() {
        return INSTANCE;
    }

    public void debug(String tag, String message) {
        Logger.get().debug(tag, message);
    }

    public void warn(String tag, String message) {
        Logger.get().warning(tag, message);
    }
}
