/*
 * Single-method callback with no arguments and no result, run when an action happens.
 */
package app.ui.gesture;

public interface ActionCallback {
    void onAction();
}
