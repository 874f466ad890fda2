// Replacement for WorkManager's SerialExecutorImpl, whose scheduleNext (a) is package-private: runs
// its queued tasks one after another on its executor.
package D0;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class l_2 {
    public final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    public final Executor executor;

    public l_2(Executor executor) {
        this.executor = executor;
    }

    public synchronized void a() {
        Runnable next = this.queue.poll();
        if (next != null) {
            this.executor.execute(next);
        }
    }
}
