package analytics;

import D0.r_2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Trace;
import android.util.Log;

import com.google.firebase.FirebaseCommonRegistrar;

import k4.p_2;

import t0.o_2;

import unnamed.MapBuilders;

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

/**
 * One class for several callback interfaces; type picks the branch, and first and second are cast
 * per branch, so a wrong type and argument pair fails with ClassCastException.
 */
public final class DispatchHandler implements I1.c_2,k2.c_2,h1.b_2,g1.g_2,J2.a_2,R3.a_2,R3.b_2,n.i_2 {
    // Selects which of the merged callbacks this instance performs.
    public final int type;
    public final Object first;
    public final Object second;

    /**
     * size is stored as the branch selector type, not as a count.
     */
    public DispatchHandler(int size, Object owner, Object storage) {
        this.type = size;
        this.first = owner;
        this.second = storage;
    }

    @Override
    public void a(J2.b_2 result) {
        ((J2.a_2) this.first).a(result);
        ((J2.a_2) this.second).a(result);
    }

    @Override
    public void accept(Object obj) {
        q5.a_2 webSocketErrorEvent = (q5.a_2) obj;
        Z0.h_2 client = (Z0.h_2) this.first;
        // n2 of 0 sends the CONNECT frame, 1 handles a plain close, 2 a close with error; any
        // other value is ignored.
        int n2 = J.i_2.b(webSocketErrorEvent.a);
        if (n2 != 0) {
            if (n2 != 1) {
                if (n2 != 2) {
                    return;
                }
                Log.d("h", "Socket closed with error");
                ((i4.d_2) client.i).d(webSocketErrorEvent);
                return;
            }
            Log.d("h", "Socket closed");
            client.c();
            return;
        }
        ArrayList headers = new ArrayList<>();
        headers.add(new q5.b_2("accept-version", "1.1,1.2"));
        StringBuilder builder = new StringBuilder();
        String heartBeat = MapBuilders.h(((p5.a_2) client.j).c, ",0", builder);
        headers.add(new q5.b_2("heart-beat", heartBeat));
        // Headers from second are appended after the two defaults, so they follow accept-version
        // and heart-beat.
        headers.addAll((List) this.second);
        String stringBuilder = new q5.c_2("CONNECT", headers, null).a();
        J.b_2 stompSession = (J.b_2) client.a;
        i3.a_2 sendAction = new i3.a_2(0, stompSession, stringBuilder);
        O3.a_2 completable = new W3.b_2(3, sendAction);
        DispatchHandler handler = new DispatchHandler(16, client, webSocketErrorEvent);
        completable.b(new V3.b_2(handler));
    }

