package app.toast

import android.content.Context
import android.content.ContextWrapper
import android.view.Display
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import com.dorderio.core.util.Logger2

/**
 * Context for the view of [toast]: its application context hands out a window manager that
 * drops the toast when its window token is no longer valid (API 25) instead of throwing.
 */
class ToastContextWrapper(base: Context?, private val toast: Toast) : ContextWrapper(base) {
    /**
     * A new wrapper on each call, differing from the real application context only in its window
     * service.
     */
    override fun getApplicationContext(): Context = ApplicationContext(baseContext.applicationContext)

    private inner class ApplicationContext(base: Context) : ContextWrapper(base) {
        override fun getSystemService(name: String): Any? =
            if (name == Context.WINDOW_SERVICE)
                SafeWindowManager(baseContext.getSystemService(name) as WindowManager)
            else
                super.getSystemService(name)
    }

    /**
     * Delegation forwards every other WindowManager call to base unchanged.
     */
    private inner class SafeWindowManager(private val base: WindowManager) : WindowManager by base {
        override fun addView(view: View, params: ViewGroup.LayoutParams) {
            try {
                base.addView(view, params)
            } catch (e: WindowManager.BadTokenException) {
                // Dropped and logged instead of thrown, so the app keeps running.
                Logger2.log(Exception("Toast not shown, window token gone: $toast", e), 4)
            }
        }
    }
}
