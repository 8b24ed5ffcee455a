package app.fragments

import android.content.DialogInterface
import com.dorderio.dynamic.VideoAssemblyService
import okhttp3.Call
import kotlin.jvm.internal.Ref

class VideoAssemblyDismissListener(
  private val heavyProcessingFlag: Ref.BooleanRef,
  private val task: Call?
) : DialogInterface.OnDismissListener {
  override fun onDismiss(dialog: DialogInterface) {
    // The flag is cleared before cancelling, whether or not a task exists.
    heavyProcessingFlag.element = false
    task?.run {
      cancel()
    } ?: run {
      // Without a task only the service's state is read
      VideoAssemblyService.state
    }
  }
}
