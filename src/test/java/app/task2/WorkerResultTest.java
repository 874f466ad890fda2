package app.task2;

import static androidx.work.WorkInfo.State.BLOCKED;
import static androidx.work.WorkInfo.State.ENQUEUED;
import static androidx.work.WorkInfo.State.FAILED;
import static androidx.work.WorkInfo.State.RUNNING;
import static androidx.work.WorkInfo.State.SUCCEEDED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.work.*;
import androidx.work.ListenableWorker.Result;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.*;

import kotlin.NoWhenBranchMatchedException;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import worker.*;

@RunWith(RobolectricTestRunner.class)
public class WorkerResultTest {
    /**
     * A fixed clock at 1000 ms.
     */
    private final Clock clock = () -> 1000L;
    private final Data output = new Data.Builder().putString("k", "v").build();
    private WorkDatabase db;

    @Before
    public void setUp() {
        // An in-memory test database whose queries run on the calling thread.
        db = WorkDatabase.create(RuntimeEnvironment.getApplication(), Runnable::run, clock, true);
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Inserts the spec with one dependency row for each prerequisite.
     */
    private WorkSpec spec(String id, WorkInfo.State state, String... prerequisites) {
        WorkSpec spec = new WorkSpec(id, "Worker");
        spec.state = state;
        db.workSpecDao().insertWorkSpec(spec);
        for (String prerequisite : prerequisites) {
            db.dependencyDao().insertDependency(new Dependency(id, prerequisite));
        }
        return spec;
    }

    private boolean finish(WorkSpec spec, WorkResult result) {
        // The Boolean is true when the work is to run again: on retry, and on a stop of work that
        // has not finished.
        return (Boolean) new TaskCallable(2, result, new WorkerWrapper(db, spec, clock)).call();
    }

    private WorkSpec stored(String id) {
        return db.workSpecDao().getWorkSpec(id);
    }

    @Test
    public void successStoresOutputAndEnqueuesDependentsWhosePrerequisitesSucceeded() {
        WorkSpec done = spec("a", RUNNING);
        spec("b", SUCCEEDED);
        spec("c", RUNNING);
        // "ready" has both prerequisites succeeded after "a". "waiting" still has "c" running.
        spec("ready", BLOCKED, "a", "b");
        spec("waiting", BLOCKED, "a", "c");
        // Progress is deleted on success.
        db.workProgressDao().insert(new WorkProgress("a", output));
        long before = System.currentTimeMillis();
        assertFalse(finish(done, new SuccessResult(Result.success(output))));
        assertEquals(SUCCEEDED, stored("a").state);
        assertEquals(output, stored("a").output);
        assertNull(db.workProgressDao().getProgressForWorkSpecId("a"));
        assertEquals(ENQUEUED, stored("ready").state);
        // The enqueue time comes from system time, not from the fixed clock.
        assertTrue(stored("ready").lastEnqueueTime >= before);
        assertEquals(BLOCKED, stored("waiting").state);
    }

    @Test
    public void retryReschedulesFailureFailsAndPeriodicWorkIsEnqueuedAgain() {
        assertTrue(finish(spec("r", RUNNING), new SuccessResult(Result.retry())));
        assertEquals(ENQUEUED, stored("r").state);
        assertFalse(finish(spec("f", RUNNING), new SuccessResult(Result.failure(output))));
        spec("fd", BLOCKED, "f");
        assertEquals(FAILED, stored("f").state);
        assertEquals(output, stored("f").output);
        WorkSpec periodic = new WorkSpec("p", "Worker");
        periodic.setPeriodic(900000L);
        periodic.state = RUNNING;
        db.workSpecDao().insertWorkSpec(periodic);
        // Periodic work goes back to ENQUEUED with its period count raised to 1, and the result is
        // false.
        assertFalse(finish(periodic, new SuccessResult(Result.success(output))));
        assertEquals(ENQUEUED, stored("p").state);
        assertEquals(1, stored("p").getPeriodCount());
        // Work that was only ENQUEUED also returns true, and its stop reason stays unknown.
        assertTrue(finish(spec("e", ENQUEUED), new SuccessResult(Result.success())));
        assertEquals(WorkInfo.STOP_REASON_UNKNOWN, stored("e").getStopReason());
    }

    @Test
    public void failedAndStoppedResolutionsAndUnknownResult() {
        WorkSpec failed = spec("x", RUNNING);
        spec("xd", BLOCKED, "x");
        assertFalse(finish(failed, new FailedResult(Result.failure())));
        assertEquals(FAILED, stored("x").state);
        // Failure spreads to blocked dependents.
        assertEquals(FAILED, stored("xd").state);
        assertTrue(finish(spec("s", RUNNING), new StoppedResult(7)));
        assertEquals(ENQUEUED, stored("s").state);
        assertEquals(7, stored("s").getStopReason());
        // A stop does not reopen failed work: it stays FAILED and the result is false.
        assertFalse(finish(failed, new StoppedResult(7)));
        assertEquals(FAILED, stored("x").state);
        // Any other WorkResult subtype throws.
        assertThrows(NoWhenBranchMatchedException.class, () -> finish(failed, new WorkResult() { }));
    }
}
