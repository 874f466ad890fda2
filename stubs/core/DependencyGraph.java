// Replacement for WorkManager's DependencyDao as WorkerWrapper uses it: the real database and the ids
// of the specs that depend on a spec.
package core;

import androidx.work.impl.WorkDatabase;

import java.util.ArrayList;

public final class DependencyGraph {
    public final WorkDatabase database;

    public DependencyGraph(WorkDatabase database) {
        this.database = database;
    }

    public ArrayList getDependentIds(String id) {
        return new ArrayList(this.database.dependencyDao().getDependentWorkIds(id));
    }
}
