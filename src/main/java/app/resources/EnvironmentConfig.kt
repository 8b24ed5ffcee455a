package app.resources

import app.billing2.Defaults
import app.util.Prefs
import com.dorderio.app.Dorderio
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import java.util.concurrent.TimeUnit

/**
 * The server environment the app talks to and the URLs that follow from it.
 * Exactly one environment flag is expected to be true; getters check production, then staging,
 * then override, then QA/QC, so earlier flags win if several are set. Kotlin reads the URLs as
 * properties, Java calls the static getters.
 */
object EnvironmentConfig {
    @JvmField var isProduction = true
    @JvmField var isStaging = false
    @JvmField var isQa = false
    @JvmField var isQc = false

    /** A custom host from the developer settings ("prefsKeyEnvironmentOverride") is used. */
    @JvmField var useEnvironmentOverride = false

    /** The website; replaced by a non-empty environment override when one is used. */
    @JvmField var websiteUrl = "https://appsite.example/"

    @JvmField val dayMillis: Long = TimeUnit.DAYS.toMillis(1)
    @JvmField val halfHourMillis: Long = TimeUnit.MINUTES.toMillis(30)

    /** A "month" is a fixed 30 days here, not a calendar month. */
    @JvmField val monthMillis: Long = TimeUnit.DAYS.toMillis(30)
    @JvmField val dailyMillis: Long = TimeUnit.DAYS.toMillis(1)
    @JvmField val threeHoursMillis: Long = TimeUnit.HOURS.toMillis(3)
    @JvmField val jsonMediaType: MediaType = "application/json; charset=utf-8".toMediaType()

    /** How long a downloaded ads list is used before it is fetched again. */
    @JvmField val adsListValidity: Long = dayMillis

    /** How long a template list is cached. */
    @JvmField val templatesCacheTtl: Long = threeHoursMillis

    private val environmentOverride: String
        get() = Prefs.getString(Prefs.getPreferences(null), "prefsKeyEnvironmentOverride")

    /** True for a custom host from the developer settings. */
    val hasEnvOverride: Boolean
        get() = useEnvironmentOverride

    /** The developers' own test servers: none of production, staging, QA, QC or an override. */
    val isLocal: Boolean
        get() = !isProduction && !isStaging && !useEnvironmentOverride && !isQa && !isQc

    // API

    @JvmStatic
    fun getApiUrl(): String = when {
        isProduction -> "https://api.appsite.example/"
        isStaging -> "https://api.buildappsite.example/"
        useEnvironmentOverride -> environmentOverride.replaceFirst("//", "//api.")
        isQa -> "https://api.qaappsite.example/"
        isQc -> "https://api.qaappsite.example/".replaceFirst("qa", "qc")
        else -> "https://api.makeappsite.example/"
    }

    val apiUrl: String
        @JvmName("apiUrlValue") get() = getApiUrl()

    @JvmStatic fun apiUrl(): String = getApiUrl()
    @JvmStatic fun apiBaseUrl(): String = getApiUrl()

    /** Brand kit endpoints live on the API host. */
    @JvmStatic fun brandApiUrl(): String = getApiUrl()

    // Website

    @JvmStatic
    fun getWebsiteUrl(): String {
        // An empty override falls back to the cached websiteUrl; a non-empty one replaces it, so
        // later calls return it even after the override is switched off.
        if (useEnvironmentOverride && environmentOverride.isNotEmpty())
            websiteUrl = environmentOverride
        return websiteUrl
    }

    /** The website, where account, billing, legal and SSO pages are. */
    val baseUrl: String
        @JvmName("baseUrlValue") get() = getWebsiteUrl()

    @JvmStatic fun baseUrl(): String = getWebsiteUrl()
    @JvmStatic fun getBaseUrl(): String = getWebsiteUrl()

    /** The host of the website, without scheme or slash. */
    @JvmStatic fun websiteDomain(): String = getWebsiteUrl().substringAfter("://").trimEnd('/')

    val authBaseUrl: String
        get() = getWebsiteUrl()

    @JvmField val BASE_HTTPS_URL = "https://appsite.example/"

    @JvmStatic
    fun getEnvironmentName(): String = when {
        isProduction -> "prod"
        isStaging -> "staging"
        // QC reports itself as "qa", and no override check happens here.
        isQa || isQc -> "qa"
        else -> "testing"
    }

    val environmentName: String
        @JvmName("environmentNameValue") get() = getEnvironmentName()

    val environment: String
        get() = getEnvironmentName()

    // Other servers

