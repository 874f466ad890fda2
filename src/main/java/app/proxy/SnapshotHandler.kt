package app.proxy

import android.content.Context
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import org.json.JSONObject
import util.DebugFlags
import util.memoryStats

object SnapshotHandler {

    /**
     * What the device offers the SDK right now; reads no network, so it may run on the main thread.
     */
    fun buildSnapshot(ctx: Context): JSONObject {
        val mem = memoryStats(ctx)
        val battery = ctx.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        val power = ctx.getSystemService(Context.POWER_SERVICE) as PowerManager
        return JSONObject()
            .put("sdkLevel", Build.VERSION.SDK_INT)
            .put("model", Build.MODEL)
            .put("totalRam", mem.totalRam)
            .put("availableRam", mem.availableRam)
            .put("battery", battery.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY))
            .put("networkType", DebugFlags.activeNetworkType(ctx).name)
            .put("batteryOptimization", !power.isIgnoringBatteryOptimizations(ctx.packageName))
    }
}
