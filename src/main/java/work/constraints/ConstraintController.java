package work.constraints;

import android.content.Context;

import java.util.LinkedHashSet;

/**
 * Holds the last state seen and tells listeners on the task executor's main thread whenever that
 * state changes.
 */
public abstract class ConstraintController {
    public Object currentState;
    public final androidx.work.impl.utils.taskexecutor.TaskExecutor taskExecutor;
    public final Context appContext;
    public final Object lock;
    public final LinkedHashSet listeners;

    public abstract Object readState();

    public abstract void startTracking();

    public abstract void stopTracking();

    public ConstraintController(Context context, androidx.work.impl.utils.taskexecutor.TaskExecutor taskExecutor) {
        this.taskExecutor = taskExecutor;
        // Only the application context is kept, so the controller does not hold on to an activity
        // or service context.
        this.appContext = context.getApplicationContext();
        this.lock = new Object();
        this.listeners = new LinkedHashSet();
    }

    /** Stores a changed state and notifies a copy of the listeners on the executor. */
    public final void updateState(Object newState) {
        // The compare and the store share the lock, so two threads setting the same new value
        // notify only once.
        synchronized (this.lock) {
            Object previous = this.currentState;
            // Equal states are dropped, but a null current state always counts as a change, even
            // when newState is also null.
            if (previous == null || !previous.equals(newState)) {
                this.currentState = newState;
                // The list for the executor is built while still holding the lock.
                this.taskExecutor.getMainThreadExecutor().execute(new TaskRunner(0, kotlin.collections.CollectionsKt.toList(this.listeners), this));
            }
        }
    }
}
