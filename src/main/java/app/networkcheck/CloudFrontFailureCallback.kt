/*
 * Reacts to a repeated CloudFront request. A failure is logged as a caught exception and a
 * timestamped line goes to onConnectivityProbeResult, and when that call returns true
 * connectivityProbe runs again with the same URLs. A success passes null, ignores the result and
 * never re-probes.
 */
package app.networkcheck

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import com.dorderio.app.network.onConnectivityProbeResult
import com.dorderio.app.network.connectivityProbe
import com.dorderio.core.util.DateSerialization
import com.dorderio.core.util.Logger2
import java.io.IOException
import java.util.Date
import kotlin.jvm.internal.Ref

class CloudFrontFailureCallback(
    private val url: String,
    private val alarmKey: String,
    private val otherUrl: String,
    private val log: StringBuilder,
    private val alarmActive: Ref.BooleanRef,
    private val retryCount: Ref.IntRef
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Logger2.caught(Exception("CloudFront connection to $url still failing", e))

        val newLog = ("CloudFront connection failed again at " + DateSerialization.dateFormat.format(Date(System.currentTimeMillis())) + " UTC")
        if (onConnectivityProbeResult(log, alarmActive, alarmKey, retryCount, newLog))
            connectivityProbe(url, otherUrl, alarmKey, log, alarmActive, retryCount)
    }

    override fun onResponse(call: Call, response: Response) {
        Logger2.info("CloudFront connection to $url successful, false alarm")

        val newLog = null
        onConnectivityProbeResult(log, alarmActive, alarmKey, retryCount, newLog)
    }
}
