/*
 * Single-method callback with no arguments and no result, for a transform notification.
 */
package app.ui.gesture;

public interface TransformListener {
    void onTransform();
}
