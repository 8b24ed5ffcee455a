/*
 * Shows short text toasts on the UI thread and anchored tooltip toasts, and offers overloads that
 * resolve string resources through ThemeUtils.getString. iToast registers each wrapper in
 * ToasterRegistry under the ToasterRegistry.instance lock and removes it 5000 ms later, and
 * eatAllToasts cancels and clears that same list under the same lock. Tooltips from showTooltip
 * are never registered, so eatAllToasts does not cancel them.
 */
@file:JvmMultifileClass
@file:JvmName("ToasterKt")

package com.dorderio.core.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.dorderio.core.util.Logger2
import app.search.ResourceToastListener
import app.search.TextToastListener
import app.search.ToasterRegistry
import app.toast.ToastContextWrapper
import app.toast.ToastWrapper
import app.util.ThemeUtils
import com.dorderio.core.base.runDelayed
import org.jetbrains.anko.runOnUiThread

/**
 * Does nothing when either the context or the message is null.
 */
fun iToast(context: Context?, message: String?) {
    if (context != null && message != null) {
        try {
            context.runOnUiThread {
                // If the resolved activity is destroyed or finishing, no toast is shown; if there
                // is no activity at all, the application context is used instead.
                val activity = ThemeUtils.getActivity(this)
                var context: Context? = activity
                var duration = Toast.LENGTH_SHORT

                if (activity?.isDestroyed == true || activity?.isFinishing == true)
                    return@runOnUiThread

                try {
                    if (context == null)
                        context = applicationContext

                    // Under 30 characters the toast is long only with 8 or more space-separated
                    // tokens, after trailing empty tokens are dropped: "a b c d e f g h" is 15
                    // characters and 8 tokens, so LENGTH_LONG; "Saved" stays LENGTH_SHORT. 30
                    // characters or more is always LENGTH_LONG.
                    if (message.length < 30) {
                        val words = message.split(' ').dropLastWhile { it.isEmpty() }.toTypedArray()

                        if (words.size >= 8)
                            duration = Toast.LENGTH_LONG
                    } else
                        duration = Toast.LENGTH_LONG

                    val t = Toast.makeText(context, message, duration)

                    val tv = t.view
                    val contextWrapper = ToastContextWrapper(context, t)

                    // On API 25 the toast view gets the wrapping context instead of its own
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                        try {
                            val mContext = View::class.java.getDeclaredField("mContext")
                            mContext.isAccessible = true
                            mContext.set(tv, contextWrapper)
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }

                    val wrapper = ToastWrapper(context, t)

                    wrapper.show()

                    // Track the toast so that it can be cancelled later on
                    synchronized(ToasterRegistry.instance) {
                        ToasterRegistry.toasts += wrapper
                    }

                    runDelayed(5000L) {
                        synchronized(ToasterRegistry.instance) {
                            ToasterRegistry.toasts -= wrapper
                        }
                    }
                } catch (e: Throwable) {
                    // Failures inside the UI-thread block are logged and swallowed; the outer
                    // catch does the same for failures while scheduling it.
                    Logger2.log(e, 6)
                }
            }
        } catch (e: Throwable) {
            Logger2.log(e, 6)
        }
    }
}

/**
 * Returns false for a blank or whitespace-only message, or when building the toast throws;
 * otherwise it shows the toast and returns true.
 */
