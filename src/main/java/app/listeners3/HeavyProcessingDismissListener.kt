package app.listeners3

import android.content.DialogInterface
import com.dorderio.app.activity.main.OrderPrintActivity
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
                // Without a task there is nothing running to cancel
                cancelInfo?.cancel()
            }
            else -> {
                // Closes the print order screen only when the flag was never set.
                if (!flag.element)
                    (payload as OrderPrintActivity).finish()
            }
        }
    }
}
