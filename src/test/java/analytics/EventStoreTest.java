package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import java.util.*;

import kotlin.jvm.functions.Function0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventStoreTest {
    /**
     * An in-memory database, so each test instance starts empty and builds its own tables.
     */
    private final SQLiteDatabase db = SQLiteDatabase.create(null);
    private final Context context = RuntimeEnvironment.getApplication();
    private final ComponentRuntime container = ComponentRuntime.builder(Runnable::run).addComponent(Component.of(context, Context.class)).build();

    private List<PersistedEvent> loadBatch(int limit) {
        // Priorities as stored: DEFAULT 0, VERY_LOW 1, HIGHEST 2.
        for (String sql : new String[]{"CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT, priority INTEGER)",
                "CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER, transport_name TEXT, timestamp_ms INTEGER, uptime_ms INTEGER, payload_encoding TEXT, payload BLOB)",
                "CREATE TABLE event_metadata (event_id INTEGER, name TEXT, value TEXT)",
                "CREATE TABLE log_event_dropped (log_source TEXT, reason INTEGER, events_dropped_count INTEGER)",
                "INSERT INTO transport_contexts VALUES (1, 'cct', 0), (2, 'cct', 1), (3, 'cct', 2)",
                "INSERT INTO events VALUES (1, 1, 't', 1, 1, 'json', x'7b7d'), (2, 1, 't', 2, 2, 'json', x'7b7d'), (3, 2, 't', 3, 3, 'json', x'7b7d'), (4, 3, 't', 4, 4, 'json', x'7b7d'), (5, 3, 't', 5, 5, 'json', x'7b7d')",
                "INSERT INTO event_metadata VALUES (1, 'a', '1'), (1, 'b', '2'), (4, 'c', '3')"}) {
            // Context 1 holds events 1 and 2, context 2 holds event 3, and context 3 holds events
            // 4 and 5.
            db.execSQL(sql);
        }
        TransportContext own = TransportContext.builder().setBackendName("cct").setPriority(Priority.DEFAULT).build();
        // The requested context has DEFAULT priority, yet the batch spans every context of the
        // backend.
        return (List<PersistedEvent>) new DispatchHandler(0, new g1.i_2(db, new g1.a_2(limit)), own).apply(db);
    }

    @Test
    public void loadsEventsWithMetadataUpToTheLimitAcrossPriorities() {
        // A limit of 4 out of 5 events returns ids 1 to 4 in id order and leaves out event 5.
        List<PersistedEvent> events = loadBatch(4);
        List<Long> ids = new ArrayList<>();
        for (PersistedEvent event : events) {
            ids.add(event.getId());
        }
        assertEquals(List.of(1L, 2L, 3L, 4L), ids);
        assertEquals(Map.of("a", "1", "b", "2"), events.get(0).getEvent().getMetadata());
        // An event without metadata rows gets an empty map, not null.
        assertEquals(Map.of(), events.get(1).getEvent().getMetadata());
        // Event 3 keeps its own context's priority, not the requested one.
        assertEquals(Priority.VERY_LOW, events.get(2).getTransportContext().getPriority());
        assertEquals(Map.of("c", "3"), events.get(3).getEvent().getMetadata());
    }

    @Test
    public void deletesEventsByIdAndRecordsDroppedCounts() {
        // A limit of 2 selects events 1 and 2, the ones deleted below.
        List<PersistedEvent> events = loadBatch(2);
        g1.i_2 store = new g1.i_2(db, new g1.a_2(2));
        f1.j_2 uploader = new f1.j_2(store, store);
        // An empty list deletes nothing; the second call removes ids 1 and 2.
        new DispatchHandler(12, uploader, new ArrayList<>()).execute();
        new DispatchHandler(12, uploader, events).execute();
        // Five events minus the two deleted ones leaves 3.
        assertEquals(3, DatabaseUtils.queryNumEntries(db, "events"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "events", "_id IN (1,2)"));
        HashMap<String, Integer> dropped = new HashMap<>(Map.of("log", 2));
        new DispatchHandler(13, uploader, dropped).execute();
        // Recording the same source twice adds the counts: 2 + 2 = 4.
        new DispatchHandler(13, uploader, dropped).execute();
        assertEquals(4, DatabaseUtils.longForQuery(db, "SELECT events_dropped_count FROM log_event_dropped WHERE log_source = 'log' AND reason = ?",
                new String[]{String.valueOf(LogEventDropped.Reason.INVALID_PAYLOD.getNumber())}));
    }

    private String platformValue(int kind) {
        // The handler runs as the factory of a real Firebase component.
        ComponentRuntime runtime = ComponentRuntime.builder(Runnable::run).addComponent(Component.of(context, Context.class))
                .addComponent(Component.builder(P2.a_2.class).add(com.google.firebase.components.Dependency.required(Context.class)).factory(new DispatchHandler(10, "name", new B2.c_2(kind))).build()).build();
        P2.a_2 version = runtime.get(P2.a_2.class);
        assertEquals("name", version.libraryName);
        return version.version;
    }

    @Test
    public void platformValuesAndTracedComponents() {
        assertEquals(String.valueOf(context.getApplicationInfo().targetSdkVersion), platformValue(17));
        assertEquals(String.valueOf(context.getApplicationInfo().minSdkVersion), platformValue(18));
        // Kind 19 stays empty until the watch feature is present.
        assertEquals("", platformValue(19));
        shadowOf(context.getPackageManager()).setSystemFeature("android.hardware.type.watch", true);
        assertEquals("watch", platformValue(19));
        assertEquals("", platformValue(20));
        // Spaces and slashes in the installer name become underscores, giving com.store_app_x.
        context.getPackageManager().setInstallerPackageName(context.getPackageName(), "com.store app/x");
        assertEquals("com.store_app_x", platformValue(20));
        Component<String> component = Component.builder(String.class).factory(c -> c.get(Context.class).getPackageName()).build();
        // The handler wraps the component's factory and still returns its value.
        assertEquals(context.getPackageName(), new DispatchHandler(0, "section", component).create(container));
    }

    @Test
    public void completersGetTheBlockResultUnlessCancelled() throws Exception {
        ListenableFuture<Object> future = CallbackToFutureAdapter.getFuture(new DispatchHandler(MoreExecutors.newDirectExecutorService(), () -> "done"));
        assertEquals("done", future.get());
        List<Runnable> queued = new ArrayList<>();
        List<String> ran = new ArrayList<>();
        // The executor only queues the block, so it can be run by hand after the cancel.
        ListenableFuture<Object> foreground = CallbackToFutureAdapter.getFuture(new DispatchHandler(18, (java.util.concurrent.Executor) queued::add, (Function0<Object>) () -> ran.add("ran")));
        // The completer's tag names the operation in the future's toString.
        assertTrue(foreground.toString().contains("setForegroundAsync"));
        foreground.cancel(false);
        queued.get(0).run();
        // A block that runs after cancel must not call its function.
        assertFalse(ran.contains("ran"));
    }
}
