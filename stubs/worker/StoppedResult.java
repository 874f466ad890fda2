// Replacement for WorkManager's WorkerWrapper.Resolution.ResetWorkerStatus: the run was stopped for
// reason.
package worker;

public final class StoppedResult implements WorkResult {
    public final int reason;

    public StoppedResult(int reason) {
        this.reason = reason;
    }
}
