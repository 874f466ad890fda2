// Replacement for WorkManager's WorkerWrapper.Resolution.ResetWorkerStatus: the run was stopped for
// reason.
package worker;

public final class FailureResult implements WorkResult {
    public final int reason;

    public FailureResult(int reason) {
        this.reason = reason;
    }
}
