/*
 * Sends app events to Firebase Analytics and Flurry, records buffered ones as usage events, and
 * holds back events that cannot be delivered yet. initialize must run first, because it sets or
 * clears the shared analytics instance that every Firebase send checks for null. The short-form
 * overloads all lead to logEvent or logEventSimple, either directly or through logEventWithFlags,
 * which turns bit flags into the toFirebase and buffer choices. Held-back events sit in
 * pendingEvents, locked on INSTANCE. flushPendingEvents replays them before a buffered event
 * whenever analytics is enabled and a Flurry session is active.
 */
package app.billing2;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.os.BundleKt;

import com.dorderio.app.Dorderio;
import com.dorderio.app.utilities.UsageKt;
import com.dorderio.certificates.R;
import com.dorderio.core.util.HelpersKt;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;
import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.dto.QUserProperty;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import config.AppFlags;
import app.util.ThemeUtils;
import kotlin.Pair;
import com.dorderio.core.util.Logger2;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AnalyticsLogger {
    /**
     * Only initialize writes this field. It stays null before the first call and after analytics
     * has been disabled, so any Firebase send in this class is quietly skipped in those states.
     */
    public static FirebaseAnalytics analytics;

    /**
     * Acts as the lock for pendingEvents and as the receiver for the instance methods logRegister
     * and logSignIn.
     */
    public static final AnalyticsLogger INSTANCE = new AnalyticsLogger();

    // Events kept back until analytics is enabled or a Flurry session is active
    public static LinkedHashMap pendingEvents = new LinkedHashMap();

    /**
     * Firebase collection is switched on or off to match isAnalyticsDisabled(); Flurry is only
     * built on the enabled path when OneSignal.userProvidedPrivacyConsent() holds.
     */
    public static void initialize(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        // The consent check only gates Flurry setup and the instance id lookup, while Firebase
        // collection is switched on whenever analytics is allowed.
        if (!isAnalyticsDisabled()) {
            FirebaseAnalytics instance = FirebaseAnalytics.getInstance(ctx);
            analytics = instance;
            Intrinsics.checkNotNull(instance);
            instance.setAnalyticsCollectionEnabled(true);
            if (OneSignal.userProvidedPrivacyConsent()) {
                // Flurry is built with its own logging and crash capture turned off and with data
                // sale opt-out set, and its key is read from a string resource.
                new FlurryAgent.Builder().withLogEnabled(false).withCaptureUncaughtExceptions(false)
                        .withDataSaleOptOut(true).build(ctx, ctx.getString(R.string.flurry_api_key));
                FirebaseAnalytics firebaseAnalytics = analytics;
                Intrinsics.checkNotNull(firebaseAnalytics);
                // The instance id goes to the debug log, to find this install in Firebase
                firebaseAnalytics.getAppInstanceId().addOnCompleteListener(task -> {
                    if (task.isSuccessful()) logDebug("Firebase app instance id: " + task.getResult(), null);
                });
            }
        } else {
            // Reuses the held instance, or fetches one just to turn collection off. The field is
            // then set to null so later Firebase sends are skipped.
            FirebaseAnalytics firebaseAnalytics = analytics;
            (firebaseAnalytics == null ? FirebaseAnalytics.getInstance(ctx) : firebaseAnalytics)
                    .setAnalyticsCollectionEnabled(false);
            analytics = null;
        }
    }

    /**
     * Writes to Dorderio.logger, wrapping the text in a font tag when a color is given; nothing is
     * written if the logger is null.
     */
    public static void logDebug(String log, String color) {
        Intrinsics.checkNotNullParameter(log, "log");
        // Looper.isCurrentThread exists only from API 23, so older versions compare the current
        // thread with the main looper's thread directly.
        if (Build.VERSION.SDK_INT < 23 ? Intrinsics.areEqual(Thread.currentThread(), Looper.getMainLooper().getThread())
                : Looper.getMainLooper().isCurrentThread()) {
            // Logging is moved off the main thread
            new Thread(new DeferredTask(color, log, 0)).start();
        } else {
            Logger logger = Dorderio.logger;
            if (logger != null) {
                // For example, log "done" with color "red" is written as <font
                // color='red'>done</font>.
                logger.logp(Level.INFO, "", "", color != null ? "<font color='" + color + "'>" + log + "</font>" : log);
            }
        }
    }

    public static boolean isAnalyticsDisabled() {
        // This is read again on every call, so a flag change affects the next event at once.
        // Firebase collection itself only changes when initialize runs again.
        return !AppFlags.analyticsEnabled || UsageKt.isTrackingDisabled();
    }

    public static void logDownload(String format, String via) {
        Intrinsics.checkNotNullParameter(format, "format");
        if (!isAnalyticsDisabled()) {
            try {
                FirebaseAnalytics firebaseAnalytics = analytics;
                if (firebaseAnalytics != null) {
                    // For example, format "pdf" and via "feed" give content_type=pdf, item_id=pdf
                    // and method=feed.
                    Bundle bundle = BundleKt.bundleOf(
                            new Pair("content_type", format), new Pair("item_id", format), new Pair("method", via)
                    );
                    firebaseAnalytics.logEvent("download", bundle);
                }
                // Flags 8 clear the Firebase bit and set the buffer bit, so the structured event
                // above is not sent to Firebase a second time under this name.
                logEventWithFlags(INSTANCE, "eventDownload", MapsKt.mapOf(new Pair("format", format)), 8);
            } catch (Throwable e) {
                // Failures are reported and swallowed, so a logging error never reaches the
                // caller.
                Logger2.logException(new Exception("Could not log download format " + format, e));
            }
        }
    }

    public static void logEvent(String event, Map<String, String> params, boolean toFirebase, boolean buffer) {
        Pair pair;
        Intrinsics.checkNotNullParameter(event, "event");
        // Only the Firebase name goes through normalize and space-to-underscore replacement.
        // Flurry, the debug log and pendingEvents all get the raw event text.
        String eventName = StringsKt.replace(HelpersKt.normalize(event), ' ', '_', false);
        if (!isAnalyticsDisabled()) {
            try {
                if (toFirebase) {
                    FirebaseAnalytics firebaseAnalytics = analytics;
                    if (firebaseAnalytics != null) {
                        Bundle bundle = new Bundle();
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            bundle.putString(entry.getKey(), entry.getValue());
                        }
                        firebaseAnalytics.logEvent(eventName, bundle);
                    }
                }
                logDebug("logEvent: " + event + ": " + params, null);
                if (FlurryAgent.isSessionActive()) {
                    if (buffer) {
                        // Flushing first lets older held-back events reach Flurry before this one.
                        flushPendingEvents();
                    }
                    pair = new Pair("flavor", "sampleFlavor");
                    // MapsKt.plus returns a new map with "flavor" added, overriding any caller
                    // value under that key and leaving params unchanged.
                    FlurryAgent.logEvent(event, MapsKt.plus(params, pair));
                } else {
                    if (buffer) {
                        synchronized (INSTANCE) {
                            Map map = pendingEvents;
                            // Firebase already has it, only Flurry is still pending
                            pair = new Pair(params, Boolean.FALSE);
                            map.put(event, pair);
                        }
                    }
                }
            } catch (Throwable th) {
                Logger2.logException(new Exception("Could not log event " + event + " " + params, th));
            }
        } else {
            // While analytics is disabled, buffered events are stored with the caller's Firebase
            // choice so a later flush can replay them. Unbuffered ones are dropped.
            if (buffer) {
                synchronized (INSTANCE) {
                    Map map2 = pendingEvents;
                    pair = new Pair(params, Boolean.valueOf(toFirebase));
                    map2.put(event, pair);
                }
            }
        }
        // Usage is recorded even while analytics is disabled. Replays from flushPendingEvents pass
        // buffer false, so a replayed event is not counted twice.
        if (buffer) {
            UsageKt.logUsageEvent(eventName, params, 12);
        }
    }

    /**
     * Follows the same path as the four-argument logEvent but carries no params: Firebase gets a
     * null bundle and Flurry gets only the flavor entry.
     */
    public static void logEventSimple(String event, boolean toFirebase, boolean buffer) {
        Pair pair;
        Intrinsics.checkNotNullParameter(event, "event");
        String eventName = StringsKt.replace(HelpersKt.normalize(event), ' ', '_', false);
        if (!isAnalyticsDisabled()) {
            try {
                if (toFirebase) {
                    FirebaseAnalytics firebaseAnalytics = analytics;
                    if (firebaseAnalytics != null) {
                        firebaseAnalytics.logEvent(eventName, null);
                    }
                }
                logDebug("logEvent: " + event, null);
                if (FlurryAgent.isSessionActive()) {
                    if (buffer) {
                        flushPendingEvents();
                    }
                    pair = new Pair("flavor", "sampleFlavor");
                    FlurryAgent.logEvent(event, MapsKt.mapOf(pair));
                } else {
                    if (buffer) {
                        synchronized (INSTANCE) {
                            Map map = pendingEvents;
                            // Firebase already has it, only Flurry is still pending
                            pair = new Pair(null, Boolean.FALSE);
                            map.put(event, pair);
                        }
                    }
                }
            } catch (Throwable th) {
                Logger2.logException(new Exception("Could not log event " + event, th));
            }
        } else {
            if (buffer) {
                synchronized (INSTANCE) {
                    Map map2 = pendingEvents;
                    pair = new Pair(null, Boolean.valueOf(toFirebase));
                    map2.put(event, pair);
                }
            }
        }
        if (buffer) {
            UsageKt.logUsageEvent(eventName, null, 14);
        }
    }

    /**
     * Each replay passes buffer false, so it never writes to pendingEvents or calls this method
     * again. That keeps the iteration free of changes and avoids recursion. The map is cleared
     * afterwards whatever each replay did.
     */
    public static void flushPendingEvents() {
        synchronized (INSTANCE) {
            for (Map.Entry entry : (Set<Map.Entry>) pendingEvents.entrySet()) {
                // A null first element marks an event that had no params, which is replayed
                // through logEventSimple.
                if (((Pair) entry.getValue()).getFirst() != null) {
                    String str = (String) entry.getKey();
                    Object c = ((Pair) entry.getValue()).getFirst();
                    Intrinsics.checkNotNull(c);
                    INSTANCE.logEvent(str, (Map) c, ((Boolean) ((Pair) entry.getValue()).getSecond()).booleanValue(), false);
                } else {
                    INSTANCE.logEventSimple((String) entry.getKey(), ((Boolean) ((Pair) entry.getValue()).getSecond()).booleanValue(), false);
                }
            }
            pendingEvents.clear();
        }
    }

    public static void logPurchase(boolean succeeded, String flow, String product, double price, String currencyCode, String reason) {
        Intrinsics.checkNotNullParameter(flow, "flow");
        Intrinsics.checkNotNullParameter(product, "product");
        Intrinsics.checkNotNullParameter(reason, "reason");
        if (!isAnalyticsDisabled()) {
            try {
                // For example, flow "subs" with succeeded false gives "purchase_subs_failed".
                String str = "purchase_" + flow + (succeeded ? "" : "_failed");
                Map enumerateMap;
                // The match is case-sensitive. Credit flows skip the structured Firebase event and
                // go through logEvent with flags 12, which both sends to Firebase and buffers.
                if (StringsKt.contains(flow, "credits", false)) {
                    enumerateMap = MapsKt.mapOf(new Pair("product", product));
                    logEventWithFlags(INSTANCE, reason + "_" + str, enumerateMap, 12);
                } else {
                    Map enumerateMap1 = MapsKt.mapOf(
                            new Pair("flow", flow), new Pair("product", product), new Pair("reason", reason)
                    );
                    Bundle[] bundles = new Bundle[1];
                    Pair[] pairs = new Pair[2];
                    pairs[0] = new Pair("item_name", product);
                    // The category is the product id up to its last dot, or the whole id if there
                    // is none. For example, "pro.monthly" gives "pro".
                    String k = StringsKt.substringBeforeLast(product, '.', product);
                    pairs[1] = new Pair("item_category", k);
                    bundles[0] = BundleKt.bundleOf(pairs);
                    FirebaseAnalytics firebaseAnalytics = analytics;
                    if (firebaseAnalytics != null) {
                        Bundle bundle = BundleKt.bundleOf(
                                new Pair("method", flow), new Pair("items", bundles), new Pair("value", Double.valueOf(price)),
                                new Pair("currency", currencyCode), new Pair("affiliation", reason)
                        );
                        firebaseAnalytics.logEvent(str, bundle);
                    }
                    // Flags 8 send this copy to Flurry only, since Firebase already received the
                    // structured event.
                    logEventWithFlags(INSTANCE, str, enumerateMap1, 8);
                }
            } catch (Throwable th) {
                Logger2.logException(new Exception("Could not log purchase " + flow + " " + reason + " " + succeeded, th));
            }
        }
    }

    /**
     * type is not checked for null. For example, type "pro" with reason "limit" gives Flurry event
     * "Show pro offer" with reason=limit.
     */
    public static void logShowOffer(String type, String reason) {
        Intrinsics.checkNotNullParameter(reason, "reason");
        if (!isAnalyticsDisabled()) {
            try {
                FirebaseAnalytics firebaseAnalytics = analytics;
                if (firebaseAnalytics != null) {
                    firebaseAnalytics.logEvent(
                            "view_promotion",
                            BundleKt.bundleOf(
                                    new Pair("promotion_name", type), new Pair("promotion_id", reason))
                    );
                }
                logEventWithFlags(INSTANCE, "Show " + type + " offer", MapsKt.mapOf(new Pair("reason", reason)), 8);
            } catch (Throwable th) {
                Logger2.logException(new Exception("Could not log show offer " + type + " " + reason, th));
            }
        }
    }

    public static void logCheckout(String flow, String product, double price, String currencyCode, String reason) {
        Intrinsics.checkNotNullParameter(flow, "flow");
        Intrinsics.checkNotNullParameter(product, "product");
        Intrinsics.checkNotNullParameter(reason, "reason");
        if (!isAnalyticsDisabled()) {
            try {
                String str = "begin_checkout";
                // Flow "g" gives plain "begin_checkout", while flow "subs" gives
                // "begin_checkout_subs".
                String str2 = Intrinsics.areEqual(flow, "g") ? "" : "_" + flow;
                String string = str.concat(str2);
                Map enumerateMap;
                if (StringsKt.contains(flow, "credits", false)) {
                    enumerateMap = MapsKt.mapOf(new Pair("product", product));
                    logEventWithFlags(INSTANCE, reason + "_" + string, enumerateMap, 12);
                } else {
                    enumerateMap = MapsKt.mapOf(
                            new Pair("flow", flow), new Pair("product", product), new Pair("reason", reason)
                    );
                    Bundle[] bundleArr = new Bundle[1];
                    Pair[] pairs = new Pair[2];
                    pairs[0] = new Pair("item_name", product);
                    String k = StringsKt.substringBeforeLast(product, '.', product);
                    pairs[1] = new Pair("item_category", k);
                    bundleArr[0] = BundleKt.bundleOf(pairs);
                    FirebaseAnalytics firebaseAnalytics = analytics;
                    if (firebaseAnalytics != null) {
                        Bundle bundle = BundleKt.bundleOf(
                                new Pair("method", flow), new Pair("items", bundleArr), new Pair("value", Double.valueOf(price)),
                                new Pair("currency", currencyCode), new Pair("affiliation", reason));
                        firebaseAnalytics.logEvent(string, bundle);
                    }
                    logEventWithFlags(INSTANCE, string, enumerateMap, 8);
                }
            } catch (Throwable th) {
                Logger2.logException(new Exception("Could not log checkout " + flow + " " + reason, th));
            }
        }
    }

    /**
     * This is an instance method, so callers go through INSTANCE.
     */
    public final void logRegister(String via, boolean succeeded, boolean firstAuth) {
        if (!isAnalyticsDisabled()) {
            try {
                String str = "success";
                FirebaseAnalytics firebaseAnalytics = analytics;
                if (firebaseAnalytics != null) {
                    Bundle bundle = BundleKt.bundleOf(
                            new Pair("method", via),
                            new Pair(str, succeeded ? 1L : 0L)
                    );
                    firebaseAnalytics.logEvent("sign_up" + (succeeded ? "" : "_failed"), bundle);
                }
                Pair[] pairs = new Pair[2];
                pairs[0] = new Pair("flow", via);
                pairs[1] = new Pair(str, String.valueOf(succeeded));
                logEventWithFlags(this, "eventRegister", MapsKt.mapOf(pairs), 8);
                if (firstAuth) {
                    // Logs "First auth success" or "First auth failed", sent to Firebase and
                    // buffered.
                    logEventSimple("First auth " + (!succeeded ? "failed" : str), true, true);
                }
            } catch (Throwable th) {
                Logger2.logException(new Exception("Could not log register " + via + " " + succeeded, th));
            }
        }
    }

    public static void logShare(String what, String via) {
        Intrinsics.checkNotNullParameter(what, "what");
        if (!isAnalyticsDisabled()) {
            try {
                FirebaseAnalytics firebaseAnalytics = analytics;
                if (firebaseAnalytics != null) {
                    firebaseAnalytics.logEvent(
                            "share", BundleKt.bundleOf(
                                    new Pair("content_type", what),
                                    new Pair("item_id", what),
                                    new Pair("method", via)
                            )
                    );
                }
                logEventWithFlags(INSTANCE, "eventShare", MapsKt.mapOf(new Pair("from", via), new Pair("what", what)), 8);
            } catch (Throwable th) {
                Logger2.logException(new Exception("Could not log share " + what + " " + via, th));
            }
        }
    }

    public final void logSignIn(String via, boolean succeeded, boolean firstAuth) {
        if (!isAnalyticsDisabled()) {
            try {
                String str = "success";
                FirebaseAnalytics firebaseAnalytics = analytics;
                if (firebaseAnalytics != null) {
                    Bundle bundle = BundleKt.bundleOf(
                            new Pair("method", via),
                            new Pair(str, succeeded ? 1L : 0L)
                    );
                    firebaseAnalytics.logEvent("login" + (succeeded ? "" : "_failed"), bundle);
                }
                Pair[] pairs = new Pair[2];
                pairs[0] = new Pair("flow", via);
                pairs[1] = new Pair(str, String.valueOf(succeeded));
                logEventWithFlags(this, "eventSignIn", MapsKt.mapOf(pairs), 8);
                if (firstAuth) {
                    logEventSimple("First auth " + (!succeeded ? "failed" : str), true, true);
                }
            } catch (Throwable th) {
                Logger2.logException(new Exception("Could not log sign in " + via + " " + succeeded, th));
            }
        }
    }

    /**
     * Runs whether or not analytics is disabled, and any error from the three SDKs is reported and
     * swallowed.
     */
    public static void setUserId(String userId) {
        try {
            // A null or empty id is sent to Flurry as "dummy".
            FlurryAgent.setUserId(userId != null && userId.length() > 0 ? userId : "dummy");
            // The external id is set only when an id is given and consent exists. In every other
            // case it is removed.
            if (userId != null && userId.length() > 0 && OneSignal.userProvidedPrivacyConsent()) {
                OneSignal.setExternalUserId(userId, null, null);
            } else {
                OneSignal.removeExternalUserId();
            }
            // Qonversion is touched only when its key resource is non-empty. A real id identifies
            // the user and a missing one logs out.
            if (ThemeUtils.getString(R.string.qonversion_key).length() > 0) {
                if (userId != null && userId.length() > 0) {
                    Qonversion.Companion companion = Qonversion.Companion;
                    companion.getSharedInstance().identify(userId);
                    companion.getSharedInstance().setProperty(QUserProperty.CustomUserId, userId);
                } else {
                    Qonversion.Companion.getSharedInstance().logout();
                }
            }
        } catch (Throwable th) {
            Logger2.logException(th);
        }
    }

    /** Kotlin callers' short forms: both default to sending to Firebase and buffering. */
    public static void logEvent(String event, Map<String, ?> params) {
        // Values go through stringParams first, so any value type is accepted.
        logEvent(event, stringParams(params), true, true);
    }

    public static void logEvent(String event, boolean toFirebase, boolean buffer) {
        logEventSimple(event, toFirebase, buffer);
    }

    public static void logEvent(AnalyticsLogger obj, String event, Map params, int flags) {
        logEventWithFlags(obj, event, params, flags);
    }

    public static void logEventWithFlags(String event, Map<String, ?> params) {
        logEvent(event, params);
    }

    public static void event(String event, Map<String, ?> params) {
        logEvent(event, params);
    }

    public static void log(String event, Map<String, ?> params) {
        logEvent(event, params);
    }

    public static void log(String event, Pair<String, ?>... params) {
        // LinkedHashMap keeps the pairs in order. If a key repeats, the last value wins.
        Map<String, Object> map = new LinkedHashMap<>();
        for (Pair<String, ?> pair : params) {
            map.put(pair.getFirst(), pair.getSecond());
        }
        logEvent(event, map);
    }

    public static void track(String event, Map<String, ?> params) {
        logEvent(event, params);
    }

    /** An event with the screen or flow it came from, e.g. track("merge pdf", "feed"). */
    public static void track(String event, String via) {
        logEvent(event, MapsKt.mapOf(new Pair("via", via)));
    }

    public static void track(AnalyticsLogger obj, String event, Map params, int flags) {
        logEventWithFlags(obj, event, params, flags);
    }

    public static void logEventSimpleWith(String event) {
        logEventSimple(event, true, true);
    }

    // Param values of any type are sent as text; null values stay null
    private static Map<String, String> stringParams(Map<String, ?> params) {
        // For example, {count=3, tag=null} becomes {count="3", tag=null}, in the same order.
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            map.put(entry.getKey(), entry.getValue() != null ? entry.getValue().toString() : null);
        }
        return map;
    }

    public static void logEventSimpleWith(AnalyticsLogger obj, String event) {
        obj.logEventSimple(event, true, true);
    }

    // Flag 4 also sends the event to Firebase, flag 8 buffers it and records usage
    public static void logEventWithFlags(AnalyticsLogger obj, String event, Map params, int flags) {
        boolean z2 = false;
        // Worked values: 12 gives toFirebase true and buffer true, 8 gives false and true, 4 gives
        // true and false, and 0 gives neither.
        boolean z = (flags & 4) != 0 ? true : z2;
        if ((flags & 8) != 0) {
            z2 = true;
        }
        obj.logEvent(event, params, z, z2);
    }

}
