package com.selvetix.sdk.android.internal.background

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import app.connection.ConnectionManager
import app.sessioncontrol.SdkController
import foreground.ConnectionType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import sdk.control.NetworkMode

/**
 * Hosts ALWAYS mode: shows the notification the controller set and keeps the connection.
 */
class SDKForegroundService : Service() {

    companion object {
        /**
         * Read on each onStartCommand, so a change shows at the next start.
         */
        var notificationTitle: String = ""
        var notificationText: String = ""
        var notificationIconRes: Int? = null
        var networkMode: NetworkMode = NetworkMode.ONLY_UNMETERED_NETWORKS
    }

    private var manager: ConnectionManager? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Channels exist from API 26. Creating one again with the same id updates its name.
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                NotificationChannel("selvetix_sdk", notificationTitle, NotificationManager.IMPORTANCE_LOW)
            )
            Notification.Builder(this, "selvetix_sdk")
        } else {
            @Suppress("DEPRECATION") Notification.Builder(this)
        }
        val notification = builder.setContentTitle(notificationTitle).setContentText(notificationText)
            .setSmallIcon(notificationIconRes ?: applicationInfo.icon).setOngoing(true).build()
        // From API 34 the service type must be given and match the manifest's.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        else startForeground(1, notification)
        // Each start connects, as a FOREGROUND_ONLY start does: a restart after a lost connection comes here again.
        val manager = manager ?: ConnectionManager(this, SdkController.instance).also { manager = it }
        // connect runs on IO, off the main thread that onStartCommand runs on.
        CoroutineScope(Dispatchers.IO).launch { manager.connect(networkMode) }
        // START_STICKY: the system recreates a killed service, with a null intent.
        return START_STICKY
    }

    override fun onDestroy() {
        manager?.disconnect(ConnectionType.USER_STOP)
        manager = null
        super.onDestroy()
    }
}
