/*
 * Keeps session start and end times in preferences and records pause and stop. A pause records the
 * end time only once, while no end is stored, and then refreshes the push state and optionally
 * tracks the event. A stop pauses first if needed, refreshes the push state again and tracks the
 * stop. It then clears the start time.
 */
package app.billing2;

import android.content.Context;

import com.dorderio.app.utilities.PushToolsKt;
import com.dorderio.app.utilities.UsageKt;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import app.util.Prefs;

public final class SessionTracker {

    /**
     * All session work goes through this single instance, whose monitor guards the preference
     * reads and writes.
     */
    public static final SessionTracker instance = new SessionTracker();

    public static JSONArray pendingEvents = new JSONArray();

    public static ConcurrentHashMap pendingValues = new ConcurrentHashMap<>();

    public final synchronized void onSessionPaused(Context context, boolean trackScreens) {
        boolean sessionEnded;

        synchronized(instance) {
            // A positive stored end means the session was already paused, so a repeated pause
            // changes nothing.
            sessionEnded = Prefs.getLong(Prefs.getPreferences(null), "prefsKeySessionEnd") > 0;
        }

        if (!sessionEnded) {
            instance.setSessionEnd(System.currentTimeMillis());
            PushToolsKt.refreshPushState(context);

            if (trackScreens)
                UsageKt.track("_session.pause", null, 14);
        }
    }

    synchronized public final void setSessionEnd(long sessionEnd) {
        // Zero or a negative value removes the key instead of storing it.
        if (sessionEnd > 0)
            Prefs.putLong(Prefs.getPreferences(null), "prefsKeySessionEnd", sessionEnd);
        else
            Prefs.remove(Prefs.getPreferences(null), "prefsKeySessionEnd");
    }

    synchronized public final void setSessionStart(long sessionStart) {
        if (sessionStart > 0)
            Prefs.putLong(Prefs.getPreferences(null), "prefsKeySessionStart", sessionStart);
        else
            Prefs.remove(Prefs.getPreferences(null), "prefsKeySessionStart");
    }

    synchronized public final void onSessionStopped(Context context, boolean trackScreens) {
        boolean sessionEnded;

        synchronized(instance) {
            sessionEnded = Prefs.getLong(Prefs.getPreferences(null), "prefsKeySessionEnd") > 0;
        }

        // The pause step runs first so that a stop without an earlier pause still records an end
        // time.
        if (!sessionEnded)
            instance.onSessionPaused(context, trackScreens);

        PushToolsKt.refreshPushState(context);

        if (trackScreens)
            UsageKt.track("_session.stop", null, 14);

        // Clears only the start; the stored end stays, so later pauses do nothing while it remains
        // positive.
        instance.setSessionStart(0L);
    }
}
