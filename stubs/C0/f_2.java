// Replacement for the R8 names of Play services' Tasks: f = call, b = await, on I1.q_2 tasks.
package C0;

import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

public final class f_2 {
    public static I1.q_2 f(Executor executor, Callable callable) {
        return new I1.q_2(Tasks.call(executor, callable));
    }

    public static Object b(I1.q_2 task) throws ExecutionException, InterruptedException {
        return Tasks.await(task.task);
    }
}
