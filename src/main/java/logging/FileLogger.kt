/*
 * Writes log lines to logcat and appends them, timestamped, to logFile. A polling loop zips that
 * file for upload when the server asks for logs, then trims it. One mutex serializes appends,
 * zipping, zip deletion and trimming, so none of them sees a half-written file. While logFile is
 * null, lines reach only logcat and there is nothing to zip or trim. Debug-level lines are dropped
 * before either output.
 */
package logging

import android.content.Context
import android.util.Log
import app.ip.LogSender
import app.logging.hasPendingLogs
import app.logging.uploadZip
import app.sessioncontrol.SdkController
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.zip.Deflater
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class FileLogger {
    /**
     * Stays null until a caller sets it. appendLog, zipLogFile and trimLogFile all return early
     * while it is null.
     */
    var logFile: File? = null


    companion object {
        @JvmStatic
        val instance: FileLogger by lazy { FileLogger() }


        /**
         * Any level other than the four listed is logged at debug priority.
         */
        fun logToLogcat(level: String, text: String) {
            when (level) {
                "info" -> Log.i("AcmeLog", text)
                "error" -> Log.e("AcmeLog", text)
                "warn" -> Log.w("AcmeLog", text)
                "debug" -> Log.d("AcmeLog", text)
                else -> Log.d("AcmeLog", text)
            }
        }

        /**
         * Long text is split into pieces of this size. For example, 7000 characters go out as
         * 3072, 3072 and 856.
         */
        private const val CHUNK_SIZE = 3072

        fun logChunked(level: String, text: String) {
            // Debug text returns here, so the debug branch of logToLogcat is reached only by
            // direct calls.
            if (level == "debug") return

            if (text.length <= CHUNK_SIZE) {
                logToLogcat(level, text)
            } else {
                var i = 0
                while (i < text.length) {
                    val end = (i + CHUNK_SIZE).coerceAtMost(text.length)
                    logToLogcat(level, text.substring(i, end))
                    i = end
                }
            }
        }
    }



    fun logChunked(level: String, text: String) = Companion.logChunked(level, text)

    /**
     * For callers outside coroutines: the line is written in the background, on a scope a crash
     * can wait for. A line that cannot be written is dropped: as an uncaught exception it would be
     * logged again, without end.
     */
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob() + CoroutineExceptionHandler { _, _ -> })

    /**
     * Each call is its own coroutine, so lines from calls made close together may be written out
     * of order.
     */
    fun log(level: String, text: String) {
        scope.launch { appendLog(level, text) }
    }

    suspend fun error(text: String, e: Throwable)
    {
        appendLog("error", "$text: ${e.message}")
    }

    /**
     * Every minute, asks the server whether it wants the logs; if so, uploads them zipped, then
     * trims the log file.
     */
    suspend fun checkForLoggerRequests() {
        // Never returns on its own. Only cancellation, observed at delay, ends it.
        while (true) {
            if (hasPendingLogs()) {
                val context = SdkController.instance.applicationContext
                // A null zip (no logFile) skips the upload, but deletion and trimming still run.
                zipLogFile(context)?.let { uploadZip(it, LogSender()) }
                deleteZipLog(context)
                trimLogFile()
            }
            delay(60_000)
        }
    }

    val mutex = Mutex()
    /**
     * One formatter per thread, because SimpleDateFormat is not thread-safe and appends run on
     * several IO threads.
     */
    val dateFormat: ThreadLocal<SimpleDateFormat> = ThreadLocal.withInitial { SimpleDateFormat() }

    suspend fun appendLog(level: String, text: String) {

        // debug messages are neither printed nor written to the file
        if (level == "debug") return

        // Logcat output happens before the file write and outside the mutex, so it is not delayed
        // by a zip or trim holding the lock.
        logChunked(level, text)

        val file = logFile ?: return
        val timestamp = dateFormat.get()!!.format(Date())
        val logText = "[$timestamp] [$level] $text\n"

        // The file is opened in append mode for each line, and the lock keeps the write from
        // landing while the file is being zipped or rewritten.
        mutex.withLock {
            FileOutputStream(file, true).use { fos ->
                fos.write(logText.toByteArray())
            }
        }
    }


    suspend fun debug(text: String)
    {
        appendLog("debug", text)
    }


    suspend fun error(text: String)
    {
        appendLog("error", text)
    }

    suspend fun info(text: String)
    {
        appendLog("info", text)
    }


    suspend fun zipLogFile(context: Context): File? {


        val sourceFile = logFile ?: return null
        // Fixed name, so each zip replaces the previous one and deleteZipLog finds it.
        val zipFile = File(context.filesDir, "m_log.zip")

        return mutex.withLock {

            if (zipFile.exists())
                zipFile.delete()

            FileInputStream(sourceFile).use { fis ->
                FileOutputStream(zipFile).use { fos ->
                    ZipOutputStream(fos).use { zos ->
                        zos.setLevel(Deflater.BEST_COMPRESSION)
                        val entry = ZipEntry("m_log.txt")
                        zos.putNextEntry(entry)
                        // The whole log is copied while the lock is held, so appends made
                        // meanwhile wait until the zip is complete.
                        fis.copyTo(zos)
                        zos.closeEntry()
                    }
                }
            }

            zipFile
        }
    }

    suspend fun deleteZipLog(context: Context) {

        val zipFile = File(context.filesDir, "m_log.zip")

        mutex.withLock {

            if (zipFile.exists())
                zipFile.delete()
        }
    }

    @Throws(IOException::class)
    suspend fun trimLogFile() {


        val file = logFile ?: return

        mutex.withLock {
            // above 10 MiB the oldest 1 MiB is dropped
            if (file.length() <= 10485760L)
                return

            val tempFile = File(file.parent, "temp_log.txt")

            RandomAccessFile(file, "r").use { raf ->
                val buffer = ByteArray((raf.length() - 1048576).toInt())
                raf.seek(1048576L)
                raf.readFully(buffer)
                FileOutputStream(tempFile).use { it.write(buffer) }
            }
            // The trimmed copy takes the log file's place while the lock is still held, so no
            // append goes to the old file during the swap.
            tempFile.renameTo(file)
        }
    }
}
