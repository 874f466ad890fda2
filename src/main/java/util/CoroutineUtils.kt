package util

import android.app.ActivityManager
import android.content.Context
import app.device.WakeLockManager
import logging.FileLogger

fun fileLogger() = FileLogger.instance

class MemoryStats(val totalRam: Long, val availableRam: Long, val threadCount: Int)

/**
 * Device memory in bytes, and the number of live threads.
 */
fun memoryStats(ctx: Context): MemoryStats {
    /**
     * getMemoryInfo fills in the object that is passed to it.
     */
    val info = ActivityManager.MemoryInfo()
    (ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
    /**
     * Thread.activeCount is an estimate and covers only the current thread's group.
     */
    return MemoryStats(info.totalMem, info.availMem, Thread.activeCount())
}

/**
 * Gives back the wake lock a heartbeat run took (SDKHeartbeatWorker acquires it first).
 */
fun releaseWakeLock(ctx: Context) {
    WakeLockManager.instance.release()
}
