/*
 * Re-exports the R.animator slide ids as plain int constants, listed as in/out pairs in which each
 * entering direction sits beside its opposite exit.
 */
package res;

import com.dorderio.certificates.R;

/** The slide animators of screen transitions (res/animator), by name. */
public final class AnimatorIds {
    /**
     * Private so the constant holder is never instantiated.
     */
    private AnimatorIds() {
    }

    public static final int slide_in_right = R.animator.slide_in_right;
    public static final int slide_out_left = R.animator.slide_out_left;
    public static final int slide_in_left = R.animator.slide_in_left;
    public static final int slide_out_right = R.animator.slide_out_right;
    public static final int slide_in_top = R.animator.slide_in_top;
    public static final int slide_out_bottom = R.animator.slide_out_bottom;
    public static final int slide_in_bottom = R.animator.slide_in_bottom;
    public static final int slide_out_top = R.animator.slide_out_top;
}
