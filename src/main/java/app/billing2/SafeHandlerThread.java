/*
 * HandlerThread whose run logs any throwable from its loop and ends the thread, so the throwable
 * does not reach the uncaught-exception handler.
 */
package app.billing2;

import android.os.HandlerThread;

import com.dorderio.core.util.Logger2;

public final class SafeHandlerThread extends HandlerThread {

    public SafeHandlerThread(String name) {
        super(name);
    }

    @Override
    public final void run() {
        try {
            super.run();
        } catch (Throwable t) {
            Logger2.log(t, 6);
        }
    }
}
