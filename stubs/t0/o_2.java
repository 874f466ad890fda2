// Replacement for WorkManager's cancellation-listener lambdas (ListenableFutureKt.executeAsync,
// WorkerKt.future): marks the task cancelled.
package t0;

import java.util.concurrent.atomic.AtomicBoolean;

public final class o_2 implements Runnable {
    public final AtomicBoolean cancelled;
    public final int kind;

    public o_2(AtomicBoolean cancelled, int kind) {
        this.cancelled = cancelled;
        this.kind = kind;
    }

    @Override
    public void run() {
        this.cancelled.set(true);
    }
}
