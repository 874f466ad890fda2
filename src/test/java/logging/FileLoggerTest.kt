package logging

import app.ip.LogSender
import app.logging.SocketCoroutine
import app.logging.hasPendingLogs
import app.logging.uploadZip
import app.sessioncontrol.SessionInfo
import auth.AccessTokenProvider
import bridge.PluginHost
import java.io.File
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class FileLoggerTest : PluginHost() {

    /**
     * The logger is shared by the whole process, so each test points it at a freshly deleted file.
     */
    private val logger = FileLogger.instance
    private val file = File(app.filesDir, "m_log.txt")

    @Before
    fun start() {
        logger.logFile = file.apply { delete() }
    }

    @Test
    fun linesGoToTheFileWithTimeAndLevel_debugNowhere_longTextToLogcatInPieces() {
        ShadowLog.clear()
        runBlocking {
            logger.info("one")
            logger.appendLog("warn", "two")
            logger.error("three")
            logger.debug("hidden")
            // 7000 characters exceed what one logcat line takes.
            logger.info("x".repeat(7000))
        }
        val lines = file.readLines()
        assertEquals(listOf("[info] one", "[warn] two", "[error] three", "[info] " + "x".repeat(7000)), lines.map { it.substringAfter("] ") })
        // The stamp uses SimpleDateFormat's default pattern. The 120 s window allows for slow
        // runs.
        val time = SimpleDateFormat().parse(lines[0].substring(1).substringBefore("] "))!!.time
        assertTrue(System.currentTimeMillis() - time < 120_000)
        // Debug reaches neither the file nor logcat. The 7000-character line goes to logcat as
        // 3072 + 3072 + 856.
        assertEquals(listOf(3, 3, 5, 3072, 3072, 856), ShadowLog.getLogsForTag("AcmeLog").map { it.msg.length })
    }

    @Test
    fun zipDeleteAndTrim() = runBlocking {
        logger.info("zipped")
        // The zip sits next to the log and holds one entry with the log's name.
        val zip = logger.zipLogFile(app)!!
        assertEquals(File(app.filesDir, "m_log.zip"), zip)
        ZipFile(zip).use { assertEquals(file.readText(), it.getInputStream(it.getEntry("m_log.txt")).reader().readText()) }
        logger.deleteZipLog(app)
        assertFalse(zip.exists())

        val mib = 1 shl 20
        // The file holds 1 MiB of 'a' followed by 9 MiB + 1 of 'b', 10 MiB + 1 in all.
        file.writeBytes(ByteArray(mib) { 'a'.code.toByte() } + ByteArray(9 * mib + 1) { 'b'.code.toByte() })
        logger.trimLogFile()
        // Trimming drops the oldest 1 MiB and keeps the last 9 MiB + 1.
        assertEquals(9L * mib + 1, file.length())
        assertFalse(file.readText().contains('a'))
        // A file already at that size is left unchanged.
        logger.trimLogFile()
        assertEquals(9L * mib + 1, file.length())
    }

    @Test
    fun logsAskedForAfterSetupAreZippedAndUploaded() {
        val (access, refresh) = server.issueTokens("provider-1")
        server.requestLogs("provider-1")
        call("setupWithAccessToken", mapOf("tokenUrl" to server.url("/oauth2/token"), "clientId" to "provider-1", "accessToken" to access, "refreshToken" to refresh))
        // Done means uploaded and the local zip deleted.
        waitFor { server.logs.isNotEmpty() && !File(app.filesDir, "m_log.zip").exists() }
        val (name, zip) = server.logs.entries.single()
        // The name is the provider id, the device name, then a stamp of 8 digits, an underscore
        // and 9 digits.
        assertTrue(name, name.matches(Regex("provider-1-robolectric-\\d{8}_\\d{9}")))
        ZipInputStream(zip.inputStream()).use {
            assertEquals("m_log.txt", it.nextEntry!!.name)
            assertTrue(it.reader().readText().contains("[info] Setup called."))
        }
        // With a 0 s wait, takeRequest returns null once the queue is empty. first then throws if
        // no PUT was recorded.
        val put = generateSequence { server.server.takeRequest(0, TimeUnit.SECONDS) }.first { it.method == "PUT" }
        assertEquals("Bearer $access" to "application/zip", put.getHeader("Authorization") to put.getHeader("Content-Type"))
        assertTrue(server.logRequests.isEmpty())
        assertFalse(runBlocking { hasPendingLogs() })
    }

    @Test
    fun noTokenNoCheck_aBadAnswerIsNothingPending_aFailedUploadIsReported() = runBlocking {
        AccessTokenProvider.tokenEndpoint = ""
        AccessTokenProvider.customTokenMode = false
        AccessTokenProvider.token = null
        // With no endpoint, no custom mode and no token, nothing is pending and no request is
        // made.
        assertFalse(hasPendingLogs())
        assertEquals(0, server.server.requestCount)

        AccessTokenProvider.token = "not-issued"
        AccessTokenProvider.tokenExpiresAt = System.currentTimeMillis() + 60_000
        // The server never issued this token and answers 401. uploadZip returns false and logs the
        // failure.
        assertFalse(uploadZip(File(app.filesDir, "m_log.txt").apply { writeText("log") }, LogSender()))
        waitFor { file.readText().contains("[error] Log upload failed: 401 - Client Error") }

        MockWebServer().use {
            // A malformed body is logged and read as nothing pending.
            it.enqueue(MockResponse().setBody("{has_logs"))
            System.setProperty("sdk.server.base", it.url("").toString().removeSuffix("/"))
            SessionInfo.providerId = "provider-1"
            assertFalse(hasPendingLogs())
            assertEquals("/provider/logs/check-pending/provider-1", it.takeRequest().path)
        }
        waitFor { file.readText().contains("[error] Error parsing HTTP Response: ") }
    }

    @Test
    fun anUncaughtExceptionIsLoggedBeforeThePreviousHandler_errorLogCoroutineWritesToTheLog() {
        var seen = ""
        // The line is written before the previous handler runs, so that handler already finds it
        // in the file.
        SocketCoroutine { _, e -> seen = file.readText() + e.message }.uncaughtException(Thread.currentThread(), IllegalStateException("boom", RuntimeException("root")))
        assertTrue(seen, seen.endsWith("[error] An unhandled exception occurred. boom - java.lang.RuntimeException: root\nboom"))
        runBlocking { SocketCoroutine("Error on SDK setup", Exception("bad"), null, 1).invoke(this) }
        assertTrue(file.readText().contains("[error] Error on SDK setup: bad. ["))

        // a line that cannot be written is no crash, which would be logged again
        val before = Thread.getDefaultUncaughtExceptionHandler()
        var crashes = 0
        Thread.setDefaultUncaughtExceptionHandler { _, _ -> crashes++ }
        logger.logFile = File(app.filesDir, "gone/m_log.txt")
        logger.log("info", "lost")
        // Writes run on the logger's scope. Joining its children waits for the failed write before
        // the handler is restored.
        runBlocking { logger.scope.coroutineContext.job.children.forEach { it.join() } }
        Thread.setDefaultUncaughtExceptionHandler(before)
        assertEquals(0, crashes)
    }
}
