// Replacement for WorkManager's package-private WorkerWrapper.Resolution: how a worker's run ended.
package worker;

public interface WorkResult {
}
