/*
 * One class serves two unrelated Play callbacks, and what its two fields hold depends on which
 * callback fires. As an OnCompleteListener it holds a ReviewManager and an Activity. A successful
 * review request then launches the in-app review flow, and any failure is logged and sends the
 * user to the store page instead. As an OnFailureListener it holds a GooglePay and a JSONObject of
 * request data. It sorts a Google Pay failure by its ApiException status code into a resolution
 * dialog, a connection toast or a logged analytics event.
 */
package app.billing2;

import android.app.Activity;
import android.app.Dialog;

import com.dorderio.app.utilities.GooglePay;
import com.dorderio.app.utilities.InAppReviewListener;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.certificates.R;
import com.dorderio.core.activity.ToolbarActivity;
import com.dorderio.core.util.HelpersKt;
import com.dorderio.core.util.ToasterKt;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import app.util.ThemeUtils;
import kotlin.jvm.internal.Intrinsics;
import com.dorderio.core.util.Logger2;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public final class ReviewRequestListener implements OnFailureListener, OnCompleteListener {
    /**
     * A ReviewManager for onComplete, a GooglePay for onFailure. A mismatch fails with
     * ClassCastException in whichever callback runs.
     */
    public final Object primary;
    /**
     * The Activity for onComplete, the JSONObject of request data for onFailure.
     */
    public final Object secondary;

    @Override
    public final void onComplete(Task task) {
        ReviewManager manager = (ReviewManager) this.primary;
        Activity activity = (Activity) this.secondary;
        OkHttpClient httpClient = UtilsKt.getHttpClient();
        Intrinsics.checkNotNullParameter(manager, "$manager");
        Intrinsics.checkNotNullParameter(activity, "$this_openInAppReview");
        Intrinsics.checkNotNullParameter(task, "request");
        Exception error;
        try {
            // The task's result is the ReviewInfo handed to launchReviewFlow. The launch time and
            // the activity are passed on to InAppReviewListener.
            if (task.isComplete() && task.isSuccessful()) {
                int requestCode = ThemeUtils.screenHeightCache;
                long requested = System.currentTimeMillis();
                manager.launchReviewFlow(activity, (ReviewInfo) task.getResult()).addOnCompleteListener(new InAppReviewListener(requested, activity, requestCode));
                error = null;
            } else if (task.getException() != null) {
                Throwable exception = task.getException();
                Intrinsics.checkNotNull(exception);
                error = new Exception("requestReviewFlow failed with exception", exception);
            } else {
                error = new Exception("requestReviewFlow failed without exception");
            }
        } catch(Throwable t) {
            error = new Exception("requestReviewFlow failed with exception", t);
        }
        // Every failure path ends here: log the error, then open the store listing through
        // rateAppInStore.
        if (error != null) {
            Logger2.logError(error);
            UtilsKt.rateAppInStore(activity);
        }
    }

    @Override
    public final void onFailure(Exception exception) {
        GooglePay googlePay = (GooglePay) this.primary;
        JSONObject joData = (JSONObject) this.secondary;
        Intrinsics.checkNotNullParameter(googlePay, "this$0");
        Intrinsics.checkNotNullParameter(joData, "$joData");
        Intrinsics.checkNotNullParameter(exception, "t");
        Throwable error = null;
        try {
            // Only an ApiException carries a status code. Any other exception leaves code null and
            // falls through to the generic analytics branch.
            ApiException apiException = exception instanceof ApiException ? (ApiException) exception : null;
            Integer code = apiException != null ? Integer.valueOf(apiException.getStatusCode()) : null;
            // A user-resolvable code gets the Play services error dialog with a fixed request
            // code, but only when a toolbar activity exists. Otherwise the failure is only logged.
            if (code != null && GoogleApiAvailability.getInstance().isUserResolvableError(code.intValue())) {
                Logger2.logWarning(exception);
                GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
                ToolbarActivity activity = googlePay.getToolbarActivity();
                if (activity != null) {
                    Dialog errorDialog = instance.getErrorDialog(activity, code.intValue(), 4124);
                    if (errorDialog != null) HelpersKt.showSafely(errorDialog);
                }
            } else if (code != null && code.intValue() == 7) {
                Logger2.logWarning(exception);
                ToasterKt.toast(googlePay.getToolbarActivity(), R.string.please_check_your_connection);
            } else if (code == null || code.intValue() != 10) {
                Logger2.logError(exception);
                String message = exception.getMessage();
                googlePay.logEvent("google_pay", message == null ? exception.toString() : message, joData);
            } else {
                // Status 10 is logged as an error and reported as google_pay_ followed by its
                // CommonStatusCodes name after HelpersKt.toLowerUs.
                Logger2.logError(exception);
                String codeStr = CommonStatusCodes.getStatusCodeString(code);
                Intrinsics.checkNotNullExpressionValue(codeStr, "getStatusCodeString(code)");
                googlePay.logEvent("google_pay", "google_pay_"+ HelpersKt.toLowerUs(codeStr), joData);
            }
        } catch(Throwable t) {
            error = t;
            Logger2.logWithPriority(error, 6);
        }
        if (error != null) {
            Logger2.logError(exception);
            String message = error.getMessage();
            googlePay.logEvent("google_pay", message == null ? error.toString() : message, joData);
        }
    }

    public ReviewRequestListener(Object primary, Object secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }
}
