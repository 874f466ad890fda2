// Replacement for WorkManager's WorkerWrapper.Resolution.Failed: the worker could not run; result is
// the failure to record.
package worker;

import androidx.work.ListenableWorker;

public final class FailedResult implements WorkResult {
    public final ListenableWorker.Result result;

    public FailedResult(ListenableWorker.Result result) {
        this.result = result;
    }
}
