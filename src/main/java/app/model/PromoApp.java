/*
 * Gson model of a promoted app whose text fields arrive as maps from locale key to string. Each
 * text getter returns its transient localized* value when one has been set. Otherwise it resolves
 * the map through localize, which reads the current locale from UsageKt. findApp matches the
 * package name against the App enum. getCta and getLink use that match to fall back to built-in
 * text and an enterprise link for WE_BRAND.
 */
package app.model;

import app.picker.Helpers;
import app.util.ThemeUtils;
import com.dorderio.app.utilities.App;
import com.dorderio.app.utilities.CookiesKt;
import com.dorderio.app.utilities.UsageKt;
import com.dorderio.certificates.R;
import com.dorderio.core.util.HelpersKt;
import com.google.gson.annotations.SerializedName;
import kotlin.text.StringsKt;

import java.util.Locale;
import java.util.Map;
import kotlin.jvm.internal.Intrinsics;

public final class PromoApp {
    /**
     * The Android-specific key gives the field its name, with the generic "logo" as an alternate;
     * url is mapped the same way.
     */
    @SerializedName(alternate = {"logo"}, value = "logo_android")
    private String logo;
    @SerializedName("header")
    private String header;
    @SerializedName("id")
    private String id;
    @SerializedName("apple_id")
    private String appleId;
    @SerializedName("package_name")
    private String packageName;
    /**
     * transient keeps these out of Gson, so they are only set in code and act as overrides for the
     * map lookups.
     */
    public transient String localizedTitle;
    public transient String localizedSubtitle;
    public transient String localizedCta;
    public transient String localizedDescription;
    @SerializedName(alternate = {"url"}, value = "url_android")
    private String url;
    /**
     * Template that getFlavorUrl fills with the flavour or app name and the language.
     */
    @SerializedName("url_android_flavor_language")
    private String flavorUrlTemplate;
    public transient String localizedName;
    @SerializedName("name")
    private Map<String,String> name;
    @SerializedName("title")
    private Map<String,String> title;
    @SerializedName("subtitle")
    private Map<String,String> subtitle;
    @SerializedName("cta")
    private Map<String,String> cta;
    @SerializedName("description")
    private Map<String,String> description;

    public final String getSubtitle() {
        String localized = this.localizedSubtitle;
        if (localized == null) {
            Map map = this.subtitle;
            localized = map != null ? localize(map) : null;
        }

        return localized;
    }

    public final String getCta() {
        String localized = this.localizedCta;
        if (localized == null) {
            Map map = this.cta;
            localized = map != null ? localize(map) : null;
            if (localized == null) {
                // Only the WE_BRAND app gets the learn_more text as a default; any other app
                // without a cta yields null.
                localized = this.findApp() == App.WE_BRAND ? ThemeUtils.getString(R.string.learn_more) : null;
            }
        }

        return localized;
    }

    public final String getLink() {
        // Lookup order is the flavour template, then the plain url, then an https link to the
        // enterprise site for WE_BRAND, then a market link built from the package name, and
        // otherwise null.
        String link = this.getFlavorUrl();
        if (link == null) {
            link = this.url;
            if (link == null) {
                if (this.findApp() == App.WE_BRAND) {
                    link = "https://" + ThemeUtils.getString(R.string.dorderio_com_enterprise);
                } else if (this.packageName != null) {
                    link = "market://details?id=" + this.packageName;
                }
            }
        }
        return link;
    }

    public final String getFlavorUrl() {
        if (this.flavorUrlTemplate != null) {
            String template = this.flavorUrlTemplate;
            // The first value depends on UsageKt.useFlavour(); the second starts as the raw
            // language of the current locale.
            Object[] params = new Object[]{
                    UsageKt.useFlavour() ? CookiesKt.flavour : CookiesKt.appName,
                    UsageKt.getLocale().getLanguage()
            };
            String param = (String) params[1];

            // HelpersKt.formatLanguage normalizes the language, which then replaces the raw value
            // in the arguments.
            String language = HelpersKt.formatLanguage(param);
            params[1] = language;
            // Both values are handed to Helpers.formatMessage together with the template.
            template = Helpers.formatMessage(params, 2, template, "format(this, *args)");
            return template;
        } else {
            return null;
        }
    }

    public final String getName() {
        String localized = this.localizedName;
        if (localized == null) {
            Map map = this.name;
            localized = map != null ? localize(map) : null;
        }

        return localized;
    }

    public final String getDescription() {
        String localized = this.localizedDescription;
        if (localized == null) {
            Map map = this.description;
            localized = map != null ? localize(map) : null;
        }

        return localized;
    }
    public final String getHeader() {
        return this.header;
    }

    public final String getLogo() {
        return this.logo;
    }

    public final String getId() {
        return this.id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final String getAppleId(){
        return this.appleId;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final String getTitle() {
        String localized = this.localizedTitle;
        if (localized == null) {
            Map map = this.title;
            localized = map != null ? localize(map) : null;
        }

        return localized;
    }

    public final App findApp() {
        String packageName = this.packageName;
        if (packageName != null) {
            for (App app : App.values()) {
                // The comparison is case-sensitive and the first App whose package name matches
                // wins; no match, or no package name, gives null.
                if (StringsKt.equals(app.getPackageName(), packageName, false))
                   return app;
            }
        }
        return null;
    }

    public static String localize(Map map ) {
        String string = null;
        // For the exact code "en_us" only the "en_US" entry is read, with no fallback.
        if (Intrinsics.areEqual(UsageKt.getLocaleCode(),"en_us" ))
            string = (String)map.get("en_US");
        else {
            Locale locale = UsageKt.getLocale();
            // Other locales try language_country, then the language alone, then "en"; with
            // language code fr and country CA the keys are fr_CA, fr, then en.
            string = (String)map.get(HelpersKt.getLanguageCode(locale) + "_" + locale.getCountry());

            if (string == null) {
                string = (String)map.get(HelpersKt.getLanguageCode(locale));
                if (string == null) {
                    string = (String)map.get("en");
                }
            }
            return string;
        }

        return string;
    }
}
