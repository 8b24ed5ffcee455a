/*
 * Restarts a failed conversion by sending its uri and retry action back to one of two services,
 * chosen by conversionToPdf.
 */
package com.dorderio.app.fragments

import android.app.Activity
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.app.network.PdfConvertService
import com.dorderio.core.util.startServiceSafely
import org.jetbrains.anko.intentFor
import app.model.UploadNotification

class RetryConversionAction(private val conversionToPdf: Boolean, private val status: UploadNotification) : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        // retryAction holds an enum name; valueOf turns it back into the constant whose ordinal
        // travels as index, and throws if the name is unknown, while the non-null assertion throws
        // if it is null.
        if (conversionToPdf) {
            activity.startServiceSafely(
                activity.intentFor<ConvertToPdfService>(
                    "index" to ConvertToPdfService.Format.valueOf(status.retryAction!!).ordinal,
                    "item" to status.uri
                ).setData(null)
            )
        } else {
            activity.startServiceSafely(
                activity.intentFor<PdfConvertService>(
                    "index" to PdfConvertService.Action.valueOf(status.retryAction!!).ordinal,
                    "item" to status.uri
                ).setData(null)
            )
        }
    }
}
