package app.net

import auth.AccessTokenProvider
import config.ServerUrls
import java.io.Closeable
import java.io.File
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.source

/**
 * An OkHttp response, run on the SDK's client with the URL pointed by ServerUrls.
 */
class HttpResponse(private val response: Response) : Closeable by response {

    /**
     * The body is closed with the response, so read it before close.
     */
    val body get() = response.body
    val message get() = response.message
    val code get() = response.code

    fun isSuccessful() = response.isSuccessful

    companion object {
        /**
         * Only the URL is rewritten through ServerUrls.url; the call is synchronous and blocks its
         * thread.
         */
        fun execute(request: Request) = HttpResponse(
            AccessTokenProvider.httpClient.newCall(request.newBuilder().url(ServerUrls.url(request.url.toString())).build()).execute()
        )
    }
}

object MediaTypeParser {
    fun parse(s: String) = s.toMediaType()
}

class FileRequestBody(private val mediaType: MediaType?, private val file: File) : RequestBody() {
    override fun contentType() = mediaType
    /**
     * Read on each call, so the file must not change before writeTo.
     */
    override fun contentLength() = file.length()
    override fun writeTo(sink: BufferedSink) {
        file.source().use { sink.writeAll(it) }
    }
}
