package work.constraints;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.List;

/**
 * Holds the last state seen and tells listeners on the tracker's executor whenever that state
 * changes.
 */
public abstract class ConstraintController {
    public Object currentState;
    public final androidx.work.impl.utils.taskexecutor.TaskExecutor constraintTracker;
    public final Context appContext;
    public final Object lock;
    public final LinkedHashSet listeners;

    public abstract Object readState();

    public abstract void startTracking();

    public abstract void stopTracking();

    public ConstraintController(Context context, androidx.work.impl.utils.taskexecutor.TaskExecutor tracker) {
        this.constraintTracker = tracker;
        // Only the application context is kept, so the controller does not hold on to an activity
        // or service context.
        Context applicationContext = context.getApplicationContext();
        this.appContext = applicationContext;
        this.lock = new Object();
        this.listeners = new LinkedHashSet();
    }

    /** Stores a changed state and notifies a copy of the listeners on the executor. */
    public final void updateState(Object obj) {
        // The compare and the store share the lock, so two threads setting the same new value
        // notify only once.
        synchronized (this.lock) {
            Object previous = this.currentState;
            // Equal states are dropped, but a null current state always counts as a change, even
            // when obj is also null.
            if (previous == null || !previous.equals(obj)) {
                this.currentState = obj;
                // The list for the executor is built while still holding the lock.
                List listenersList = kotlin.collections.CollectionsKt.toList(this.listeners);
                this.constraintTracker.getMainThreadExecutor().execute(new TaskRunner(0, listenersList, this));
            }
        }
    }
}
