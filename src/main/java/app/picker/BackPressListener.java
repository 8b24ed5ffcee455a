/*
 * Declares one back-press callback whose boolean result goes back to the caller.
 */
package app.picker;

public interface BackPressListener {
    boolean onBackPressed2();
}
