/*
 * Holds one diagnostic report so it can be posted to an executor and delivered later; run passes
 * callback, code and data unchanged to one of two static ProfileInstaller methods, chosen by kind.
 */
package androidx.profileinstaller;

/**
 * Runnable that forwards one diagnostic result to ProfileInstaller, so the callback can be posted
 * to an executor instead of running inline.
 */
public final class DiagnosticsCallbackRunnable implements Runnable {
    /**
     * Final fields set once in the constructor, so a posted instance delivers exactly the values
     * it was built with.
     */
    public final int kind;
    public final ProfileInstaller.DiagnosticsCallback callback;
    public final int code;
    public final Object data;

    public DiagnosticsCallbackRunnable(ProfileInstaller.DiagnosticsCallback callback, int code, Object data, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.code = code;
        this.data = data;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // kind selects which ProfileInstaller callback the result is forwarded to
        switch (this.kind) {
            case 0:
                ProfileInstaller.c(this.callback, this.code, this.data);
                return;
            // Every kind other than 0 goes to ProfileInstaller.b, not only 1.
            default:
                ProfileInstaller.b(this.callback, this.code, this.data);
                return;
        }
    }
}
