package web

import app.resources.EnvironmentConfig
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

/**
 * Hostname check for the testing environments: a host the default check accepts passes, and so
 * does any host of the environment's own backends, whose test certificates may name another host.
 */
class TestingHostnameVerifier : HostnameVerifier {

    override fun verify(hostname: String, session: SSLSession): Boolean =
        HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session) || hostname in backendHosts

    /**
     * Rebuilt from EnvironmentConfig on every check, so the current environment's addresses count;
     * one that does not parse to a URL is left out.
     */
    private val backendHosts: Set<String>
        get() = listOf(
            EnvironmentConfig.getApiUrl(),
            EnvironmentConfig.getPremiumUrl(),
            EnvironmentConfig.getStaticUrl(),
            EnvironmentConfig.getBrandingSiteUrl(),
            EnvironmentConfig.getWebsiteUrl()
        ).mapNotNull { it.toHttpUrlOrNull()?.host }.toSet()
}
