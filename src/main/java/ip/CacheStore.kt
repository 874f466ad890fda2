package ip

import android.content.Context
import java.io.File
import java.lang.ref.WeakReference

/**
 * Cached bytes: a file in the cache directory, or memory when no context is given.
 */
object CacheStore {
    val memory = HashMap<String, ByteArray>()

    fun write(key: String, data: ByteArray, contextRef: WeakReference<Context>?) {
        // A cleared weak reference falls back to memory, the same as a null one.
        val ctx = contextRef?.get()
        // The file write replaces any earlier content under the same key.
        if (ctx == null) memory[key] = data else File(ctx.cacheDir, key).writeBytes(data)
    }
}
