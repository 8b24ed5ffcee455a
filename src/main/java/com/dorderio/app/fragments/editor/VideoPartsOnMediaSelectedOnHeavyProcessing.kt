/*
 * Marks the work as heavy, then shows a progress dialog that says downloading when a Call exists
 * and processing otherwise; dismissing it goes to CancelOnDismissListener with the flag and the
 * Call.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.certificates.R
import okhttp3.Call
import kotlin.jvm.internal.Ref
import app.editor.CancelOnDismissListener

internal class VideoPartsOnMediaSelectedOnHeavyProcessing(
  private val heavyProcessing: Ref.BooleanRef,
  private val parts: VideoParts
) : (Call?) -> Unit {
  override operator fun invoke(it: Call?) {
    heavyProcessing.element = true
    parts.showProgressDialog(R.string.this_may_take_a_while, if (it != null) R.string.downloading_file else R.string.processing)
    parts.progressDialog?.setOnDismissListener(CancelOnDismissListener(heavyProcessing, it))
  }
}
