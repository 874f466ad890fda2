/*
 * Runs one of three jobs behind a single Callable, picked by the kind given at construction:
 * sending a text STOMP frame over a session's WebSocket, subscribing a STOMP client to a
 * destination path, or applying a worker's result to its stored work state. The owner and payload
 * fields carry the inputs for the chosen job and are cast inside call, so a wrong pairing fails
 * with a ClassCastException. Sending writes to the connection's queue under its lock, and
 * subscribing records the path in the client's map before sending. Result handling updates work
 * specs and their dependents through the wrapper's store and database, and returns whether the
 * work should be rescheduled.
 */
package app.task2;

import okio.ByteString;
import core.DependencyDao;
import core.DependencyGraph;
import logging.FileLogger;
import androidx.room.SharedSQLiteStatement;
import androidx.work.impl.model.WorkSpec;
import core.WorkSpecStore;
import message.StompHeader;
import message.WebSocketMessage;
import io.reactivex.Completable;
import session.StompSession;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;
import stomp.StompClient;
import subscriptions.SubscriptionListener;
import util.TextUtils;
import websocket.WebSocketConnection;
import websocket.WebSocketFrame;
import androidx.work.Data;
import androidx.work.ListenableWorker.Result;
import androidx.work.Logger;
import androidx.work.WorkInfo;
import androidx.work.ListenableWorker.Result.Retry;
import androidx.work.ListenableWorker.Result.Success;
import worker.FailedResult;
import worker.StoppedResult;
import worker.SuccessResult;
import worker.WorkResult;
import worker.WorkerWrapper;
import worker.WorkerWrapperTags;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

/**
 * Owner and payload must match the kind; nothing checks their types until call runs.
 */
public final class TaskCallable implements Callable {

    public final int kind;
    /**
     * A StompSession for kind 0, a StompClient for kind 1, and the WorkResult for any other kind.
     */
    public final Object owner;
    /**
     * The frame text for kind 0, the destination path for kind 1, and the WorkerWrapper for any
     * other kind.
     */
    public final Object payload;

