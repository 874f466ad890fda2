// Replacement for Play services' package-private Task implementation (zzw): holds the task, or with
// m one failed with an exception.
package I1;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class q_2 {
    public Task task;

    public q_2() {
    }

    public q_2(Task task) {
        this.task = task;
    }

    public void m(Exception e) {
        this.task = Tasks.forException(e);
    }
}
