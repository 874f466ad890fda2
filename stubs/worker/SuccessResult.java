// Replacement for WorkManager's WorkerWrapper.Resolution.Finished: the worker returned result.
package worker;

import androidx.work.ListenableWorker;

public final class SuccessResult implements WorkResult {
    public final ListenableWorker.Result result;

    public SuccessResult(ListenableWorker.Result result) {
        this.result = result;
    }
}
