/*
 * Either refreshes the access token with a form-encoded refresh_token grant, retrying on failure,
 * or only logs a wake-lock request, depending on kind. A successful response hands its body to
 * AccessTokenProvider.updateTokens and returns. A 400 or 401 response aborts at once with
 * TokenRejectedException. A 429 or 503 response becomes RateLimitException carrying any
 * Retry-After delay, and any other error becomes IOException. After five failed attempts, an
 * IOException wrapping the last failure is thrown.
 */
package unnamed

import auth.AccessTokenProvider
import auth.RateLimitException
import auth.TokenRejectedException
import java.io.IOException
import java.net.HttpURLConnection
import kotlinx.coroutines.delay
import logging.FileLogger
import okhttp3.FormBody
import okhttp3.Request

class TokenRefreshJob(private val kind: Int, private var refCount: Int, private var tag: String?) {
  suspend fun run() {
    // kind 0 selects token refresh; any other value only logs refCount and tag.
    if (kind == 0) refreshToken() else acquireWakeLock()
  }
  // Up to five attempts: a rate-limited response waits for Retry-After (30 s if absent), any other failure waits 1 s.
  suspend fun refreshToken() {
    var attempt = 1; var lastException: Exception? = null
    // attempt runs from 1 to 5, and leaving the loop without a return leads to the final
    // IOException, whose cause is the last caught exception.
    while (attempt < 6) {
      try {
        val form = FormBody.Builder().add("grant_type", "refresh_token").add("refresh_token", AccessTokenProvider.refreshToken ?: "").add("client_id", AccessTokenProvider.clientId ?: "").build()
        val request = Request.Builder().url(AccessTokenProvider.tokenUrl).post(form).header("Content-Type", "application/x-www-form-urlencoded").build()
        // use closes the response on every path, including the early return and each thrown
        // exception.
        AccessTokenProvider.httpClient.newCall(request).execute().use { response ->
          if (response.isSuccessful) { AccessTokenProvider.updateTokens(response.body?.string() ?: ""); return }
          val code = response.code; val msg = response.message
          when (code) {
            // TokenRejectedException is rethrown by the first catch, ahead of the generic
            // Exception handler, so a rejected token is never retried.
            HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_BAD_REQUEST -> throw TokenRejectedException("Token refresh rejected: $code - $msg")
            // Retry-After is read as whole seconds and converted to milliseconds, so Retry-After:
            // 7 gives 7000 ms. A missing or non-numeric value gives null, and the 30 s default
            // applies.
            429, HttpURLConnection.HTTP_UNAVAILABLE -> throw RateLimitException("Token refresh rate-limited: HTTP $code", response.header("Retry-After")?.let { it.toLongOrNull() }?.let { it.times(1000) })
            else -> throw IOException("Token refresh HTTP error: $code - $msg")
          }
        }
      }
      catch (e: TokenRejectedException) { throw e  }
      catch (e: RateLimitException) {
        lastException = e
        val waitMs = e.retryAfterMs ?: 30_000L
        FileLogger.logChunked("warn", "Token refresh rate-limited (attempt $attempt/5), waiting ${waitMs}ms")
        // No wait follows the fifth attempt, because the loop exits straight to the final throw.
        if (attempt < 5) delay(waitMs)
      }
      catch (e: Exception) {
        lastException = e
        FileLogger.logChunked("warn", "Token refresh attempt $attempt/5 failed: ${e.message}")
        if (attempt < 5) delay(1000)
      }; attempt++
    }; throw IOException("Token refresh failed after 5 attempts: ${lastException?.message}", lastException)
  }
  /**
   * Only logs the request; no wake lock is taken here.
   */
  suspend fun acquireWakeLock() { FileLogger.instance.debug("WakeLock acquire requested. RefCount: $refCount. Tag: ${tag ?: "N/A"}") }
}
