// Replacement for WorkManager's WorkProgressDao_Impl, whose database and delete statement are private:
// the statement deletes the WorkProgress row of a work spec.
package core;

import androidx.room.SharedSQLiteStatement;
import androidx.work.impl.WorkDatabase;

public final class DependencyDao {
    public final WorkDatabase database;
    public final SharedSQLiteStatement statement;

    public DependencyDao(WorkDatabase database) {
        this.database = database;
        this.statement = new SharedSQLiteStatement(database) {
            @Override
            protected String createQuery() {
                return "DELETE FROM WorkProgress WHERE work_spec_id=?";
            }
        };
    }
}
