package app.search

import android.view.View
import android.view.ViewTreeObserver
import java.lang.ref.WeakReference

/**
 * Holds, weakly, the layout and attach listeners that a view callback registered, so that they
 * can be removed together.
 */
class ViewListenerHolder {
    @JvmField var onGlobalLayout: WeakReference<ViewTreeObserver.OnGlobalLayoutListener>? = null
    @JvmField var onAttachStateChange: WeakReference<View.OnAttachStateChangeListener>? = null

    /**
     * Removes the listeners from [view] (the held ones unless others are given) and forgets them.
     */
    fun removeListeners(
        view: View?,
        onGlobalLayout: ViewTreeObserver.OnGlobalLayoutListener? = this.onGlobalLayout?.get(),
        onAttachStateChange: View.OnAttachStateChangeListener? = this.onAttachStateChange?.get()
    ) {
        if (view != null) {
            onGlobalLayout?.let { view.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
            onAttachStateChange?.let { view.removeOnAttachStateChangeListener(it) }
        }
        this.onGlobalLayout?.clear()
        this.onGlobalLayout = null
        this.onAttachStateChange?.clear()
        this.onAttachStateChange = null
    }
}
