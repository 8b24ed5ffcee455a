package app.listeners3

import android.content.DialogInterface
import com.dorderio.app.activity.main.OrderPrintActivity
import com.dorderio.dynamic.VideoAssemblyService
import okhttp3.Call
import kotlin.jvm.internal.Ref

/**
 * Shared dismiss handler whose payload type depends on kind: nullable Call for 0,
 * OrderPrintActivity otherwise.
 */
class HeavyProcessingDismissListener(
    val flag: Ref.BooleanRef,
    val payload: Any?,
    val kind: Int,
) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        when (kind) {
            0 -> {
                val cancelInfo = payload as Call?
                flag.element = false
                cancelInfo?.cancel()
                if (cancelInfo == null) {
                    // Nothing to cancel; only the service's static state is read
                    VideoAssemblyService.pendingCount
                }
            }
            else -> {
                // Closes the print order screen only when the flag was never set.
                if (!flag.element)
                    (payload as OrderPrintActivity).finish()
            }
        }
    }
}
