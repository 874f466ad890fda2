package config

import android.content.Context
import app.net.HttpResponse
import auth.AccessTokenProvider
import com.bugsnag.android.Client
import com.bugsnag.android.OnErrorCallback
import com.bugsnag.android.Plugin
import flags.FeatureFlags
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject
import util.DebugFlags

/**
 * The flags of the server, fetched at each start. As a Bugsnag plug-in it tags reports with them
 * and drops reports while error reporting is off.
 */
object FeatureFlagRepository : Plugin {

    val instance get() = this

    @Volatile var current = FeatureFlags.DEFAULT

    private var client: Client? = null

    suspend fun fetch(ctx: Context): FeatureFlags = withContext(Dispatchers.IO) {
        // Any failure, such as a missing URL or field, falls back to DEFAULT.
        current = try {
            val request = Request.Builder().url(ServerUrls.featureFlags!!)
                .header("Authorization", "Bearer ${AccessTokenProvider.getAccessToken(false)}").build()
            HttpResponse.execute(request).use {
                val json = JSONObject(it.body!!.string())
                FeatureFlags(json.getBoolean("errorReporting"), FeatureFlags.Connection(json.getJSONObject("connection").getBoolean("allowedToConnect")))
            }
        } catch (e: Exception) {
            FeatureFlags.DEFAULT
        }
        // Tags are added only once the plug-in is loaded into a Bugsnag client.
        client?.addFeatureFlag("errorReporting", current.errorReporting.toString())
        client?.addFeatureFlag("allowedToConnect", current.connection.allowedToConnect.toString())
        current
    }

    override fun load(client: Client) {
        this.client = client
        // Returning false drops the report, so nothing is sent while reporting is off. The flag is
        // read per report.
        client.addOnError(OnErrorCallback { DebugFlags.errorReportingEnabled })
    }

    override fun unload() {
        client = null
    }
}
