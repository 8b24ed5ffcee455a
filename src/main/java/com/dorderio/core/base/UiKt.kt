/*
 * Small UI helpers: a global flag that blocks input for a while, back-stack pops that log and
 * swallow failures, a quadratic easing curve for an endless bounce, and alpha fades driven by
 * ViewPropertyAnimator. Delayed actions go through runDelayed, which posts them to the main
 * looper.
 */
@file:JvmName("UiKt")

package com.dorderio.core.base

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.Interpolator
import androidx.fragment.app.FragmentManager
import com.dorderio.core.util.logThrowable
import app.util.FadeOutListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlin.math.pow

var blocked = false

/**
 * Each call schedules its own reset, so with overlapping calls the first timer to fire clears
 * blocked.
 */
fun blockUi(delay: Long) {
    blocked = true
    runDelayed(delay) { blocked = false }
}

fun blockUiBriefly() {
    blockUi(200L)
}

var popping = false

fun popBackStack(fragmentManager: FragmentManager, immediate: Boolean = false) {
    // popping is true only while the synchronous pop below runs, so code the pop triggers can read
    // it.
    popping = immediate
    popBackStackSafely(fragmentManager)
    popping = false
}

fun popBackStackSafely(fragmentManager: FragmentManager, name: String? = null) {
    try {
        // With no name, only the top entry is popped; with a name, entries are popped down to and
        // including that one.
        fragmentManager.popBackStackImmediate(name, if (name == null) 0 else FragmentManager.POP_BACK_STACK_INCLUSIVE)
    } catch (e: IllegalStateException) {
        e.logThrowable(Log.WARN)
    } catch (e: NullPointerException) {
        e.logThrowable(Log.ERROR)
    }
}

/**
 * Quadratic ease-in-out on 0..1: 0.25 gives 0.125, 0.5 gives 0.5 from both branches, 0.75 gives
 * 0.875.
 */
fun easeInOut(x: Float) = if (x < 0.5f) 2 * x * x else 1 - ((-2 * x + 2f).pow(2) / 2)

/** Moves the view up and down by [bounceTo] px, forever, to draw the eye; cancel the returned animator to stop it. */
fun View.bounceButton(bounceTo: Float): ObjectAnimator {
    val button = this

    // The view is placed at the start value so it rests there during the one-second start delay;
    // REVERSE then swings it from -bounceTo to bounceTo and back.
    button.translationY = -bounceTo

    val pvh = PropertyValuesHolder.ofFloat("translationY", -bounceTo, bounceTo)

    return ObjectAnimator.ofPropertyValuesHolder(button, pvh).apply {
        interpolator = Interpolator(::easeInOut)
        startDelay = 1_000L
        duration = 1_000L
        repeatMode = ObjectAnimator.REVERSE
        repeatCount = ObjectAnimator.INFINITE
        start()
    }
}

fun runDelayed(delayMillis: Long, action: () -> Unit) {
    Handler(Looper.getMainLooper()).postDelayed({ action() }, delayMillis)
}

private fun ViewPropertyAnimator.setListeners(onEnd: (() -> Unit)? = null, onStart: (() -> Unit)? = null) =
    setListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            onStart?.invoke()
        }

        override fun onAnimationEnd(animation: Animator) {
            onEnd?.invoke()
        }

        override fun onAnimationCancel(animation: Animator) { }

        override fun onAnimationRepeat(animation: Animator) { }
    })

fun View.fadeIn(
    duration: Int = 400,
    onStart: (() -> Unit)? = null,
    onEnd: (() -> Unit)? = null
): ViewPropertyAnimator =
    animate().alpha(1f).setDuration(duration.toLong())
        .setListeners(onStart = {
            if (this.visibility != View.VISIBLE) {
                // A hidden view is made transparent before it is shown, so it fades up from 0
                // instead of appearing at its old alpha.
                this.alpha = 0f
                this.visibility = View.VISIBLE
            }
            onStart?.invoke()
        }, onEnd = onEnd)

fun View.fadeOut(duration: Int = 400, hide: Boolean = false, onEnd: (() -> Unit)? = null): ViewPropertyAnimator =
    animate().alpha(0f).setDuration(duration.toLong())
        .setListener(FadeOutListener(null, this, hide, onEnd))
