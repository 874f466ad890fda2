/*
 * Forwards a cache write for a key to CacheStore, passing context reference through.
 */
package unnamed

import android.content.Context
import ip.CacheStore
import java.lang.ref.WeakReference

suspend fun writeCache(key: String, data: ByteArray, contextRef: WeakReference<Context>?) {
    CacheStore.write(key, data, contextRef)
}
