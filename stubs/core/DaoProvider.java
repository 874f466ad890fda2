// Replacement for WorkManager's WorkDatabase as WorkerWrapper reads it: s() gives its WorkProgress DAO.
package core;

import androidx.work.impl.WorkDatabase;

public final class DaoProvider {
    public final DependencyDao progressDao;

    public DaoProvider(WorkDatabase database) {
        this.progressDao = new DependencyDao(database);
    }

    public DependencyDao s() {
        return this.progressDao;
    }
}
