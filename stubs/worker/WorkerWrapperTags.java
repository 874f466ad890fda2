// Replacement for WorkManager's private WorkerWrapperKt.TAG.
package worker;

import androidx.work.Logger;

public final class WorkerWrapperTags {
    public static final String TAG = Logger.tagWithPrefix("WorkerWrapper");
}
