/*
 * Runs a PayPal checkout in a WebView and reports its outcome back to the owning activity.
 * onPageStarted logs a checkout event, shows progress and marks a load as in flight.
 * shouldOverrideUrlLoading flags a redirect when a new URL arrives before the current load
 * finishes. onPageFinished either resolves the final page or clears that redirect flag. When
 * resolved, a URL containing the success marker logs a purchase, returns RESULT_OK and closes the
 * activity, while the error marker logs a failed purchase and closes it.
 */
package app.listeners2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorderio.app.activity.PayPalActivity;

import app.billing2.AnalyticsLogger;
import com.dorderio.core.util.Logger2;
import app.util.Prefs;
import kotlin.text.StringsKt;

public final class PayPalWebViewClient extends WebViewClient {
    public final PayPalActivity activity;
    public boolean loadingFinished = true;
    public boolean redirecting;

    public PayPalWebViewClient(PayPalActivity activity) {
        this.activity = activity;
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView view, String url) {
        // A finish with no redirect pending closes out the current load; a finish while
        // redirecting leaves loadingFinished false and goes to the else branch.
        if (!this.redirecting && !this.loadingFinished) {
            this.loadingFinished = true;
        }
        // Only react once the final page of a redirect chain has loaded
        if (this.loadingFinished && !this.redirecting) {
            // The price is read on every resolution, and the default applies when the preference
            // is absent.
            double price = Prefs.getDouble(Prefs.getPreferences(null), "monthlySubscriptionPrice", 9.95d);
            this.activity.setProgressVisibility(View.GONE);
            // The match is case-sensitive, and a URL with neither marker only hides progress and
            // logs.
            if (StringsKt.contains(url, "nvp/success", false)) {
                AnalyticsLogger analyticsLogger = AnalyticsLogger.INSTANCE;
                String reason = this.activity.reason;
                analyticsLogger.logPurchase(true, "pp", "1", price, "USD", reason);
                this.activity.setResult(Activity.RESULT_OK, new Intent());
                this.activity.finish();
            } else if (StringsKt.contains(url, "nvp/error", false)) {
                AnalyticsLogger analyticsLogger = AnalyticsLogger.INSTANCE;
                String reason = this.activity.reason;
                analyticsLogger.logPurchase(false, "pp", "1", price, "USD", reason);
                // No setResult here, so the caller receives the activity's default result,
                // RESULT_CANCELED, rather than RESULT_OK.
                this.activity.finish();
            }
            Logger2.log("finished loading url: " + url);
        } else {
            // The intermediate finish is swallowed, so only the next page's finish is acted on.
            this.redirecting = false;
        }
        super.onPageFinished(view, url);
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView view, String url, Bitmap bitmap) {
        super.onPageStarted(view, url, bitmap);
        AnalyticsLogger analyticsLogger = AnalyticsLogger.INSTANCE;
        double price = Prefs.getDouble(Prefs.getPreferences(null), "monthlySubscriptionPrice", 9.95d);
        String reason = this.activity.reason;
        // This fires for every page start, redirects included, so one checkout can log several
        // times.
        analyticsLogger.logCheckout("pp", "1", price, "USD", reason);
        this.activity.setProgressVisibility(View.VISIBLE);
        this.loadingFinished = false;
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!this.loadingFinished) {
            // For example, a link tapped after a finished page leaves redirecting false, while a
            // URL arriving mid-load sets it to true.
            this.redirecting = true;
        }
        this.loadingFinished = false;
        view.loadUrl(url);
        return false;
    }
}
