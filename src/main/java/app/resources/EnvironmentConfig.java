/*
 * Derives server addresses, environment names, time constants and PDF limits from a set of mutable
 * static environment flags that default to production. Most URL getters test the flags in a fixed
 * priority: production, then staging, then (in some getters) the override preference, then QA,
 * then QC, with testing servers as the fallback. Time constants and the JSON media type are set
 * once in the static initializer. PDF limits are read from the remote config held by the app
 * companion.
 */
package app.resources;

import app.util.Prefs;
import app.picker.Helpers;
import app.billing2.Defaults;
import okhttp3.MediaType;

import com.dorderio.app.Dorderio;

import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONObject;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

public final class EnvironmentConfig {
    /**
     * Every method that reads this flag tests it before the others, so while it is true staging,
     * QA, QC and the override have no effect there. getWebsiteUrl does not read it.
     */
    public static boolean isProduction = true;

    public static boolean isStaging;

    public static boolean isQa;

    public static boolean isQc;

    /**
     * Cached website address. getWebsiteUrl overwrites it with a non-empty override, and the new
     * value stays even if the override flag is later cleared.
     */
    public static String websiteUrl = "https://appsite.example/";

    /**
     * Makes the prefsKeyEnvironmentOverride preference take effect. Getters check it only after
     * production and staging, except getWebsiteUrl, which checks it alone.
     */
    public static boolean useEnvironmentOverride;
    public static final long dayMillis;
    public static final long halfHourMillis;
    public static final long monthMillis;
    public static final long dailyMillis;
    public static final long threeHoursMillis;
    public static final MediaType jsonMediaType;

    public static final String getApiUrl() {
        if (isProduction) {
            return "https://api.appsite.example/";
        }
        if (isStaging) {
            return "https://api.buildappsite.example/";
        }
        if (useEnvironmentOverride) {
            return StringsKt.replace(Prefs.getString(Prefs.getPreferences(null), "prefsKeyEnvironmentOverride"), "//", "//api.", false);
        }
        if (!isQa) {
            if (isQc) {
                return StringsKt.replace("https://api.qaappsite.example/", "qa", "qc", false);
            }
            return "https://api.makeappsite.example/";
        }
        return "https://api.qaappsite.example/";
    }

    public static final String getWebsiteUrl() {
        // An empty override falls back to the cached websiteUrl. A non-empty one is stored into
        // websiteUrl before it is returned.
        if (!useEnvironmentOverride || Prefs.getString(Prefs.getPreferences(null), "prefsKeyEnvironmentOverride").length() <= 0) {
            return websiteUrl;
        }
        websiteUrl = Prefs.getString(Prefs.getPreferences(null), "prefsKeyEnvironmentOverride");
        return websiteUrl;
    }

    public static final String getEnvironmentName() {
        if (isProduction) {
            return "prod";
        }
        if (isStaging) {
            return "staging";
        }
        // QA and QC share the name qa. Anything else, an active override included, is reported as
        // testing.
        return (isQa || isQc) ? "qa" : "testing";
    }

    public static final String getParserBootUrl() {
        // This getter ignores the override flag, so an override build gets the testing parser
        // address unless QA or QC is also set.
        if (isProduction || isStaging) {
            return "https://engine.logosite.example/engine/parserboot/";
        }
        if (isQa || isQc) {
            return "https://enginetest.appsiteapp.example/engine/parserboot/";
        }
        return "https://parsertesting.appsiteapp.example/engine/parserboot/";
    }

    public static final String getPdfAddonsUrl() {
        if (isProduction || isStaging) {
            return "https://api.imagesite.example/engine/pdfaddons/";
        }
        if (isQa || isQc) {
            return "https://enginetest.appsiteapp.example/engine/pdfaddons/";
        }
        return "https://parsertesting.appsiteapp.example/engine/pdfaddons/";
    }

    public static final String getPremiumUrl() {
        if (isProduction) {
            return "https://premium.appsite.example/";
        }
        if (isStaging) {
            return "https://premium.buildappsite.example/";
        }
        if (useEnvironmentOverride) {
            // Same subdomain insertion as getApiUrl, but with premium. instead of api.
            return StringsKt.replace(Prefs.getString(Prefs.getPreferences(null), "prefsKeyEnvironmentOverride"), "//", "//premium.", false);
        }
        if (!isQa) {
            if (isQc) {
                return StringsKt.replace("https://premium.qaappsite.example/", "qa", "qc", false);
            }
            return "https://premium.makeappsite.example/";
        }
        return "https://premium.qaappsite.example/";
    }

    public static final long getS3PdfTtl() {
        // The value is in milliseconds. It defaults to 30 days, which is 2,592,000,000 ms, when
        // the preference is absent.
        return Prefs.getPreferences(null).getLong("prefsKeyS3PdfTtl", TimeUnit.DAYS.toMillis(30));
    }

