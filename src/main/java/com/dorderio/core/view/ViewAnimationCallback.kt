package com.dorderio.core.view

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import java.lang.ref.WeakReference

/**
 * Loops an animated progress drawable: when the animation ends it starts again, as long as the
 * view showing it still exists and is attached.
 */
open class ViewAnimationCallback(private val viewReference: WeakReference<View>) : Animatable2Compat.AnimationCallback() {
    override fun onAnimationEnd(drawable: Drawable?) {
        // The weak reference keeps the drawable's callback from holding the view alive. Once the
        // view is gone the loop stops.
        val view = viewReference.get() ?: return
        // A detached view is not restarted, which also ends the loop.
        if (view.isAttachedToWindow)
            // Posted, so the restart happens after this callback returns.
            view.post { (drawable as? Animatable)?.start() }
    }
}

/** The same loop for a platform animated vector drawable, registered through AnimatedVectorDrawableCompat. */
class ViewAnimationCallbackCompat(viewReference: WeakReference<View>) : ViewAnimationCallback(viewReference)