    public TaskCallable(int kind, Object owner, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final Object call() {
        // 0: send a STOMP frame, 1: subscribe to a path, otherwise: handle a worker's result.
        switch (kind) {
            case 0: return send((StompSession) owner, (String) payload);
            case 1: return subscribe((StompClient) owner, (String) payload);
            default:
                // Roles are swapped for this kind: payload holds the wrapper and owner holds the
                // result.
                return handleWorkerResult((WorkerWrapper) payload, (WorkResult) owner);
        }
    }

    /**
     * Returns null in every case; when the socket has failed, is closing or would overflow its
     * queue, the frame is dropped and the caller is not told.
     */
    private Object send(StompSession stompSession, String message) {
        // Throws before anything is logged when the session has no connection.
        if (stompSession.connection == null) {
            throw new IllegalStateException("Not connected");
        }
        FileLogger.getInstance().log("debug", "Send STOMP message: " + message);
        // Runs after the log line, so a null message is logged as the text null before it is
        // rejected.
        Intrinsics.checkNotNullParameter(message, "stompMessage");
        WebSocketConnection webSocketConnection = stompSession.connection;
        if (webSocketConnection != null) {
            // Encoded once as UTF-8; the byte length, not the character count, is what the queue
            // limit counts.
            ByteString encoded = ByteString.encodeUtf8(message);
            // Queue the frame unless the socket failed or is closing; close it when the queue would exceed 16 MiB.
            synchronized (webSocketConnection) {
                if (!webSocketConnection.failed && !webSocketConnection.enqueuedClose) {
                    long queueSize = webSocketConnection.queueSize;
                    byte[] data = encoded.toByteArray();
                    // 16777216 is 16 MiB. Example: with 16,777,200 bytes queued, a 20-byte frame
                    // makes 16,777,220, over the limit, so the socket closes with 1001 and the
                    // frame is dropped; a 16-byte frame makes exactly 16,777,216 and is queued.
                    if (data.length + queueSize > 16777216L) {
                        webSocketConnection.closeWithCode(1001, null);
                    } else {
                        webSocketConnection.queueSize = queueSize + data.length;
                        webSocketConnection.messageQueue.add(new WebSocketFrame(encoded));
                        // Asks the writer to drain the queue once the frame and its size are both
                        // recorded.
                        webSocketConnection.runWriter();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Allows one subscription per path. A repeat call returns Completable.complete() and sends nothing.
     */
    private Object subscribe(StompClient stompClient, String path) {
        // Fails with a NullPointerException on a null client before any state changes.
        stompClient.getClass();
        // A fresh random id per call; it is stored against the path and sent as the subscription's
        // id header.
        String subscriptionId = UUID.randomUUID().toString();
        // The path map is created on first use.
        if (stompClient.paths == null) {
            stompClient.paths = new ConcurrentHashMap<>();
        }
        if (stompClient.paths.containsKey(path)) {
            Log.d("h", "Attempted to subscribe to already-subscribed path!");
            return Completable.complete();
        }
        // The path is recorded before the frame is sent, so a repeat call for the same path
        // returns early even while the first SUBSCRIBE is still in flight.
        stompClient.paths.put(path, subscriptionId);
        ArrayList headers = new ArrayList();
        headers.add(new StompHeader("id", subscriptionId));
        headers.add(new StompHeader("destination", path));
        // With ack set to auto, the client sends no ACK frames for messages on this subscription.
        headers.add(new StompHeader("ack", "auto"));
        // Errors from the send go to a SubscriptionListener built with this client and path.
        return stompClient.send(new WebSocketMessage("SUBSCRIBE", headers, null)).doOnError(new SubscriptionListener(stompClient, path));
    }

    /**
     * Returns true when the work should be rescheduled. FailedResult and periodic workers return
     * false; a periodic worker is set up for its next period instead.
     */
    private boolean handleWorkerResult(WorkerWrapper wrapper, WorkResult result) {
        // Becomes true only for a Retry payload or a state other than 0 or 2 that isFinished
        // rejects; the stopped branch returns true on its own.
        boolean reschedule = false;
        String workSpecId = wrapper.workSpecId;
        WorkSpecStore workSpecStore = wrapper.workSpecStore;
        if (result instanceof SuccessResult) {
            Result resultPayload = ((SuccessResult) result).result;
            // Read before the statement below runs, so the branches act on the state the work had
            // when the result arrived.
            int state = workSpecStore.getState(workSpecId);
            DependencyDao dependencyDao = wrapper.database.s();
            WorkDatabase workDatabase = (WorkDatabase_Impl) dependencyDao.database;
            workDatabase.assertNotSuspendingTransaction();
            SharedSQLiteStatement statement = dependencyDao.statement;
            // The shared statement is acquired, bound to the work spec id and run in a
            // transaction; the outer finally releases it even when the transaction throws.
            SupportSQLiteStatement supportStatement = statement.acquire();
            supportStatement.bindString(1, workSpecId);
            try {
                workDatabase.beginTransaction();
                try {
                    supportStatement.execute();
                    workDatabase.setTransactionSuccessful();
                } finally {
                    workDatabase.endTransaction();
                }
            } finally {
                statement.release(supportStatement);
            }
            // State 0 returns false without any further change.
            if (state != 0) {
                if (state == 2) {
                    // Only a Success payload counts as success; a payload that is neither Success
                    // nor Retry takes the failure branch.
                    boolean succeeded = resultPayload instanceof Success;
                    WorkSpec workSpec = wrapper.workSpec;
                    String description = wrapper.workDescription;
                    if (succeeded) {
                        Logger.get().debug(WorkerWrapperTags.TAG, "Worker result SUCCESS for " + description);
                        // The stop check comes before state 3 and the output are written, so a
                        // periodic worker's success is never recorded; it is set up for its next
                        // period instead.
                        if (workSpec.isPeriodic()) {
                            wrapper.markStopped();
                            return false;
                        }
                        workSpecStore.setState(3, workSpecId);
                        Data outputData = ((Success) resultPayload).getOutputData();
                        Intrinsics.checkNotNullExpressionValue(outputData, "success.outputData");
                        workSpecStore.setOutput(workSpecId, outputData);
                        wrapper.clock.getClass();
                        // Taken once, so every dependent enqueued in this pass gets the same
                        // last-enqueue time.
                        long currentTimeMillis = System.currentTimeMillis();
                        DependencyGraph dependencyGraph = wrapper.dependencyGraph;
                        // Enqueue dependents whose prerequisites have all succeeded.
                        for (String dependentId : (ArrayList<String>) dependencyGraph.getDependentIds(workSpecId)) {
                            // Only dependents in state 5 are checked; the rest are left as they
                            // are.
                            if (workSpecStore.getState(dependentId) == 5) {
                                RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*)=0 FROM dependency WHERE work_spec_id=? AND prerequisite_id IN (SELECT id FROM workspec WHERE state!=2)", 1);
                                query.bindString(1, dependentId);
                                WorkDatabase database = (WorkDatabase_Impl) dependencyGraph.database;
                                database.assertNotSuspendingTransaction();
                                Cursor cursor = database.query(query);
                                boolean ready;
                                try {
                                    // The query yields 1 when no prerequisite is outside state 2.
                                    // Example: two prerequisites both in state 2 give a count of
                                    // 0, so the value is 1 and the dependent moves to state 1; one
                                    // prerequisite in state 4 gives a count of 1, value 0, and the
                                    // dependent stays. An empty cursor also counts as not ready.
                                    if (!cursor.moveToFirst() || cursor.getInt(0) == 0) {
                                        ready = false;
                                    } else {
                                        ready = true;
                                    }
                                } finally {
                                    cursor.close();
                                    query.release();
                                }
                                if (ready) {
                                    Logger.get().debug(WorkerWrapperTags.TAG, "Setting status to enqueued for ".concat(dependentId));
                                    workSpecStore.setState(1, dependentId);
                                    workSpecStore.setLastEnqueueTime(dependentId, currentTimeMillis);
                                }
                            }
                        }
                    } else if (resultPayload instanceof Retry) {
                        Logger.get().debug(WorkerWrapperTags.TAG, "Worker result RETRY for " + description);
                        // Retry reschedules with the not-stopped reason, and the method then
                        // returns true.
                        wrapper.rescheduleWork(WorkInfo.STOP_REASON_NOT_STOPPED);
                        reschedule = true;
                    } else {
                        Logger.get().debug(WorkerWrapperTags.TAG, "Worker result FAILURE for " + description);
                        // A periodic worker is set up for its next period instead of failed.
                        if (workSpec.isPeriodic()) {
                            wrapper.markStopped();
                            return false;
                        }
                        wrapper.setFailed(resultPayload);
                    }
                } else if (!TextUtils.isFinished(state)) {
                    wrapper.rescheduleWork(WorkInfo.STOP_REASON_UNKNOWN);
                    reschedule = true;
                }
            }
            return reschedule;
        } else if (result instanceof FailedResult) {
            // A failed result is recorded without reading the state, and the method returns false
            // at its end.
            wrapper.setFailed(((FailedResult) result).result);
        } else {
            if (!(result instanceof StoppedResult)) {
                // Any result other than the three known kinds throws.
                throw new NoWhenBranchMatchedException();
            }
            int reason = ((StoppedResult) result).reason;
            int state = workSpecStore.getState(workSpecId);
            // State 0 and finished states are left unchanged, and the method returns false.
            if (state == 0 || TextUtils.isFinished(state)) {
                Logger.get().warning(WorkerWrapperTags.TAG, "Status for " + workSpecId + " is " + TextUtils.stateName(state) + " ; not doing any work");
                return false;
            }
            Logger.get().warning(WorkerWrapperTags.TAG, "Status for " + workSpecId + " is " + TextUtils.stateName(state) + "; not doing any work and rescheduling for later execution");
            // The work goes back to state 1 with its stop reason, and its schedule request is cleared.
            workSpecStore.setState(1, workSpecId);
            workSpecStore.setStopReason(reason, workSpecId);
            workSpecStore.markScheduled(workSpecId, WorkSpec.SCHEDULE_NOT_REQUESTED_YET);
            return true;
        }
        return false;
    }

}