    public static final String getRegionServerUrl() {
        // The virginia template is looked up with getValue, which throws if the key is missing,
        // and filled with the virginia host. Unlike getRegionHost, this ignores the environment
        // flags.
        return Helpers.format(new Object[]{"virginia.printsite.example"}, 1, MapsKt.getValue(Defaults.serverUrlFormats, "virginia"), "format(this, *args)");
    }

    public static final String getRegionHost() {
        StringBuilder sb = new StringBuilder();
        // Production and staging get the virginia host; every other environment gets singapore.
        sb.append(isProduction || isStaging ? "virginia" : "singapore");
        sb.append(".printsite.example");
        return sb.toString();
    }

    public static final String getBrandingSiteUrl() {
        if (isProduction) {
            return "https://logosite.example/";
        }
        if (isStaging) {
            return "https://buildlogosite.example/";
        }
        if (useEnvironmentOverride) {
            // For this site the override swaps every appsite for logosite, instead of adding a
            // subdomain.
            return StringsKt.replace(Prefs.getString(Prefs.getPreferences(null), "prefsKeyEnvironmentOverride"), "appsite", "logosite", false);
        }
        if (!isQa) {
            if (isQc) {
                return StringsKt.replace("https://qalogosite.example/", "qa", "qc", false);
            }
            return "https://makelogosite.example/";
        }
        return "https://qalogosite.example/";
    }

    public static final int getFreePdfPageLimit() {
        Logger logger = Dorderio.logger;
        Dorderio.Companion companion = Dorderio.Companion;
        JSONObject config = companion.getConfig();
        // The default of 5 covers three cases: no config at all, a config without a pdf object,
        // and a pdf object whose free_page_limit is missing or not numeric.
        int i = 5;
        if (config != null) {
            JSONObject pdfConfig = config.optJSONObject("pdf");
            if (pdfConfig != null) {
                i = pdfConfig.optInt("free_page_limit", 5);
            } else {
                return 5;
            }
        }
        return i;
    }

    public static final int getFreePdfMbLimit() {
        Logger logger = Dorderio.logger;
        Dorderio.Companion companion = Dorderio.Companion;
        JSONObject config = companion.getConfig();
        // Same fallback rules as the page limit, read from free_mb_limit.
        int i = 5;
        if (config != null) {
            JSONObject pdfConfig = config.optJSONObject("pdf");
            if (pdfConfig != null) {
                i = pdfConfig.optInt("free_mb_limit", 5);
            } else {
                return 5;
            }
        }
        return i;
    }

    /**
     * Staging shares the production static host; every other environment uses the CDN host.
     */
    public static final String getStaticUrl() {
        if (isProduction) {
            return "https://static.logosite.example/";
        }
        if (isStaging) {
            return "https://static.logosite.example/";
        }
        return "https://static.printsite-cdn.example/";
    }

    /** The website (account, billing, legal and SSO pages). */
    public static final String baseUrl() {
        return getWebsiteUrl();
    }

    /** The host of the website, without scheme or slash. */
    public static final String websiteDomain() {
        return StringsKt.trimEnd(StringsKt.substringAfter(getWebsiteUrl(), "://", getWebsiteUrl()), '/');
    }

    /** The developers' own test servers: none of production, staging, QA, QC or an override. */
    public static final boolean isLocal() {
        // True only when every flag is false, which cannot happen until isProduction, true by
        // default, is cleared.
        return !isProduction && !isStaging && !useEnvironmentOverride && !isQa && !isQc;
    }

    /** The S3 location of the virginia bucket of this environment. */
    public static final String getVirginiaHost() {
        return "https://s3.amazonaws.com/" + (isProduction || isStaging ? "virginia.studio.example" : "virginia-testing.studio.example");
    }

    /** The WeBrand bucket of this environment. */
    public static final String getWebrandUrl() {
        return "https://s3.amazonaws.com/" + (isProduction || isStaging ? "virginia.webrand.com/" : "virginia-testing.webrand.com/");
    }

    static {
        // dayMillis and dailyMillis both hold 86,400,000. monthMillis is 30 days, halfHourMillis
        // is 1,800,000 and threeHoursMillis is 10,800,000.
        TimeUnit timeUnit = TimeUnit.DAYS;
        dayMillis = timeUnit.toMillis(1);
        halfHourMillis = TimeUnit.MINUTES.toMillis(30);
        monthMillis = timeUnit.toMillis(30);
        dailyMillis = timeUnit.toMillis(1);
        threeHoursMillis = TimeUnit.HOURS.toMillis(3);
        jsonMediaType = MediaType.get("application/json; charset=utf-8");
    }
}
