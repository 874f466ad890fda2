// Replacement for datatransport's SQLiteEventStore, whose database, config and event loading are not
// public: reads events of a transport context and records dropped-event counts in its own database.
package g1;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.EncodedPayload;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;
import com.google.android.datatransport.runtime.util.PriorityMapping;

import java.util.ArrayList;

public final class i_2 {
    public final SQLiteDatabase db;
    public final a_2 s;

    public i_2(SQLiteDatabase db, a_2 config) {
        this.db = db;
        this.s = config;
    }

    public SQLiteDatabase a() {
        return this.db;
    }

    /** Up to limit events stored for the context's backend and priority. */
    public ArrayList h(SQLiteDatabase database, TransportContext context, int limit) {
        ArrayList events = new ArrayList();
        // The context's extras are not matched, unlike SQLiteEventStore.
        Cursor cursor = database.rawQuery("SELECT e._id, e.transport_name, e.timestamp_ms, e.uptime_ms, e.payload_encoding, e.payload FROM events e JOIN transport_contexts t ON e.context_id = t._id WHERE t.backend_name = ? AND t.priority = ? LIMIT ?",
                new String[]{context.getBackendName(), String.valueOf(PriorityMapping.toInt(context.getPriority())), String.valueOf(limit)});
        try {
            while (cursor.moveToNext()) {
                // No event metadata is loaded here, unlike SQLiteEventStore, which adds each
                // event's stored metadata.
                events.add(PersistedEvent.create(cursor.getLong(0), context, EventInternal.builder().setTransportName(cursor.getString(1))
                        .setEventMillis(cursor.getLong(2)).setUptimeMillis(cursor.getLong(3))
                        .setEncodedPayload(new EncodedPayload(Encoding.of(cursor.getString(4)), cursor.getBlob(5))).build()));
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    /** The ids of the events as "(1,2,3)". */
    public static String p(Iterable events) {
        StringBuilder ids = new StringBuilder("(");
        for (Object event : events) {
            if (ids.length() > 1) {
                ids.append(',');
            }
            ids.append(((PersistedEvent) event).getId());
        }
        return ids.append(')').toString();
    }

    /** Adds count to the dropped events of logSource for reason. */
    public void i(long count, LogEventDropped.Reason reason, String logSource) {
        SQLiteStatement update = this.db.compileStatement("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ? WHERE log_source = ? AND reason = ?");
        update.bindLong(1, count);
        update.bindString(2, logSource);
        update.bindLong(3, reason.getNumber());
        if (update.executeUpdateDelete() == 0) {
            ContentValues values = new ContentValues();
            values.put("log_source", logSource);
            values.put("reason", reason.getNumber());
            values.put("events_dropped_count", count);
            this.db.insert("log_event_dropped", null, values);
        }
    }
}
