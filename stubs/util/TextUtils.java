// Replacement for WorkManager's WorkInfo.State checks on states stored as ordinal + 1 (0 for none).
package util;

import androidx.work.WorkInfo;

public final class TextUtils {
    public static boolean isFinished(int state) {
        return WorkInfo.State.values()[state - 1].isFinished();
    }

    public static String stateName(int state) {
        return state == 0 ? "null" : WorkInfo.State.values()[state - 1].name();
    }
}
