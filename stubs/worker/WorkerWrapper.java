// Replacement for WorkManager's WorkerWrapper, whose state and result handling are private: one work
// spec in the real WorkDatabase, with the DAOs and the re-enqueue and failure steps its result needs.
package worker;

import androidx.work.Clock;
import androidx.work.ListenableWorker;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkSpec;

import core.DaoProvider;
import core.DependencyGraph;
import core.WorkSpecStore;

import java.util.ArrayDeque;

public final class WorkerWrapper {
    public final String workSpecId;
    public final WorkSpecStore workSpecStore;
    public final DaoProvider database;
    public final WorkSpec workSpec;
    public final String workDescription;
    public final Clock clock;
    public final DependencyGraph dependencyGraph;

    public WorkerWrapper(WorkDatabase workDatabase, WorkSpec workSpec, Clock clock) {
        this.workSpecId = workSpec.id;
        this.workSpecStore = new WorkSpecStore(workDatabase.workSpecDao());
        this.database = new DaoProvider(workDatabase);
        this.workSpec = workSpec;
        this.workDescription = workSpec.toString();
        this.clock = clock;
        this.dependencyGraph = new DependencyGraph(workDatabase);
    }

    /** Enqueues a periodic spec again for its next period. */
    public void markStopped() {
        // Unlike WorkManager, which makes these writes in one database transaction, this stub
        // writes each separately here and in the methods below.
        this.workSpecStore.setLastEnqueueTime(this.workSpecId, this.clock.currentTimeMillis());
        this.workSpecStore.setState(1, this.workSpecId);
        this.workSpecStore.dao.resetWorkSpecRunAttemptCount(this.workSpecId);
        this.workSpecStore.dao.incrementPeriodCount(this.workSpecId);
        this.workSpecStore.markScheduled(this.workSpecId, WorkSpec.SCHEDULE_NOT_REQUESTED_YET);
    }

    /** Enqueues the spec again with stopReason. */
    public void rescheduleWork(int stopReason) {
        this.workSpecStore.setState(1, this.workSpecId);
        this.workSpecStore.setLastEnqueueTime(this.workSpecId, this.clock.currentTimeMillis());
        this.workSpecStore.markScheduled(this.workSpecId, WorkSpec.SCHEDULE_NOT_REQUESTED_YET);
        this.workSpecStore.setStopReason(stopReason, this.workSpecId);
    }

    /** Marks the spec and every spec depending on it failed, and stores the failure's output. */
    public void setFailed(ListenableWorker.Result result) {
        ArrayDeque<String> ids = new ArrayDeque<>();
        ids.add(this.workSpecId);
        while (!ids.isEmpty()) {
            String id = ids.remove();
            if (this.workSpecStore.getState(id) != 6) {
                this.workSpecStore.setState(4, id);
            }
            ids.addAll(this.dependencyGraph.getDependentIds(id));
        }
        this.workSpecStore.setOutput(this.workSpecId, ((ListenableWorker.Result.Failure) result).getOutputData());
    }
}