    @Override
    public Object apply(Object object) {
        SQLiteDatabase database = (SQLiteDatabase) object;
        g1.i_2 eventStore = (g1.i_2) this.first;
        g1.a_2 config = eventStore.s;
        int limit = config.b;
        Z0.j_2 transportContext = (Z0.j_2) this.second;
        // Reads up to config.b events for the context's own priority first, then tops up from the
        // others; with limit 100 and 70 found, 30 remain.
        ArrayList arrayList = eventStore.h(database, transportContext, limit);
        for (W0.c_2 priority : W0.c_2.values()) {
            // The context's own priority was already read above, so it is skipped here.
            if (priority != transportContext.c) {
                int size = arrayList.size();
                int remaining = config.b - size;
                // Stops once the limit is reached, so later priorities are not queried.
                if (remaining <= 0) {
                    break;
                }
                arrayList.addAll(eventStore.h(database, transportContext.b(priority), remaining));
            }
        }
        HashMap metadata = new HashMap<>();
        // Builds a list such as event_id IN (4,7,9) from the collected event ids.
        StringBuilder selection = new StringBuilder("event_id IN (");
        for (int i2 = 0; i2 < arrayList.size(); i2++) {
            selection.append(((g1.b_2) arrayList.get(i2)).a);
            if (i2 < arrayList.size() - 1) {
                selection.append(',');
            }
        }
        StringBuilder closedSelection = selection.append(')');
        Cursor cursor = database.query("event_metadata", new String[]{"event_id", "name", "value"}, closedSelection.toString(),
                null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                long eventId = cursor.getLong(0);
                Set values = (Set) metadata.get(eventId);
                if (values == null) {
                    values = new HashSet<>();
                    metadata.put(eventId, values);
                }
                values.add(new g1.h_2(cursor.getString(1), cursor.getString(2)));
            }
        }
        finally {
            // Closes the cursor even when reading a row throws.
            cursor.close();
        }
        ListIterator iterator = arrayList.listIterator();
        while (iterator.hasNext()) {
            g1.b_2 event = (g1.b_2) iterator.next();
            // Events with no metadata rows stay unchanged in the list.
            if (!metadata.containsKey(event.a)) {
                continue;
            }
            Z0.h_2 builderWithMetadata = event.c.c();
            long eventId = event.a;
            for (g1.h_2 entry : (Set<g1.h_2>) metadata.get(eventId)) {
                builderWithMetadata.a(entry.a, entry.b);
            }
            Z0.i_2 eventInternal = builderWithMetadata.b();
            // set replaces the element in place, keeping list order, the event id and b.
            iterator.set(new g1.b_2(eventId, event.b, eventInternal));
        }
        return arrayList;
    }

    @Override
    public Object b(n.h_2 completer) {
        switch (this.type) {
            case 18: {
                AtomicBoolean cancelled = new AtomicBoolean(false);
                o_2 onCancel = new o_2(cancelled, 0);
                t0.l_2 directExecutor = t0.l_2.INSTANCE;
                n.g_2 future = completer.c;
                // With no future the cancel hook is not registered, so the task's cancelled flag
                // can never be set.
                if (future != null) {
                    future.a(onCancel, directExecutor);
                }
                D0.a_2 task = new D0.a_2(cancelled, completer, (r_2) this.second, 5);
                ((Executor) this.first).execute(task);
                return "setForegroundAsync";
            }
            default: {
                AtomicBoolean cancelled = new AtomicBoolean(false);
                o_2 onCancel = new o_2(cancelled, 1);
                t0.l_2 directExecutor = t0.l_2.INSTANCE;
                n.g_2 future = completer.c;
                if (future != null) {
                    future.a(onCancel, directExecutor);
                }
                D0.a_2 task = new D0.a_2(cancelled, completer, (w4.a_2) this.second);
                ((ExecutorService) this.first).execute(task);
                return p_2.a;
            }
        }
    }

    @Override
    public void c(I1.h_2 task) {
        switch (this.type) {
            // Types 2 and 5 complete with completeUnitResult; every other type uses
            // completeResult.
            case 2:
            case 5: {
                H0.j_2 result = (H0.j_2) this.second;
                WorkConstants.completeUnitResult(task, result);
                return;
            }
            default: {
                H0.j_2 result = (H0.j_2) this.second;
                WorkConstants.completeResult(task, result);
                return;
            }
        }
    }

    @Override
    public Object e() {
        switch (this.type) {
            case 12: {
                g1.i_2 eventStore = (g1.i_2) ((f1.j_2) this.first).c;
                Iterable ids = (Iterable) this.second;
                // An empty id collection skips the DELETE entirely.
                if (ids.iterator().hasNext()) {
                    String statement = "DELETE FROM events WHERE _id in " + g1.i_2.p(ids);
                    eventStore.a().compileStatement(statement).execute();
                }
                return null;
            }
            default: {
                f1.j_2 uploader = (f1.j_2) this.first;
                for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) this.second).entrySet()) {
                    // Each Integer count is widened to long and recorded under its key with reason
                    // INVALID_PAYLOD.
                    long count = ((Integer) entry.getValue()).intValue();
                    c1.c_2 reason = c1.c_2.INVALID_PAYLOD;
                    String key = (String) entry.getKey();
                    ((g1.i_2) uploader.i).i(count, reason, key);
                }
                return null;
            }
        }
    }

    @Override
    public Object g(k2.r_2 object) {
        switch (this.type) {
            // Builds a value chosen by p of second and pairs it with the name in first; missing
            // information gives an empty string, never null.
            case 10: {
                Context context = (Context) object.b(Context.class);
                String value;
                switch (((B2.c_2) this.second).p) {
                    case 17: {
                        ApplicationInfo applicationInfo = context.getApplicationInfo();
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
                        // Checks run in order tv, watch, auto, embedded and the first match wins;
                        // embedded is only checked from API 26, and no match gives "".
                        value = context.getPackageManager().hasSystemFeature("android.hardware.type.television")
                                ? "tv"
                                : context.getPackageManager().hasSystemFeature("android.hardware.type.watch")
                                ? "watch"
                                : context.getPackageManager()
                                .hasSystemFeature("android.hardware.type.automotive") ? "auto"
                                : sdkInt >= 26 && context.getPackageManager()
                                .hasSystemFeature("android.hardware.type.embedded") ? "embedded" : "";
                        break;
                    }
                    default: {
                        String installerPackageName = context.getPackageManager()
                                .getInstallerPackageName(context.getPackageName());
                        // With no recorded installer the value is an empty string.
                        value = installerPackageName != null ? FirebaseCommonRegistrar.a(installerPackageName) : "";
                        break;
                    }
                }
                return new P2.a_2((String) this.first, value);
            }
            default: {
                String sectionName = (String) this.first;
                k2.a_2 component = (k2.a_2) this.second;
                // endSection in finally keeps trace sections balanced even when the component
                // factory throws.
                try {
                    Trace.beginSection(sectionName);
                    return component.f.g(object);
                }
                finally {
                    Trace.endSection();
                }
            }
        }
    }

    @Override
    public void run() {
        Z0.h_2 client = (Z0.h_2) this.first;
        Log.d("h", "Publish open");
        ((i4.d_2) client.i).d((q5.a_2) this.second);
    }

    /**
     * This constructor fixes type 19, which takes the default branch of b with an ExecutorService.
     */
    public DispatchHandler(ExecutorService executor, w4.a_2 block) {
        this.type = 19;
        this.first = executor;
        this.second = block;
    }
}
