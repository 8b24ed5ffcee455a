package app.fragments

import android.content.DialogInterface
import okhttp3.Call
import kotlin.jvm.internal.Ref

class VideoAssemblyDismissListener(
  private val heavyProcessingFlag: Ref.BooleanRef,
  private val task: Call?
) : DialogInterface.OnDismissListener {
  override fun onDismiss(dialog: DialogInterface) {
    // The flag is cleared before cancelling, whether or not a task exists.
    heavyProcessingFlag.element = false
    // Without a task there is nothing running to cancel
    task?.cancel()
  }
}
