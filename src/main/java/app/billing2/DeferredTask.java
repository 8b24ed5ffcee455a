/*
 * Wraps one of two actions as a Runnable so it can run later: writing an INFO entry through a
 * shared static logger, or handing a typeface to a callback. The constructor stores a selector and
 * two untyped arguments whose types depend on that selector.
 */
package app.billing2;

import android.graphics.Typeface;

import com.dorderio.app.Dorderio;
import com.dorderio.app.utilities.Fonts;

import java.util.logging.Level;
import java.util.logging.Logger;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class DeferredTask implements Runnable {

    public final int taskType;
    public final Object primary;
    public final Object secondary;

    @Override
    public void run()
    {
        // 0 logs a message (optionally colored), anything else hands a typeface to a callback
        switch(taskType)
        {
            case 0:
            {
                final String tag = (String) primary;
                final String log = (String) secondary;
                // A null message throws here, before anything reaches the logger.
                Intrinsics.checkNotNullParameter(log, "$log");
                Logger logger = Dorderio.logger;
                // While the shared logger is unset, the message is dropped without error.
                if(logger != null)
                    logger.logp(Level.INFO, "", "", tag != null ? "<font color='" + tag + "'>" + log + "</font>" : log);
                break;
            }
            default:
            {
                // Any nonzero selector lands here, so arguments built for logging fail these casts
                // with ClassCastException.
                final Function1 $callback = (Function1) primary;
                final Typeface typeface = (Typeface) secondary;
                Intrinsics.checkNotNullParameter($callback, "$callback");
                $callback.invoke(typeface);
                break;
            }
        }
    }
    /**
     * Argument order differs from field order: primary, secondary, then the selector.
     */
    public DeferredTask(Object primary, Object secondary, int taskType)
    {
        this.taskType = taskType;
        this.primary = primary;
        this.secondary = secondary;
    }
}
