package bridge

import android.os.Handler
import android.os.Looper
import channel.EventSink
import channel.StreamHandler
import work.constraints.TaskRunner

/**
 * The location stream. Each location goes to the plug-in's sink on the main thread.
 */
class LocationStreamHandler(private val plugin: SdkPlugin) : StreamHandler {

    override fun onListen(events: EventSink?) {
        // A null sink clears the stream, the same as onCancel.
        plugin.locationSink = events
    }

    override fun onCancel() {
        plugin.locationSink = null
    }

    fun sendLocation(json: String) {
        // Posted to the main looper from whatever thread the location arrives on.
        Handler(Looper.getMainLooper()).post(TaskRunner(15, json, plugin))
    }
}
