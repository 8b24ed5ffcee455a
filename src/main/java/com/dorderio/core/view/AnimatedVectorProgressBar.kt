/*
 * ProgressBar whose constructors all swap the indeterminate drawable for an
 * AnimatedVectorDrawableCompat whose resource id is read from Config.themeFlag. They also attach
 * an animation callback that holds the view only weakly.
 */
package com.dorderio.core.view

import android.content.Context
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.dorderio.core.util.Logger2
import com.dorderio.core.base.Config
import java.lang.ref.WeakReference

open class AnimatedVectorProgressBar : ProgressBar {

    constructor(context: Context) : super(context) {
        IndeterminateHelper.setupIndeterminate(this, context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        IndeterminateHelper.setupIndeterminate(this, context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        IndeterminateHelper.setupIndeterminate(this, context)
    }

    object IndeterminateHelper {
        /**
         * With a context, an id of 0 or a failed create leaves the existing drawable untouched
         * with no callback. On success the tint is cleared so the vector keeps its own colours.
         * Without a context, the callback is attached to the current drawable instead.
         */
        fun setupIndeterminate(bar: android.widget.ProgressBar, context: Context?) {
            if (context != null) {
                val drawableId =
                    Config.themeFlag
                val dr = if (drawableId != 0) AnimatedVectorDrawableCompat.create(context, drawableId) else null
                if (dr != null) {
                    bar.indeterminateDrawable = dr
                    bar.indeterminateTintList = null

                    registerAnimationCallback(bar, dr)
                }
            } else {
                bar.indeterminateDrawable?.let { registerAnimationCallback(bar, it) }
            }
        }

        // Returns the drawable as an Animatable, or null when it cannot be animated
        fun registerAnimationCallback(view: View, drawable: Drawable) =
            (drawable as? Animatable)?.also {
                try {
                    // Through the WeakReference, the callback does not keep a detached view
                    // reachable.
                    val viewReference = WeakReference(view)
                    (drawable as? AnimatedVectorDrawableCompat)?.registerAnimationCallback(
                        ViewAnimationCallback(viewReference)
                    )
                        ?: AnimatedVectorDrawableCompat.registerAnimationCallback(
                            drawable,
                            ViewAnimationCallbackCompat(viewReference)
                        )
                } catch (e: Throwable) {
                    // Registration errors are logged, and the Animatable is still returned.
                    Logger2.log(e, 6)
                }
            }
    }
}
