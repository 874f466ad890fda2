// Replacement for the inlined WorkSpecDao calls of WorkManager's WorkerWrapper: hands on to the real
// WorkSpecDao, with states as ordinal + 1 of WorkInfo.State (0 for none).
package core;

import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.impl.model.WorkSpecDao;

public final class WorkSpecStore {
    public final WorkSpecDao dao;

    public WorkSpecStore(WorkSpecDao dao) {
        this.dao = dao;
    }

    public int getState(String id) {
        WorkInfo.State state = this.dao.getState(id);
        return state == null ? 0 : state.ordinal() + 1;
    }

    public void setState(int state, String id) {
        this.dao.setState(WorkInfo.State.values()[state - 1], id);
    }

    public void setOutput(String id, Data output) {
        this.dao.setOutput(id, output);
    }

    public void setLastEnqueueTime(String id, long time) {
        this.dao.setLastEnqueueTime(id, time);
    }

    public void setStopReason(int reason, String id) {
        this.dao.setStopReason(id, reason);
    }

    public void markScheduled(String id, long time) {
        this.dao.markWorkSpecScheduled(id, time);
    }
}