@SuppressLint("RtlHardcoded", "ShowToast")
fun View.showTooltip(message: CharSequence): Boolean {
    if (message.trim().isEmpty())
        return false

    val wrapper = try {
        val t = Toast.makeText(context, message, Toast.LENGTH_SHORT)

        val tv = t.view
        val contextWrapper = ToastContextWrapper(context, t)

        // On API 25 the toast view gets the wrapping context instead of its own
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            try {
                val mContext = View::class.java.getDeclaredField("mContext")
                mContext.isAccessible = true
                mContext.set(tv, contextWrapper)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        ToastWrapper(context, t)
    } catch (e: Throwable) {
        Logger2.log(e, 6)
        null
    } ?: return false

    // If no activity is found, the frame stays empty, so x and y are raw window coordinates and w
    // and h are coerced to 0.
    val rvFrame = Rect()
    ThemeUtils.getActivity(context)?.window?.decorView?.getWindowVisibleDisplayFrame(rvFrame)

    val windowLocation = IntArray(2)
    getLocationInWindow(windowLocation)
    val x = windowLocation[0] - rvFrame.left
    val y = windowLocation[1] - rvFrame.top

    val metrics = resources.displayMetrics
    // UNSPECIFIED specs let the toast report its natural size, which is then clipped to the
    // visible frame.
    val wSpec = View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.UNSPECIFIED)
    val hSpec = View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.UNSPECIFIED)
    wrapper.view?.run {
        measure(wSpec, hSpec)
        val w = measuredWidth.coerceAtMost(rvFrame.width())
        val h = measuredHeight.coerceAtMost(rvFrame.height())
        // Centres the toast over the view: a view at x=100 that is 200 wide and a toast 120 wide
        // give 100 + 40 = 140.
        val xPos = x + (this@showTooltip.width - w) / 2
        // With a 2000 px screen and h=100, y=300 gives 200 < 1000, so the position is below: 300 +
        // view height (50) + 50 = 400. y=1500 gives 1500 - 200 + 50 = 1350.
        val yPos = y.run {
            if (this - h < metrics.heightPixels / 2) // Try showing below the view if present above the midpoint.
                y + this@showTooltip.height
            else { // Otherwise show it above the view from halfway up.
                y - h * 2
            }
        } + h / 2

        // xPos is taken from the left edge when it is positive or the toast is narrower than the
        // frame; otherwise it becomes an offset from the horizontal centre.
        wrapper.setGravity(
            if (xPos > 0 || w < rvFrame.width())
                Gravity.LEFT or Gravity.TOP
            else
                Gravity.CENTER_HORIZONTAL or Gravity.TOP
            , xPos, yPos
        )
    }

    wrapper.show()
    return true
}

/**
 * Runs on the UI thread. A failing cancel is logged and skipped so the rest are still cancelled,
 * and andDo runs only after the lock is released.
 */
fun Context.eatAllToasts(andDo: (() -> Unit)?) = runOnUiThread {
    synchronized(ToasterRegistry.instance) {
        ToasterRegistry.toasts.forEach {
            try {
                it.cancel()
            } catch (e: Throwable) {
                Logger2.log(e, 6)
            }
        }

        ToasterRegistry.toasts.clear()
    }

    andDo?.invoke()
}

/**
 * Returns null and shows nothing when the fragment has no activity.
 */
fun Fragment.showFragmentToast(message: String?) = activity?.let { iToast(it, message) }

fun showToast(
    context: Context?,
    @StringRes messageResId: Int?
) {
    // Nothing is shown when either argument is null.
    if (context != null && messageResId != null)
        iToast(
            context,
            ThemeUtils.getString(messageResId)
        )
}

/**
 * A null id passes a null message on, which iToast ignores.
 */
fun Fragment.showFragmentToast(@StringRes messageResId: Int?) =
    showFragmentToast(
        if (messageResId != null)
            ThemeUtils.getString(messageResId)
        else
            null
    )

fun View.showTooltip(@StringRes messageResId: Int) =
    showTooltip(
        ThemeUtils.getString(messageResId)
    )


fun View.setLongClickToast(message: CharSequence?) {
    // A null message removes any long-click listener.
    if (message != null) setOnLongClickListener(TextToastListener(this, message)) else setOnLongClickListener(null)
}

fun View.setLongClickToastRes(@StringRes messageResId: Int) {
    setOnLongClickListener(ResourceToastListener(messageResId, this))
}
