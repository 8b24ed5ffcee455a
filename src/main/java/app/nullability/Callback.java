/*
 * A one-method action, plus a shared instance whose call does nothing.
 */
package app.nullability;

public interface Callback {
    void call();

    final class NoOpCallback implements Callback {
        public static final Callback.NoOpCallback instance = new Callback.NoOpCallback();

        @Override
        public final void call() {
        }
    }
}
