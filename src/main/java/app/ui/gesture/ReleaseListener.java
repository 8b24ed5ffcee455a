/*
 * Single-method callback with no arguments and no result, for a release notification.
 */
package app.ui.gesture;

public interface ReleaseListener {
    void onRelease();
}