    @JvmStatic
    fun getParserBootUrl(): String = when {
        // Staging shares the production parser and PDF add-on engines; QA and QC share one test
        // engine.
        isProduction || isStaging -> "https://engine.logosite.example/engine/parserboot/"
        isQa || isQc -> "https://enginetest.appsiteapp.example/engine/parserboot/"
        else -> "https://parsertesting.appsiteapp.example/engine/parserboot/"
    }

    @JvmStatic
    fun getPdfAddonsUrl(): String = when {
        isProduction || isStaging -> "https://api.imagesite.example/engine/pdfaddons/"
        isQa || isQc -> "https://enginetest.appsiteapp.example/engine/pdfaddons/"
        else -> "https://parsertesting.appsiteapp.example/engine/pdfaddons/"
    }

    val pdfAddonsUrl: String
        @JvmName("pdfAddonsUrlValue") get() = getPdfAddonsUrl()

    @JvmStatic
    fun getPremiumUrl(): String = when {
        isProduction -> "https://premium.appsite.example/"
        isStaging -> "https://premium.buildappsite.example/"
        useEnvironmentOverride -> environmentOverride.replaceFirst("//", "//premium.")
        isQa -> "https://premium.qaappsite.example/"
        isQc -> "https://premium.qaappsite.example/".replaceFirst("qa", "qc")
        else -> "https://premium.makeappsite.example/"
    }

    val premiumUrl: String
        @JvmName("premiumUrlValue") get() = getPremiumUrl()

    /** Days an uploaded PDF stays on S3 (preference "prefsKeyS3PdfTtl", 30 days by default). */
    @JvmStatic
    fun getS3PdfTtl(): Long = Prefs.getPreferences(null).getLong("prefsKeyS3PdfTtl", TimeUnit.DAYS.toMillis(30))

    val s3PdfTtl: Long
        @JvmName("s3PdfTtlValue") get() = getS3PdfTtl()

    @JvmStatic
    fun getRegionServerUrl(): String = Defaults.serverUrlFormats.getValue("virginia").format("virginia.printsite.example")

    /** The server of the region, for uploads and the social network endpoints. */
    @JvmStatic fun serverUrl(): String = getRegionServerUrl()

    /** Production and staging use the virginia host; every other environment uses singapore. */
    @JvmStatic
    fun getRegionHost(): String = (if (isProduction || isStaging) "virginia" else "singapore") + ".printsite.example"

    val regionHost: String
        @JvmName("regionHostValue") get() = getRegionHost()

    @JvmStatic fun regionHost(): String = getRegionHost()

    /** The S3 location of the virginia bucket of this environment. */
    val virginiaHost: String
        get() = "https://s3.amazonaws.com/" + if (isProduction || isStaging) "virginia.studio.example" else "virginia-testing.studio.example"

    /** The WeBrand bucket of this environment. */
    val webrandUrl: String
        get() = "https://s3.amazonaws.com/" + if (isProduction || isStaging) "virginia.webrand.com/" else "virginia-testing.webrand.com/"

    @JvmStatic
    fun getBrandingSiteUrl(): String = when {
        isProduction -> "https://logosite.example/"
        isStaging -> "https://buildlogosite.example/"
        // The branding URL is the override with "appsite" swapped for "logosite".
        useEnvironmentOverride -> environmentOverride.replaceFirst("appsite", "logosite")
        isQa -> "https://qalogosite.example/"
        isQc -> "https://qalogosite.example/".replaceFirst("qa", "qc")
        else -> "https://makelogosite.example/"
    }

    @JvmStatic
    fun getStaticUrl(): String =
        if (isProduction || isStaging) "https://static.logosite.example/" else "https://static.printsite-cdn.example/"

    val staticUrl: String
        @JvmName("staticUrlValue") get() = getStaticUrl()

    // Free plan limits, from the remote config

    /** Pages a PDF may have on the free plan (config "pdf"."free_page_limit", 5 by default). */
    @JvmStatic
    fun getFreePdfPageLimit(): Int = Dorderio.config?.optJSONObject("pdf")?.optInt("free_page_limit", 5) ?: 5

    /** Megabytes a PDF may have on the free plan (config "pdf"."free_mb_limit", 5 by default). */
    @JvmStatic
    fun getFreePdfMbLimit(): Int = Dorderio.config?.optJSONObject("pdf")?.optInt("free_mb_limit", 5) ?: 5

    val freePageLimit: Int
        get() = getFreePdfPageLimit()

    val freeMbLimit: Int
        get() = getFreePdfMbLimit()
}
