/*
 * Reverses the CloudFront check for an S3 read. A failed read counts as a false alarm and passes
 * null to onConnectivityProbeResult. A successful read is logged as a caught exception and passes
 * a timestamped line instead, and when that returns true connectivityProbe runs again.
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

class S3ReadCallback(
    private val url: String,
    private val alarmKey: String,
    private val otherUrl: String,
    private val log: StringBuilder,
    private val alarmActive: Ref.BooleanRef,
    private val retryCount: Ref.IntRef
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Logger2.info("S3 read from $url failed, false alarm")

        onConnectivityProbeResult(log, alarmActive, alarmKey, retryCount,
            result = null
        )
    }

    override fun onResponse(call: Call, response: Response) {
        Logger2.caught(Exception("S3 read from $url still successful"))

        val newLog = ("S3 read successful again at " + DateSerialization.dateFormat.format(Date(System.currentTimeMillis())) + " UTC")
        if (onConnectivityProbeResult(log, alarmActive, alarmKey, retryCount, newLog))
            // The URLs are passed in swapped order, so otherUrl is the probe's first argument and
            // url its second.
            connectivityProbe(otherUrl, url, alarmKey, log, alarmActive, retryCount)
    }
}
