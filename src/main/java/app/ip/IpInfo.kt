package app.ip

import android.content.Context
import app.net.HttpResponse
import auth.AccessTokenProvider
import config.ServerUrls
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import location.IpWatcher
import okhttp3.Request
import org.json.JSONObject

/**
 * A public IP with its type, country code and city.
 */
data class IpInfo(val ip: String, val ipType: String = "", val countryCode: String = "", val city: String = "")

/**
 * Marks the log upload of the SDK.
 */
class LogSender

object IpInfoFetcher {

    /**
     * Runs on IO. A missing body throws at body!!, and a non-JSON body throws in JSONObject.
     */
    private suspend fun get(url: String) = withContext(Dispatchers.IO) {
        val request = Request.Builder().url(url).header("Authorization", "Bearer ${AccessTokenProvider.getAccessToken(false)}").build()
        HttpResponse.execute(request).use { JSONObject(it.body!!.string()) }
    }

    /**
     * The device's public IP, or null when it cannot be had.
     */
    suspend fun fetchIpFromIpinfo(): IpInfo? = try {
        IpInfo(get(ServerUrls.ipInfo!!).getString("ip"))
    } catch (e: Exception) {
        null
    }

    /**
     * The IP's type and location. The IP and the time are kept in the preferences, and the
     * location goes to the plug-in's location stream.
     */
    suspend fun fetchIpInfo(ctx: Context, ip: String): IpInfo {
        // Unlike fetchIpFromIpinfo, this throws on failure.
        val json = get("${ServerUrls.ipInfo!!}/$ip")
        // The stored ip is the argument, not the one in the reply. apply() writes in the
        // background.
        ctx.getSharedPreferences("m_sdk", Context.MODE_PRIVATE).edit()
            .putString("lk_ip_data", ip).putLong("lk_ip_ts", System.currentTimeMillis()).apply()
        // Sent only when a listener is set. Fields missing from the reply become empty strings.
        IpWatcher.locationListener?.sendLocation(JSONObject().put("ip_type", json.optString("ip_type"))
            .put("location", JSONObject().put("country_code", json.optString("country_code")).put("city", json.optString("city")).put("region", json.optString("region"))).toString())
        // The reply must hold "ip", or getString throws.
        return IpInfo(json.getString("ip"), json.optString("ip_type"), json.optString("country_code"), json.optString("city"))
    }
}
