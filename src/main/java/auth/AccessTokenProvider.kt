package auth

import android.util.Base64
import app.sessioncontrol.SessionInfo
import config.ServerUrls
import errors.exceptionOnly
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import unnamed.TokenRefreshJob
import java.util.concurrent.TimeUnit

class RateLimitException(message: String, val retryAfterMs: Long?) : Exception(message)

class TokenRejectedException(message: String) : Exception(message)

/**
 * The token of the session. In the default mode it is fetched with the client credentials; in
 * the custom mode the caller's token is used and renewed with its refresh token.
 */
object AccessTokenProvider {

    var tokenEndpoint: String = ""
        set(value) {
            // The given value is resolved through ServerUrls.url, so the endpoint always holds the
            // resolved URL.
            field = ServerUrls.url(value)
        }
    val tokenUrl: String
        get() = tokenEndpoint

    var clientId: String? = null
    var clientSecret: String? = null
    /**
     * A var: callers such as HttpResponse and StompClient read it at call time.
     */
    var httpClient: OkHttpClient = createClient()
    var customTokenMode = false

    @Volatile var token: String? = null
    val accessToken: String?
        get() = token
    var refreshToken: String? = null
    var parsedToken: JSONObject? = null

    /**
     * Expiry in epoch milliseconds, 0 when unknown.
     */
    @Volatile var tokenExpiresAt = 0L

    fun createClient(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * The claims of a JWT; its exp sets the expiry and its sub the provider id of the log URLs.
     * Anything else gives null.
     */
    fun parseToken(t: String?): JSONObject? = try {
        // The claims are the second dot-separated part, base64url without padding. A token with
        // fewer parts throws and gives null.
        val claims = JSONObject(String(Base64.decode(t!!.split(".")[1], Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)))
        // exp is in seconds: 1000 gives 1,000,000 ms. A missing exp gives 0, meaning unknown.
        tokenExpiresAt = claims.optLong("exp") * 1000
        SessionInfo.providerId = claims.optString("sub", null)
        claims
    } catch (e: Exception) {
        null
    }

    /**
     * Set up for a token: an endpoint and a client, with a secret or, in the custom mode, a token.
     */
    fun isTokenReady() = tokenEndpoint.isNotEmpty() && !clientId.isNullOrEmpty() &&
        !(if (customTokenMode) token else clientSecret).isNullOrEmpty()

    fun bearer() = token

    fun getExpiry() = tokenExpiresAt / 1000

    /**
     * Goes negative once expired, for example "-30 s".
     */
    fun expiresInString() = "${(tokenExpiresAt - System.currentTimeMillis()) / 1000} s"

    fun updateTokens(body: String) {
        val json = JSONObject(body)
        val access = json.getString("access_token")
        // A reply without refresh_token keeps the previous one.
        refreshToken = json.optString("refresh_token").ifEmpty { refreshToken }
        parsedToken = parseToken(access)
        // expires_in overrides the JWT's exp: 3600 gives now + 3,600,000 ms.
        if (json.has("expires_in")) tokenExpiresAt = System.currentTimeMillis() + json.getLong("expires_in") * 1000
        // The token is written last, after its expiry, for readers of the volatile field.
        token = access
    }

    suspend fun requestToken() = withContext(Dispatchers.IO) {
        if (customTokenMode) {
            TokenRefreshJob(0, 0, null).refreshToken()
        } else {
            val form = FormBody.Builder().add("grant_type", "client_credentials").add("client_id", clientId ?: "").add("client_secret", clientSecret ?: "").build()
            httpClient.newCall(Request.Builder().url(tokenEndpoint).post(form).build()).execute().use { response ->
                if (!response.isSuccessful) throw TokenRejectedException("Token request rejected: ${response.code} - ${response.message}")
                updateTokens(response.body?.string() ?: "")
            }
        }
    }

    suspend fun refresh(forceRefresh: Boolean) {
        // An expiry of 0 (unknown) always counts as past, so a refresh is made.
        if (forceRefresh || tokenExpiresAt <= System.currentTimeMillis()) requestToken()
    }

    /**
     * A token that has not expired, fetched anew when needed; null when none can be had.
     */
    suspend fun getAccessToken(checkContext: Boolean): String? {
        try {
            // A failure is logged, and a held token is still returned while unexpired.
            refresh(forceRefresh = token == null)
        } catch (e: Exception) {
            exceptionOnly("Could not get an access token", e)
        }
        // An absent or expired token gives null.
        return token?.takeIf { tokenExpiresAt > System.currentTimeMillis() }
    }
}
