/*
 * Runs callbacks once a view has been laid out, optionally only while a condition holds and, if
 * asked, on every later layout pass. onGlobalLayout does the work, and the other functions wrap it
 * with fixed arguments. It either calls onLayout at once or registers a global layout listener and
 * an attach-state listener, kept by weak reference in a ViewListenerHolder. The layout listener
 * fires onLayout once the toolbar activity's decor is laid out and the condition passes. Both
 * listeners are removed when the view detaches or dies, and also after the first call unless
 * continuous is set.
 */
package com.dorderio.core.util

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import helpers.findActivity
import app.search.ViewListenerHolder
import helpers.isDetachedOrDestroyed
import com.dorderio.core.util.Logger2
import java.lang.ref.WeakReference

/**
 * If reading isLaidOut throws, the error is logged and a non-zero width or height alone decides.
 */
fun View.isLaidOutWithSize(): Boolean {
        return try {
            isLaidOut && (width > 0 || height > 0)
        } catch (e: Throwable) {
            Logger2.log(e)
            width > 0 || height > 0
        }
    }

/** Whether [view] can no longer be laid out for its owner: its activity is gone, or the fragment of [fragmentReference] is. */
fun isDetached(view: View, fragmentReference: WeakReference<Fragment>?): Boolean =
    view.context?.let { findActivity(it) }?.isDestroyed != false ||
        fragmentReference != null && fragmentReference.get()?.isDetachedOrDestroyed != true

fun <V : View> V.onGlobalLayout(fragment: Fragment?, condition: (V.() -> Boolean)? = null, continuous: Boolean = false, onLayout: (V) -> Unit): ViewListenerHolder? {
    fun isViewAlive(view: View, fragmentReference: WeakReference<Fragment>?): Boolean {
        return view.context?.let { findActivity(it) }?.isDestroyed == false &&
                (fragmentReference == null || fragmentReference.get()?.isDetachedOrDestroyed == true)
    }

    // A fragment whose root view tag text contains this marker skips every check: onLayout runs at
    // once and null is returned.
    if (fragment?.view?.tag?.toString()?.contains("EXECUTE_LAYOUT_CHANGES_IMMEDIATELY") == true) {
        onLayout(this)
    } else {
        // Listeners are needed when layout must repeat, when the toolbar activity has a pending
        // configuration change or an unlaid decor, when the condition fails now, or when a
        // fragment is given and still alive. Otherwise the work runs right away.
        return if (continuous || getParentToolbarActivity()?.let { it.configChanged || !it.isDecorViewLaidOut() } == true ||
            (condition != null && !condition(this)) ||
            fragment?.isDetachedOrDestroyed == false
        ) {
            ViewListenerHolder().apply {
                val viewReference = WeakReference(this@onGlobalLayout)
                val fragmentReference = fragment?.let { WeakReference(it) }

                val globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        val view = viewReference.get()
                        // A collected view, or one that is no longer alive, removes the listeners
                        // without calling onLayout.
                        if (view == null || !isViewAlive(view, fragmentReference))
                            ViewListenerHolder.removeListeners(this@apply, view, this, null, 4)
                        else if ((view.getParentToolbarActivity()?.isDecorViewLaidOut() == false ||
                                    (condition != null && !condition(view))))
                            // Not ready yet: the listener stays registered and retries on the next
                            // layout pass.
                            return
                        else {
                            view.getParentToolbarActivity()?.configChanged = false
                            if (!continuous)
                                ViewListenerHolder.removeListeners(this@apply, view, this, null, 4)

                            onLayout(view)
                        }
                    }
                }
                val attachStateChangeListener = object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(view: View) = Unit
                    override fun onViewDetachedFromWindow(view: View) {
                        ViewListenerHolder.removeListeners(this@apply, view, null, this, 2)
                    }
                }

                globalLayoutListenerRef = WeakReference(globalLayoutListener)
                attachListenerRef = WeakReference(attachStateChangeListener)

                // Even with listeners installed, onLayout runs immediately if the same readiness
                // checks pass now, so a continuous observer also gets an initial call.
                if (getParentToolbarActivity()?.let { it.configChanged || !it.isDecorViewLaidOut() } != true &&
                    (condition == null || condition(this@onGlobalLayout)) &&
                    fragment?.isDetachedOrDestroyed != false
                ) {
                    onLayout(this@onGlobalLayout)
                }

                viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
                addOnAttachStateChangeListener(attachStateChangeListener)
            }
        } else {
            // No holder is returned, so there is nothing to cancel.
            onLayout(this)

            null
        }
    }

    return null
}

fun <V : View> V.observeLayout(condition: (V.() -> Boolean)? = null, continuous: Boolean = false, onLayout: (V) -> Unit) = onGlobalLayout(null, condition, continuous, onLayout)

fun <V : View> V.onGlobalLayout(condition: V.() -> Boolean, onLayout: V.() -> Unit) = onGlobalLayout(null, condition, false, onLayout)

/**
 * The holder is dropped, so callers cannot detach the listeners early.
 */
fun ViewGroup.observeGroupLayout(fragment: Fragment?, condition: (ViewGroup.() -> Boolean)? = null, onLayout: (ViewGroup) -> Unit) {
    onGlobalLayout(fragment, condition, false, onLayout)
}

/**
 * Runs [onLayout] once the view has been laid out with a non-zero width or height.
 */
fun <V : View> V.onLaidOut(fragment: Fragment?, onLayout: (V) -> Unit) = onGlobalLayout(fragment, { isLaidOutWithSize() }, false, onLayout)

/** Runs [onLayout] on this view once it is laid out with a size, outside any fragment. */
fun <V : View> V.onLaidOut(onLayout: V.() -> Unit) = onGlobalLayout(null, { isLaidOutWithSize() }, false, onLayout)

/**
 * Runs [onLayout] once the view has been laid out with a non-zero width or height.
 */
fun View.onViewLaidOut(onLayout: (View) -> Unit) {
    onLaidOut(null, onLayout)
}
