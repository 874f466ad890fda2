package device

import android.content.Context
import android.os.Build
import app.sessioncontrol.SessionInfo
import java.util.UUID

object DeviceIdentity {

    /**
     * A random id made once and kept in the app's preferences, so it survives restarts. The model
     * labels the device in uploaded log names.
     */
    @JvmStatic
    fun getDeviceId(ctx: Context): String {
        val prefs = ctx.getSharedPreferences("m_sdk", Context.MODE_PRIVATE)
        // A new id is made only when none is stored; apply saves it in the background.
        val id = prefs.getString("device_id", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("device_id", it).apply()
        }
        // Each call refreshes SessionInfo, even when the id was already stored.
        SessionInfo.deviceId = id
        SessionInfo.deviceInfo = Build.MODEL
        return id
    }
}
