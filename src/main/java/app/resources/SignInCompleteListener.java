/*
 * Builds the app-info JSON for sign-in once the push-token task finishes, then hands it to the
 * callback as a model. It first calls applyPrivacyConsent with true, then adds auth fields to the
 * base object from getAppInfoJson. Next come the OneSignal and Firebase push ids, optional profile
 * details, the password hash, email, the notifications flag and the locale. Along the way it
 * stores the auth id and the push-registration state in preferences. A failed token task only
 * drops the push token, while any throwable raised while building escapes unchanged.
 */
package app.resources;

import com.dorderio.core.util.Logger2;
import kotlin.jvm.functions.Function1;
import app.search.AppUtils;
import app.util.Prefs;

import com.dorderio.app.SignIn;
import com.dorderio.app.utilities.CookiesKt;
import com.dorderio.app.utilities.UsageKt;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.core.util.HelpersKt;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SignInCompleteListener implements OnCompleteListener {
    public final SignIn signIn;
    /**
     * Doubles as a switch: non-null turns on the details array and the notifications entry, and
     * null leaves both out.
     */
    public final Boolean notifications;
    public final String authType;
    public final String authToken;
    public final String authId;
    public final String firstName;
    public final String email;
    public final String lastName;
    public final String locale;
    public final String countryCode;
    public final String passwordHash;
    public final String password;
    public final Function1 callback;

    public SignInCompleteListener(SignIn signIn, Boolean notifications, String authType, String authToken, String authId, String firstName, String email, String lastName, String locale, String countryCode, String passwordHash, String password, Function1 callback) {
        this.signIn = signIn;
        this.notifications = notifications;
        this.authType = authType;
        this.authToken = authToken;
        this.authId = authId;
        this.firstName = firstName;
        this.email = email;
        this.lastName = lastName;
        this.locale = locale;
        this.countryCode = countryCode;
        this.passwordHash = passwordHash;
        this.password = password;
        this.callback = callback;
    }

    @Override
    public final void onComplete(Task task) {
        try {
            // These local copies are reassigned below when names are derived from the email or a
            // hash is computed, which leaves the final fields untouched.
            String firstName = this.firstName;
            String lastName = this.lastName;
            String passwordHash = this.passwordHash;
            CookiesKt.applyPrivacyConsent(signIn.getActivity(), true);
            boolean withDetails = notifications != null;
            String oneSignalUserId = UsageKt.getOneSignalUserId();
            String firebaseToken;
            // getResult throws for a failed or cancelled task. That case is treated as having no
            // push token rather than aborting the sign-in.
            try {
                firebaseToken = (String) task.getResult();
            } catch (Throwable unused) {
                firebaseToken = null;
            }
            JSONObject appInfoJson = CookiesKt.getAppInfoJson();
            if (authType != null) {
                appInfoJson.put("auth_type", authType);
            }
            if (authToken != null) {
                appInfoJson.put("auth_token", authToken);
            }
            // The stored auth_id mirrors this sign-in: it is kept when given and removed
            // otherwise, so an earlier id does not linger.
            if (authId != null) {
                appInfoJson.put("auth_id", authId);
                Prefs.putString(Prefs.getPreferences(null), "auth_id", authId);
            } else {
                Prefs.remove(Prefs.getPreferences(null), "auth_id");
            }
            if (oneSignalUserId != null) {
                appInfoJson.put("onesignal", oneSignalUserId);
            }
            if (firebaseToken != null) {
                appInfoJson.put("push_token", firebaseToken);
                UsageKt.setFirebaseToken(firebaseToken);
            }
            if (withDetails) {
                JSONArray jSONArray = new JSONArray();
                // Missing names are derived from the email's local part, so first.last@host yields
                // first and last, each passed through upperCaseFirst. With a.b.c@host the first
                // part is a.b and the last part b.c, because one is cut at the last dot and the
                // other at the first. An address without a dot gives an empty last-name part.
                if (firstName == null) {
                    if (email != null) {
                        String localPart = StringsKt.substringBefore(email, '@', email);
                        String namePart = HelpersKt.nullIfEmpty(StringsKt.substringBeforeLast(localPart, '.', localPart));
                        if (namePart != null) {
                            firstName = HelpersKt.upperCaseFirst(namePart);
                        } else {
                            firstName = null;
                        }
                    } else {
                        firstName = null;
                    }
                }
                if (lastName == null) {
                    if (email != null) {
                        String namePart = HelpersKt.nullIfEmpty(StringsKt.substringAfter(StringsKt.substringBefore(email, '@', email), '.', ""));
                        if (namePart != null) {
                            lastName = HelpersKt.upperCaseFirst(namePart);
                        } else {
                            lastName = null;
                        }
                    } else {
                        lastName = null;
                    }
                }
                if (firstName != null) {
                    jSONArray.put(new JSONObject().put("type", "first_name").put("content", firstName));
                }
                if (lastName != null) {
                    jSONArray.put(new JSONObject().put("type", "last_name").put("content", lastName));
                }
                // full_name is added only when both names exist, after the two separate entries.
                if (firstName != null && lastName != null) {
                    jSONArray.put(new JSONObject().put("type", "full_name").put("content", UtilsKt.joinFullName(firstName, lastName)));
                }
                // Language and country entries are left out only in the certificates app without a
                // micro app.
                if (!UsageKt.isCertificatesApp() || UsageKt.hasMicroApp()) {
                    if (locale != null) {
                        jSONArray.put(new JSONObject().put("type", "language_code").put("content", locale));
                    }
                    if (countryCode != null) {
                        jSONArray.put(new JSONObject().put("type", "country_code").put("content", HelpersKt.toLowerUs(countryCode)));
                    }
                }
                appInfoJson.put("details", jSONArray);
            }
            // A supplied hash wins. Otherwise the password is hashed with AppUtils.md5, and the
            // raw password is sent instead if that returns null. With neither given, no password
            // key is written.
            if (!(passwordHash == null && password == null)) {
                if (passwordHash == null) {
                    if (password != null) {
                        passwordHash = AppUtils.md5(password);
                    } else {
                        passwordHash = null;
                    }
                    if (passwordHash == null) {
                        passwordHash = password;
                    }
                }
                appInfoJson.put("password", passwordHash);
            }
            // Email is sent for sign-ins without an auth token, and for token sign-ins only when
            // details are requested.
            if (email != null && (authToken == null || withDetails)) {
                appInfoJson.put("email", email);
            }
            if (notifications != null) {
                appInfoJson.put("notifications", notifications.booleanValue());
            }
            if (locale != null) {
                appInfoJson.put("locale", locale);
            }
            // Stored as true only when both the OneSignal id and the Firebase token are present,
            // whereas the debug log runs when either one is.
            Prefs.putBoolean(Prefs.getPreferences(null), "prefsKeyPushRegistered", oneSignalUserId != null && firebaseToken != null);
            if (!(oneSignalUserId == null && firebaseToken == null)) {
                Logger2.logDebug("Registering push subscription");
            }
            // The callback receives the finished JSON converted by toJsonModel and is never
            // reached if any step above throws.
            callback.invoke(UtilsKt.toJsonModel(appInfoJson));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions such as JSONException without wrapping them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
