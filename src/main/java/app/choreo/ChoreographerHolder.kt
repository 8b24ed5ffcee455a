/*
 * Builds a Handler on a given looper whose messages are asynchronous where the platform allows it,
 * and when the object is first used it wraps one for the main looper as a coroutine dispatcher.
 */
package app.choreo

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import androidx.annotation.VisibleForTesting
import kotlinx.coroutines.android.asCoroutineDispatcher

object ChoreographerHolder {
    @JvmField val index = 0
    @Volatile private var choreographer: Choreographer? = null

    init {
        // Wraps an async main-looper handler; any failure is ignored
        runCatching {
            createHandler(Looper.getMainLooper()).asCoroutineDispatcher()
        }.getOrNull()
    }

    @VisibleForTesting
    @JvmStatic
    fun createHandler(looper: Looper): Handler {
        // From API 28 the public static createAsync factory is called by reflection, so the
        // receiver passed to invoke is null.
        return if (Build.VERSION.SDK_INT >= 28) {
            Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
        } else {
            // Older releases use the hidden three-argument constructor, passing no callback and
            // true as its async flag.
            try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                )
                    .newInstance(looper, null, true)
            } catch (e: NoSuchMethodException) {
                // Constructor doesn't exist on this version of Android; fallback.
                Handler(looper)
            }
        }
    }
}
