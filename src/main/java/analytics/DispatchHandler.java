/*
 * One callback class plugs into several callback interfaces: each interface method casts first and
 * second to what its path needs, and some also branch on type. The paths cover
 * STOMP-over-WebSocket lifecycle events, loading queued transport events with their metadata from
 * SQLite, deleting events or recording dropped-event counts, building Firebase component values,
 * and running blocks on executors for CallbackToFutureAdapter completers. accept sends a CONNECT
 * frame and subscribes a type 16 instance, whose run publishes the open event once the send
 * completes. The creator must pair type, first and second with the interface the instance is
 * handed to, or a cast fails with ClassCastException.
 */
package analytics;

import kotlin.jvm.functions.Function0;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Trace;
import android.util.Log;

import kotlin.Unit;

import t0.o_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DispatchHandler implements com.google.android.gms.tasks.OnCompleteListener,com.google.firebase.components.ComponentFactory,com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection,g1.g_2,com.google.firebase.inject.Deferred.DeferredHandler,io.reactivex.functions.Consumer,io.reactivex.functions.Action,androidx.concurrent.futures.CallbackToFutureAdapter.Resolver {
    // Selects which of the merged callbacks this instance performs.
    public final int type;
    /**
     * Its meaning depends on the path: an executor, a STOMP client, an event store, a deferred
     * handler, an uploader or a name.
     */
    public final Object first;
    /**
     * The partner value for first: a header list, transport context, block, id list, count map,
     * result target, selector holder, component or event.
     */
    public final Object second;

    /**
     * Takes the branch selector and the two values that branch casts and uses.
     */
    public DispatchHandler(int type, Object first, Object second) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    /**
     * Passes the same provider to first and then to second, so both deferred handlers see it in
     * that order.
     */
    @Override
    public void handle(com.google.firebase.inject.Provider result) {
        ((com.google.firebase.inject.Deferred.DeferredHandler) this.first).handle(result);
        ((com.google.firebase.inject.Deferred.DeferredHandler) this.second).handle(result);
    }

    @Override
    public void accept(Object obj) {
        websocket.WebSocketErrorEvent webSocketErrorEvent = (websocket.WebSocketErrorEvent) obj;
        stomp.StompClient client = (stomp.StompClient) this.first;
        // Ordinal 0 sends the CONNECT frame, 1 logs and disconnects without publishing, 2 logs and
        // forwards the event to lifecycle, and any other ordinal is ignored.
        int n2 = webSocketErrorEvent.type.ordinal();
        if (n2 != 0) {
            if (n2 != 1) {
                if (n2 != 2) {
                    return;
                }
                Log.d("h", "Socket closed with error");
                client.lifecycle.onNext(webSocketErrorEvent);
                return;
            }
            Log.d("h", "Socket closed");
            client.disconnect();
            return;
        }
        // The header order is fixed: accept-version, then heart-beat, then the caller's extra
        // headers taken from second.
        ArrayList headers = new ArrayList<>();
        headers.add(new message.StompHeader("accept-version", "1.1,1.2"));
        // The value is the client heartbeat followed by ,0; for example, a clientHeartbeat of
        // 10000 gives 10000,0.
        headers.add(new message.StompHeader("heart-beat", client.heartBeat.clientHeartbeat + ",0"));
        headers.addAll((List) this.second);
        String connectFrame = new message.WebSocketMessage("CONNECT", headers, null).compile();
        // The frame goes out through TaskCallable on the client's session, and only when that
        // Completable completes does the type 16 instance's run publish the event, so the open
        // event follows the send.
        io.reactivex.Completable.fromCallable(new app.task2.TaskCallable(0, client.session, connectFrame))
                .subscribe(new DispatchHandler(16, client, webSocketErrorEvent));
    }

    @Override
    public Object apply(Object object) {
        // Runs with an open database: first is the event store and second is the transport context
        // whose events are loaded.
        SQLiteDatabase database = (SQLiteDatabase) object;
        g1.i_2 eventStore = (g1.i_2) this.first;
        g1.a_2 config = eventStore.s;
        // config.b caps the total number of events requested across all priorities.
        int limit = config.b;
        com.google.android.datatransport.runtime.TransportContext transportContext = (com.google.android.datatransport.runtime.TransportContext) this.second;
        ArrayList events = eventStore.h(database, transportContext, limit);
        // Events at the context's own priority load first, and other priorities fill the rest in
        // Priority.values() order. For example, limit 10 with 7 found leaves 3 for the next
        // priority, and the loop stops once nothing is left.
        for (com.google.android.datatransport.Priority priority : com.google.android.datatransport.Priority.values()) {
            if (priority != transportContext.getPriority()) {
                int remaining = config.b - events.size();
                if (remaining <= 0) {
                    break;
                }
                events.addAll(eventStore.h(database, transportContext.withPriority(priority), remaining));
            }
        }
        HashMap metadata = new HashMap<>();
        // Builds a comma-separated id list; for example, ids 4, 9 and 12 give event_id IN
        // (4,9,12).
        StringBuilder selection = new StringBuilder("event_id IN (");
        for (int i = 0; i < events.size(); i++) {
            selection.append(((com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent) events.get(i)).getId());
            if (i < events.size() - 1) {
                selection.append(',');
            }
        }
        Cursor cursor = database.query("event_metadata", new String[]{"event_id", "name", "value"}, selection.append(')').toString(),
                null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                long eventId = cursor.getLong(0);
                // Keys are boxed Longs from the long id, so the later containsKey and get calls
                // with event.getId() match them. Each row adds a (name, value) pair to its event's
                // Set, so duplicate pairs collapse.
                Set values = (Set) metadata.get(eventId);
                if (values == null) {
                    values = new HashSet<>();
                    metadata.put(eventId, values);
                }
                values.add(new g1.h_2(cursor.getString(1), cursor.getString(2)));
            }
        }
        finally {
            // Closing in finally releases the cursor even if reading a row throws.
            cursor.close();
        }
        ListIterator iterator = events.listIterator();
        while (iterator.hasNext()) {
            com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent event = (com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent) iterator.next();
            // An event with no metadata rows stays exactly as loaded.
            if (!metadata.containsKey(event.getId())) {
                continue;
            }
            com.google.android.datatransport.runtime.EventInternal.Builder builderWithMetadata = event.getEvent().toBuilder();
            long eventId = event.getId();
            for (g1.h_2 entry : (Set<g1.h_2>) metadata.get(eventId)) {
                builderWithMetadata.addMetadata(entry.a, entry.b);
            }
            com.google.android.datatransport.runtime.EventInternal eventInternal = builderWithMetadata.build();
            // set replaces the element in place, keeping list order, the event id and its context.
            iterator.set(com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent.create(eventId, event.getTransportContext(), eventInternal));
        }
        return events;
    }

    @Override
    public Object attachCompleter(androidx.concurrent.futures.CallbackToFutureAdapter.Completer completer) {
        // Type 18 runs on a plain Executor and returns the tag setForegroundAsync. Every other
        // type, including 19 from the two-argument constructor, needs an ExecutorService and
        // returns Unit as the tag CallbackToFutureAdapter uses to describe the future.
        switch (this.type) {
            case 18: {
                // The flag is shared by the cancellation listener and the queued block. The
                // listener is registered before execute, so it is in place before the block can
                // start, and DirectExecutor runs it on the cancelling thread.
                AtomicBoolean cancelled = new AtomicBoolean(false);
                o_2 onCancel = new o_2(cancelled, 0);
                completer.addCancellationListener(onCancel, androidx.work.DirectExecutor.INSTANCE);
                ((Executor) this.first).execute(new D0.a_2(cancelled, completer, (Function0) this.second, 5));
                return "setForegroundAsync";
            }
            default: {
                AtomicBoolean cancelled = new AtomicBoolean(false);
                o_2 onCancel = new o_2(cancelled, 1);
                completer.addCancellationListener(onCancel, androidx.work.DirectExecutor.INSTANCE);
                ((ExecutorService) this.first).execute(new D0.a_2(cancelled, completer, (Function0) this.second));
                return Unit.INSTANCE;
            }
        }
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        // Types 2 and 5 pass the finished task to completeUnitResult and all other types to
        // completeResult, with second as the target in both.
        switch (this.type) {
            case 2:
            case 5: {
                WorkConstants.completeUnitResult(task, (H0.j_2) this.second);
                return;
            }
            default: {
                WorkConstants.completeResult(task, (H0.j_2) this.second);
                return;
            }
        }
    }

    @Override
    public Object execute() {
        switch (this.type) {
            // Type 12 deletes the listed event rows; first is the uploader whose c field holds the
            // event store.
            case 12: {
                g1.i_2 eventStore = (g1.i_2) ((f1.j_2) this.first).c;
                Iterable ids = (Iterable) this.second;
                // The emptiness check means no DELETE statement is compiled or run for an empty id
                // list.
                if (ids.iterator().hasNext()) {
                    eventStore.a().compileStatement("DELETE FROM events WHERE _id in " + g1.i_2.p(ids)).execute();
                }
                return null;
            }
            // Every other type records dropped-event counts, where each map entry pairs a String
            // key with an Integer count.
            default: {
                f1.j_2 uploader = (f1.j_2) this.first;
                for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) this.second).entrySet()) {
                    // The Integer widens to long, and every entry is given the same INVALID_PAYLOD
                    // reason, spelled as the library's constant.
                    long count = ((Integer) entry.getValue()).intValue();
                    com.google.android.datatransport.runtime.firebase.transport.LogEventDropped.Reason reason = com.google.android.datatransport.runtime.firebase.transport.LogEventDropped.Reason.INVALID_PAYLOD;
                    String key = (String) entry.getKey();
                    ((g1.i_2) uploader.i).i(count, reason, key);
                }
                // Returns null because this critical section produces no value.
                return null;
            }
        }
    }

    @Override
    public Object create(com.google.firebase.components.ComponentContainer object) {
        switch (this.type) {
            // Type 10 returns a P2.a_2 pairing the name in first with a value chosen by the
            // selector p on second.
            case 10: {
                Context context = object.get(Context.class);
                String value;
                switch (((B2.c_2) this.second).p) {
                    case 17: {
                        ApplicationInfo applicationInfo = context.getApplicationInfo();
                        // Without ApplicationInfo, both SDK cases yield an empty string.
                        value = applicationInfo != null ? String.valueOf(applicationInfo.targetSdkVersion) : "";
                        break;
                    }
                    case 18: {
                        ApplicationInfo applicationInfo = context.getApplicationInfo();
                        value = applicationInfo != null ? String.valueOf(applicationInfo.minSdkVersion) : "";
                        break;
                    }
                    case 19: {
                        int sdkInt = Build.VERSION.SDK_INT;
                        // Checks run in the order tv, watch, auto, embedded, and the first match
                        // wins. Embedded is checked only from Android O, and a device that matches
                        // none yields an empty string.
                        value = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEVISION)
                                ? "tv"
                                : context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH)
                                ? "watch"
                                : context.getPackageManager()
                                .hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE) ? "auto"
                                : sdkInt >= Build.VERSION_CODES.O && context.getPackageManager()
                                .hasSystemFeature(PackageManager.FEATURE_EMBEDDED) ? "embedded" : "";
                        break;
                    }
                    default: {
                        String installerPackageName = context.getPackageManager()
                                .getInstallerPackageName(context.getPackageName());
                        // Spaces and slashes become underscores, so a b/c becomes a_b_c, and a
                        // null installer gives an empty string.
                        value = installerPackageName != null ? installerPackageName.replace(' ', '_').replace('/', '_') : "";
                        break;
                    }
                }
                return new P2.a_2((String) this.first, value);
            }
            // Other types wrap the component's own factory in a trace section named by first, and
            // the finally ends the section even when the factory throws, keeping begin and end
            // balanced.
            default: {
                String sectionName = (String) this.first;
                com.google.firebase.components.Component component = (com.google.firebase.components.Component) this.second;
                try {
                    Trace.beginSection(sectionName);
                    return component.getFactory().create(object);
                }
                finally {
                    Trace.endSection();
                }
            }
        }
    }

    /**
     * This is the Action run after accept's CONNECT send completes: it logs and publishes the
     * stored event on the client's lifecycle.
     */
    @Override
    public void run() {
        stomp.StompClient client = (stomp.StompClient) this.first;
        Log.d("h", "Publish open");
        client.lifecycle.onNext((websocket.WebSocketErrorEvent) this.second);
    }

    /**
     * This constructor fixes type 19, which takes the default branch of attachCompleter
     * with an ExecutorService.
     */
    public DispatchHandler(ExecutorService executor, Function0 block) {
        this.type = 19;
        this.first = executor;
        this.second = block;
    }
}
