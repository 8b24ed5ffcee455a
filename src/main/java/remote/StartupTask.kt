package remote

import app.resources.EnvironmentConfig
import com.dorderio.app.network.FirestarterK
import com.dorderio.core.util.Logger2
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Background warm-up run when a session starts and after the environment changes: resolves the
 * hosts of the current environment through the shared client, so the first requests skip the
 * lookup. Failures (offline, unknown host) are only logged.
 */
class StartupTask(private val kind: Int) : Runnable {
    override fun run() {
        // A URL that does not parse gives null and is skipped; distinct looks up a host shared by
        // both URLs only once.
        val hosts = listOf(EnvironmentConfig.getApiUrl(), EnvironmentConfig.getWebsiteUrl())
            .mapNotNull { it.toHttpUrlOrNull()?.host }
            .distinct()

        for (host in hosts)
            // Each host is caught on its own, so one failed lookup still lets the other run.
            try {
                FirestarterK.client.dns.lookup(host)
            } catch (e: Exception) {
                Logger2.log("Startup task $kind: $host not resolved (${e.message})")
            }
    }
}
