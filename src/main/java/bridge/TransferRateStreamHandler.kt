package bridge

import android.os.Handler
import android.os.Looper
import app.ip.IpMonitor
import channel.EventSink
import channel.StreamHandler
import core.AppConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import listeners.StateListener
import unnamed.DiagnosticsLogger
import work.constraints.TaskRunner

/**
 * The transfer-rate stream, sampled every second while it has a listener. It also carries the
 * state pushes to the state stream.
 */
class TransferRateStreamHandler(private val plugin: SdkPlugin) : StreamHandler {

    private var scope: CoroutineScope? = null

    override fun onListen(events: EventSink?) {
        plugin.transferRateSink = events
        IpMonitor.listener = StateListener(4, this)
        // A new IO scope is made on each listen and cancelled in onCancel.
        scope = CoroutineScope(Dispatchers.IO).also { it.launch { DiagnosticsLogger(2, it).run() } }
    }

    override fun onCancel() {
        plugin.transferRateSink = null
        IpMonitor.listener = null
        scope?.cancel()
    }

    fun send(state: AppConfig) {
        // The state is posted to the main looper before it reaches the plug-in.
        Handler(Looper.getMainLooper()).post(TaskRunner(16, plugin, state))
    }

    fun sendRate(received: Long, sent: Long) {
        // Dropped once onCancel has cleared the sink.
        plugin.transferRateSink?.success(mapOf("received" to received, "sent" to sent))
    }
}
