/*
 * Hides a view once an animation finishes, as GONE or INVISIBLE depending on the flag. It also
 * runs optional callbacks when the animation starts and after the view is hidden.
 */
package app.util;

import android.animation.Animator;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class VisibilityAnimatorListener implements Animator.AnimatorListener {

    public final Function0<Unit> onStart;

    public final View view;

    public final boolean gone;

    public final Function0<Unit> onEnd;

    public VisibilityAnimatorListener(Function0<Unit> onStart, View view, boolean gone, Function0<Unit> onEnd) {
        this.onStart = onStart;
        this.view = view;
        this.gone = gone;
        this.onEnd = onEnd;
    }

    /**
     * Nothing extra on cancel: Animator follows a cancel with onAnimationEnd, which still hides
     * the view and runs onEnd.
     */
    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // GONE frees the view's layout space; INVISIBLE keeps it.
        this.view.setVisibility(this.gone ? View.GONE : View.INVISIBLE);
        // Runs after the visibility change, so onEnd sees the view already hidden.
        if (this.onEnd != null) {
            this.onEnd.invoke();
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        if (this.onStart != null) {
            this.onStart.invoke();
        }
    }
}
