/*
 * Static helpers for an Android app. They apply font resources held in static int fields to text
 * views, dialogs, buttons and title/summary rows. They read and close HTTP and input streams, and
 * judge the active network (online, unmetered, slow), switching to the capability-based APIs from
 * SDK 23. They also hash strings, tint drawables and menu icons, configure a WebView, parse HTML
 * and open URLs. A font field of 0 means no custom font: applyFont then returns false without
 * touching the view. The connectivity lookups catch and log any failure and return null, so
 * callers only test for null.
 */
package app.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.R;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dorderio.core.util.Logger2;
import app.resource.AttrIds;
import app.resource.ColorIds;
import app.resource.StringIds;
import app.util.ThemeUtils;

import com.dorderio.app.utilities.SubscriptionIab;
import com.dorderio.core.util.HelpersKt;
import com.dorderio.core.util.ToasterKt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import kotlin.io.CloseableKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class AppUtils {
    /**
     * Shared receiver that the static styling methods pass as the first argument of applyFont.
     */
    public static final AppUtils instance = new AppUtils();

    /**
     * Font resource IDs read by every styling helper. Each starts at 0, and 0 means no custom
     * font. A text view then keeps its typeface, except in styleButton, which falls back to bold.
     */
    public static int defaultFont, italicFont, boldFont, boldItalicFont, buttonFont, dialogTitleFont,
            titleFont, summaryFont, uppercaseSummaryFont;

    /**
     * Picks the font field matching the view's current style: bold and italic gives
     * boldItalicFont, bold alone gives boldFont, italic alone gives italicFont, otherwise or with
     * no typeface defaultFont. For example, a bold label with boldFont at 0 stays unchanged, with
     * no fallback to defaultFont.
     */
    public static void applyTypefaceStyle(TextView tv) {
        if (tv == null)
            return;

        final Typeface typeface = tv.getTypeface();
        applyFont(instance, tv,
                typeface == null ? defaultFont :
                typeface.isBold() && typeface.isItalic() ? boldItalicFont :
                typeface.isBold() ? boldFont :
                typeface.isItalic() ? italicFont :
                defaultFont
        );
    }

    /**
     * Styles the framework dialog's title (only when dialogTitleFont is set), its message by its
     * existing bold/italic style, and all three buttons. Each lookup may yield null or a
     * non-TextView, and the checks skip those parts.
     */
    public static void styleDialog(AlertDialog dialog) {
        if (dialog == null)
            return;

        if (dialogTitleFont != 0) {
            View title = dialog.findViewById(android.R.id.title);
            if (title instanceof TextView)
                applyFont(instance, (TextView) title, dialogTitleFont);
        }

        View message = dialog.findViewById(android.R.id.message);
        applyTypefaceStyle(message instanceof TextView ? (TextView) message : null);

        styleButton(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        styleButton(dialog.getButton(AlertDialog.BUTTON_NEUTRAL));
        styleButton(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
    }

    /**
     * Same steps as styleDialog, except the title is found under the AppCompat layout's alertTitle
     * ID. The button constants come from DialogInterface, so they match the AppCompat dialog too.
     */
    public static void styleAppCompatDialog(androidx.appcompat.app.AlertDialog dialog) {
        if (dialog == null)
            return;

        if (dialogTitleFont != 0) {
            View title = dialog.findViewById(R.id.alertTitle);
            if (title instanceof TextView)
                applyFont(instance, (TextView) title, dialogTitleFont);
        }

        View message = dialog.findViewById(android.R.id.message);
        applyTypefaceStyle(message instanceof TextView ? (TextView) message : null);

        styleButton(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        styleButton(dialog.getButton(AlertDialog.BUTTON_NEUTRAL));
        styleButton(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
    }

    /**
     * Gives the button the accent colour of its theme. When buttonFont is 0 or fails to load, it
     * makes the existing typeface bold instead.
     */
    public static void styleButton(Button button) {
        if (button == null)
            return;
        button.setTextColor(ThemeUtils.getViewAccentColor(button));
        if (!applyFont(instance, button, buttonFont))
            button.setTypeface(button.getTypeface(), Typeface.BOLD);
    }

    // Instance forms for Kotlin callers that read the fonts in with(AppUtils.instance) { }
    public boolean applyFont(TextView tv, int fontRes) {
        return applyFont(this, tv, fontRes);
    }

    public int getItalicFont() {
        return italicFont;
    }

    public int getBoldFont() {
        return boldFont;
    }

    public int getBoldItalicFont() {
        return boldItalicFont;
    }

    public int getButtonFont() {
        return buttonFont;
    }

    /**
     * Returns true only when a font was actually loaded and set. tv must not be null even for
     * fontRes 0, because its context is read before that check.
     */
    public static boolean applyFont(AppUtils appUtils, TextView tv, int fontRes) {
        final Context context = tv.getContext();
        if (fontRes == 0)
            return false;
        final Typeface typeface = loadFont(fontRes, context);
        if (typeface != null)
            tv.setTypeface(typeface);
        return typeface != null;
    }

    /**
     * A null context or a 0 ID returns null silently. A load failure is logged with the resource
     * ID and also returns null, so callers treat both cases alike.
     */
    public static Typeface loadFont(int fontRes, Context context) {
        if (context == null || fontRes == 0)
            return null;

        try {
            return ResourcesCompat.getFont(context, fontRes);
        } catch (Exception e) {
            Logger2.logError(new Exception("Could not load font " + fontRes, e));
            return null;
        }
    }

    /**
     * Uses reflection to write the loaded font into the static Typeface field with the given name,
     * for example DEFAULT. An unknown name or refused access is caught and logged instead of
     * thrown.
     */
    public static void setSystemTypeface(Context context, int fontRes, String fieldName) {
        try {
            Field outField = Typeface.class.getDeclaredField(fieldName);
            outField.setAccessible(true);
            outField.set(null, loadFont(fontRes, context));
        } catch (Throwable e) {
            Logger2.logException(e, 6);
        }
    }

    /**
     * Expects TextViews with the framework title and summary IDs and dereferences both without
     * null checks. The title gets titleFont plus the theme title colour, or else buttonFont with
     * its colour kept, and is always made multi-line. The summary uses the uppercase accent style
     * only when requested and uppercaseSummaryFont is set, then falls back to summaryFont, then to
     * defaultFont. The padding step adds 4dp to the current top padding, so styling the same view
     * twice adds 8dp.
     */
    public void styleTitleAndSummary(View view, boolean showSubtitleInPrimaryColor) {
        if (view == null)
            return;

        final TextView tvTitle = (TextView) view.findViewById(android.R.id.title);
        final TextView tvSubtitle = (TextView) view.findViewById(android.R.id.summary);

        if (titleFont != 0) {
            Context context = view.getContext();
            tvTitle.setTextColor(ThemeUtils.getThemeColor(context, AttrIds.colorTitle, ThemeUtils.getColor(ColorIds.title, context)));
            applyFont(this, tvTitle, titleFont);
        }
        else if (buttonFont != 0) {
            applyFont(this, tvTitle, buttonFont);
        }
        tvTitle.setSingleLine(false);

        if (showSubtitleInPrimaryColor && uppercaseSummaryFont != 0) {
            // Upper-cases the trimmed current text in the default locale, replacing whatever text
            // the view held.
            tvSubtitle.setText(HelpersKt.trimmedText(tvSubtitle).toUpperCase(Locale.getDefault()));
            tvSubtitle.setTextColor(ThemeUtils.getViewAccentColor(view));
            applyFont(this, tvSubtitle, uppercaseSummaryFont);
        }
        else if (summaryFont != 0) {
            applyFont(this, tvSubtitle, summaryFont);
        }
        else if (defaultFont != 0) {
            applyFont(this, tvSubtitle, defaultFont);
        }

        // Extra top padding when a custom summary font is set
        if (summaryFont != 0 || uppercaseSummaryFont != 0)
            Logger2.setTopPadding(ThemeUtils.dpToPxInt(4) + tvSubtitle.getPaddingTop(), tvSubtitle);
    }

    /**
     * Each stream is closed in its own try block. getInputStream can throw, for example on an
     * error status, and the error stream is still closed afterwards.
     */
    public static void closeConnectionStreams(HttpURLConnection connection) {
        try {
            InputStream inputStream = connection.getInputStream();
            if (inputStream != null)
                inputStream.close();
        } catch (Throwable e) {
            Logger2.logException(e, 3);
        }
        try {
            InputStream errorStream = connection.getErrorStream();
            if (errorStream != null)
                errorStream.close();
        } catch (Throwable e) {
            Logger2.logException(e, 3);
        }
    }

    /**
     * With close true, this follows Kotlin's use block: on failure, closeFinally closes the
     * stream, keeps any close error as a suppressed one and lets the original exception propagate.
     * On success it closes with no cause. With close false, the caller still owns the stream.
     */
    public static String readStream(InputStream inputStream, boolean close) throws IOException {
        String text;
        if (close) {
            try {
                text = readText(inputStream);
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    CloseableKt.closeFinally(inputStream, e);
                }
            }
            CloseableKt.closeFinally(inputStream, null);
        } else {
            text = readText(inputStream);
        }
        return text;
    }

    /**
     * Reads to end of stream without closing it. An empty stream gives "", and invalid UTF-8 bytes
     * decode to replacement characters.
     */
    public static String readText(InputStream inputStream) throws IOException {
        ByteArrayOutputStream contentBuilder = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];

        // Reads in 1024-byte chunks and decodes all collected bytes once at the end, so a
        // multi-byte UTF-8 character split across two chunks stays whole.
        for (int len = inputStream.read(buf); len != -1; len = inputStream.read(buf))
            contentBuilder.write(buf, 0, len);

        return new String(contentBuilder.toByteArray(), Charsets.UTF_8);
    }

    /**
     * Asks through the application context so a short-lived Activity context is not passed to the
     * connectivity service. Any throwable is logged and becomes null.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        try {
            return Logger2.getConnectivityManager(context.getApplicationContext()).getActiveNetworkInfo();
        } catch (Throwable e) {
            Logger2.logException(e, 6);
            return null;
        }
    }

    /**
     * Below SDK 23 this is always null, because getActiveNetwork does not exist there. It is also
     * null when no network is active.
     */
    public static NetworkCapabilities getNetworkCapabilities(Context context) {
        NetworkCapabilities capabilities = null;
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                Network activeNetwork = Logger2.getConnectivityManager(context.getApplicationContext()).getActiveNetwork();
                if (activeNetwork != null)
                    capabilities = Logger2.getConnectivityManager(context.getApplicationContext()).getNetworkCapabilities(activeNetwork);
            }
            return capabilities;
        } catch (Throwable e) {
            Logger2.logException(e, 6);
            return null;
        }
    }

    /**
     * Builds a one-line diagnostic: type name, subtype name, optional bandwidth, online state and
     * a slow marker. Missing parts print as "null". For example, MOBILE/LTE at 20000/5000 kbps,
     * validated and not slow, gives "MOBILE LTE, 20000 kbps download, 5000 kbps upload (online) "
     * with a trailing space. The slow check can log an error as a side effect.
     */
    public static String getNetworkDescription(Context context) {
        String wifiInfo;
        try {
            NetworkInfo info = getNetworkInfo(context);
            wifiInfo = info != null ? info.getTypeName() : null;
        } catch (Throwable t) {
            wifiInfo = null;
        }
        String type;
        try {
            NetworkInfo info = getNetworkInfo(context);
            type = info != null ? info.getSubtypeName() : null;
        } catch (Throwable t) {
            type = null;
        }

        String bandwidth = null;
        if (Build.VERSION.SDK_INT >= 23) {
            NetworkCapabilities capabilities = getNetworkCapabilities(context);
            if (capabilities != null)
                bandwidth = capabilities.getLinkDownstreamBandwidthKbps() + " kbps download, "
                        + capabilities.getLinkUpstreamBandwidthKbps() + " kbps upload";
        }

        String onlineState = isOnline(context) ? "(online)" : "(offline)";
        return wifiInfo + " " + type + (bandwidth != null ? ", " + bandwidth : "") + " " + onlineState + " "
                + (isSlowConnection(context, false) ? "(SLOW!)" : "");
    }

    /**
     * Requires a connected NetworkInfo first. Below 23 the network must also be available. From 23
     * it must carry the VALIDATED capability, so a connected network whose internet access is
     * unverified counts as offline.
     */
    public static boolean isOnline(Context context) {
        NetworkInfo info;
        if (context != null && (info = getNetworkInfo(context)) != null && info.isConnected()) {
            if (Build.VERSION.SDK_INT < 23) {
                NetworkInfo currentInfo = getNetworkInfo(context);
                return currentInfo != null && currentInfo.isAvailable();
            } else {
                NetworkCapabilities capabilities = getNetworkCapabilities(context);
                return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }
        }
        return false;
    }

    /** HTML text as styled text, in the legacy mode that keeps each block on its own line. */
    public static Spanned htmlToSpanned(String html) {
        // A null input becomes an empty string, so the result is never null.
        return androidx.core.text.HtmlCompat.fromHtml(html != null ? html : "", androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /** The address with its scheme, https when it has none. */
    public static String withHttpPrefix(String url) {
        return urls.UrlsKt.withHttpPrefix(url);
    }

    /** False on a low-RAM device or without a context, where lists do less work while scrolling. */
    public static boolean isHighPerformance(Context context) {
        if (context == null) return false;
        android.app.ActivityManager manager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager != null && !manager.isLowRamDevice();
    }

    /**
     * Below 23 it rejects any metered active network, then accepts only the listed connection
     * types. From 23 the network must be validated and unmetered, must not be roaming (checked
     * only from SDK 28, where that capability exists), and must run over Wi-Fi, Ethernet or VPN.
     * An unmetered cellular plan therefore still returns false.
     */
    public static boolean isUnmeteredConnection(Context context) {
        NetworkInfo info;
        if (context != null && (info = getNetworkInfo(context)) != null && info.isConnected()) {
            int sdk = Build.VERSION.SDK_INT;
            if (sdk < 23) {
                if (Logger2.getConnectivityManager(context.getApplicationContext()).isActiveNetworkMetered())
                    return false;
                NetworkInfo ni = getNetworkInfo(context);
                return ni != null && ni.isAvailable() && (ni.getType() == ConnectivityManager.TYPE_WIFI ||
                        ni.getType() == ConnectivityManager.TYPE_ETHERNET ||
                        ni.getType() == ConnectivityManager.TYPE_WIMAX ||
                        ni.getType() == 16 || // proxy
                        ni.getType() == ConnectivityManager.TYPE_VPN);
            } else {
                NetworkCapabilities capabilities = getNetworkCapabilities(context);
                return capabilities != null &&
                        capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) &&
                        capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) &&
                        (sdk < 28 || capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING)) &&
                        (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN));
            }
        }
        return false;
    }

    /**
     * From 23, a known bandwidth in 1..1023 kbps counts as slow; for example 800 is slow and 1024
     * is not, and 0 means unknown. Otherwise an EDGE or GPRS subtype is slow when the network is
     * mobile (below 23) or has cellular transport (from 23). Each slow result is logged with the
     * subtype and any known bandwidth.
     */
    public static boolean isSlowConnection(Context context, boolean upstream) {
        if (context == null)
            return false;

        NetworkInfo info = getNetworkInfo(context);
        int sdk = Build.VERSION.SDK_INT;
        int bandwidthKbps = 0;
        boolean slow = false;

        if (sdk >= 23) {
            NetworkCapabilities capabilities = getNetworkCapabilities(context);
            if (capabilities != null) {
                bandwidthKbps = upstream ? capabilities.getLinkUpstreamBandwidthKbps()
                        : capabilities.getLinkDownstreamBandwidthKbps();
                slow = bandwidthKbps > 0 && bandwidthKbps < 1024; // below 1 Mbps
            }
        }

        if (!slow && info != null && (info.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE ||
                info.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS)) {
            if (sdk < 23) {
                slow = info.getType() == ConnectivityManager.TYPE_MOBILE || info.getType() == ConnectivityManager.TYPE_MOBILE_DUN;
            } else {
                NetworkCapabilities capabilities = getNetworkCapabilities(context);
                slow = capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
            }
        }

        if (slow)
            Logger2.logError(new Exception("User has a slow connection, type " + info.getSubtype()
                    + (bandwidthKbps > 0 ? ", " + bandwidthKbps + " kbps" : "")));

        return slow;
    }

    /**
     * Returns the 32-character lower-case hex MD5 of the UTF-8 bytes. OR-ing with 0x100 forces
     * three hex digits and substring keeps the last two, so byte 0x0a becomes "10a" and then "0a".
     * A null s throws.
     */
    public static String md5(String s) {
        try {
            StringBuilder builder = new StringBuilder();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(s.getBytes(Charsets.UTF_8));
            for (byte b : hash)
                builder.append(Integer.toHexString(b & 0xff | 0x100).substring(1, 3));
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger2.logException(e, 6);
            return null;
        }
    }

    /**
     * Wraps and mutates before tinting so the tint does not spread to other users sharing the same
     * drawable state. A null drawable is returned as null.
     */
    public static Drawable tint(Drawable drawable, @ColorInt int tintColor) {
        if (drawable != null) {
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(drawable, tintColor);
        }
        return drawable;
    }

    /**
     * Tints every item's icon in place. When an item has no icon, tint returns null and the
     * fallback sets the item's own null icon again.
     */
    public static void tintMenuIcons(Menu menu, @ColorInt int tintColor) {
        int size = menu.size();
        for (int index = 0; index < size; index++) {
            MenuItem item = menu.getItem(index);
            Drawable icon = tint(item.getIcon(), tintColor);
            if (icon == null)
                icon = item.getIcon();
            item.setIcon(icon);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "SdCardPath"})
    public static void setupWebView(WebView view, int backgroundColor) {
        view.clearHistory();
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        view.setBackgroundColor(backgroundColor == 0 ? Color.argb(1, 0, 0, 0) : backgroundColor);
    }

    public static Spanned fromHtml(String s, SubscriptionIab.HtmlImageGetter imageGetter, int defaults) {
        // Bit 1 of defaults: no image getter passed
        if ((defaults & 1) != 0)
            imageGetter = null;
        // Before SDK 24 the two-argument form is used; from 24 legacy mode is passed explicitly.
        // No tag handler is given.
        return Build.VERSION.SDK_INT < 24 ? Html.fromHtml(s, imageGetter, null)
                : Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY, imageGetter, null);
    }

    // Open URL ---------------------------------------------------------------

    public static void openUrl(Context context, String url, String[] args) {
        if (url == null)
            return;

        ActivityNotFoundException error = null;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, parseUri(url));
            if (!(context instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            error = e;
            Logger2.logException(e, 6);
        }
        if (error != null)
            ToasterKt.toast(context, StringIds.unsupported_operation);
    }

    public static Uri fileUri(File file) {
        return Uri.fromFile(file);
    }

    public static Uri parseUri(String s) {
        return Uri.parse(s);
    }

    public static String getHttpPrefixedUrl(String s) {
        return StringsKt.removePrefix(StringsKt.removePrefix(s, "https://"), "http://");
    }

    public static void setBackgroundTint(@ColorInt int tintColor, View view) {
        // A tint of 0 clears the tint list instead of tinting with transparent; setImageTint below
        // does the same.
        view.setBackgroundTintList(tintColor != 0 ? ColorStateList.valueOf(tintColor) : null);
    }

    public static void setImageTint(ImageView view, @ColorInt int tintColor) {
        view.setImageTintList(tintColor != 0 ? ColorStateList.valueOf(tintColor) : null);
    }

    public static boolean isHttpUrl(String s) {
        return StringsKt.startsWith(s, "http", true);
    }
}
