/*
 * Takes a file that another app opened or shared into this activity and turns it into an edit, a
 * view or a background PDF conversion. The intent is first split into images versus other
 * documents. Documents are fetched into a temporary folder and routed by extension, while images
 * go straight to ConvertToPdfService. Credit checks wrap some service starts, and the EventBus
 * drawer item is posted after them. filePath links the PDF edit and view choices to
 * onEventMainThread, which finishes the activity when a matching credit cancellation arrives.
 */
package com.dorderio.app

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.core.app.ActivityCompat
import app.billing2.AnalyticsLogger
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.canEditEverything
import com.dorderio.app.utilities.editPdf
import com.dorderio.app.utilities.getDocumentsTempFolder
import com.dorderio.app.utilities.isNotLoggedIn
import com.dorderio.app.utilities.isProEnabled
import com.dorderio.app.utilities.shouldOpenApp
import com.dorderio.app.utilities.useCredit
import com.dorderio.app.utilities.userPreferences
import com.dorderio.app.utilities.viewPdfFile
import com.dorderio.app.utilities.test.pdfActions
import com.dorderio.certificates.R
import com.dorderio.core.util.ImageProvider
import com.dorderio.core.util.alertCompatSelector
import com.dorderio.core.util.deleteTempFile
import com.dorderio.core.util.enumName
import com.dorderio.core.util.fileFrom
import com.dorderio.core.util.getIntentUri
import com.dorderio.core.util.setProgressMessage
import com.dorderio.core.util.showAlertDialog
import com.dorderio.core.util.showToast
import com.dorderio.core.util.toast
import com.dorderio.core.util.startService
import com.dorderio.core.util.startServiceCompat
import com.dorderio.core.util.toUpperUs
import com.dorderio.dynamic.ensureDynamicModule
import de.greenrobot.event.EventBus
import app.util.ThemeUtils
import app.util.putString
import app.search.StoragePermissions

class FileConversionActivity : FileHandlerActivity() {
    /**
     * Chooses the images permission for image MIME types or for VIEW URIs ending in .jpg, .jpeg or
     * .png, and the generic read permission otherwise. The match is case-sensitive, so a URI
     * ending in ".PNG" gets READ_EXTERNAL_STORAGE. The same test is repeated in openFile, and the
     * two must agree.
     */
    override val storagePermission: String
        get() =
            if (intent.type?.startsWith("image/") == true || (intent.action == Intent.ACTION_VIEW &&
                (getIntentUri(intent)?.toString()?.endsWith(".jpg") == true ||
                getIntentUri(intent)?.toString()?.endsWith(".jpeg") == true ||
                getIntentUri(intent)?.toString()?.endsWith(".png") == true))) {
                    StoragePermissions.imagesPermission
                } else {
                    "android.permission.READ_EXTERNAL_STORAGE"
                }

    /**
     * Stays empty until the user picks edit or view for a PDF. Only then can onEventMainThread
     * match an event against it.
     */
    private var filePath = ""

    override fun openFile() {
        val referrer = ActivityCompat.getReferrer(this)?.toString()?.removePrefix("android-app://") ?: "unknown"
        val viewing = intent.action == Intent.ACTION_VIEW
        // The view-versus-share distinction picks both the drawer item posted after a conversion
        // and the analytics label.
        val drawerItem = if (viewing) DrawerItem.PDFS else DrawerItem.CONVERT
        val intentAction = if (viewing) "action_view" else "action_send"
        val uri = getIntentUri(intent)
        val userPrefs = userPreferences()
        // All routing happens inside the callback passed here.
        ensureDynamicModule(this, {
            val type = intent.type
            val uriString = uri?.toString()
            // Negated image test, so this branch handles every non-image document. It must match
            // the storagePermission rule.
            if (!(type?.startsWith("image/") == true || (viewing && uriString != null &&
                (uriString.endsWith(".jpg") || uriString.endsWith(".jpeg") ||
                    uriString.endsWith(".png"))))) {
                fileFrom(intent, getDocumentsTempFolder(),
                    onDocumentNameFound = { _, name ->
                        dialog?.setProgressMessage(ThemeUtils.formatString(R.string.fetching_file_s, name))
                    },
                    onExtensionFound = { _, extension ->
                        AnalyticsLogger.logEventWithFlags(
                            if (viewing) "Open file" else "Share file with us",
                            mapOf("via" to intentAction, "referrer" to referrer, "extension" to extension)
                        )
                    },
                    mediaFolder = getDocumentsTempFolder(),
                    onHeavyProcessing = { _, call ->
                        showOrUpdateProgress(R.string.this_may_take_a_while, R.string.downloading_file)
                        dialog?.setOnDismissListener(object : DialogInterface.OnDismissListener {
                            override fun onDismiss(dialog: DialogInterface?) {
                                call.cancel()
                                finish()
                            }
                        })
                    }) { _, file, inaccessibleExternalPath ->
                        if (isDialogShowing() && file != null && inaccessibleExternalPath != null) userPrefs.putString(
                            "prefsKeyOriginalPathForPath_${file.path}", inaccessibleExternalPath)

                        // A progress dialog that is no longer shown counts as an abandoned fetch.
                        // The temp copy is deleted and nothing is routed.
                        if (!isDialogShowing()) {
                            file?.deleteTempFile(null)
                            return@fileFrom
                        }

                        if (file == null) {
                            toast(R.string.the_selected_file_seems_to_be_missing)
                            finish()
                            return@fileFrom
                        }

                        // The extension match is case-sensitive, so "report.PDF" falls to the
                        // unsupported branch.
                        when (file.extension) {
                            "pdf" -> {
                                // The choice sets this first, so the dismiss listener below does
                                // not delete a temp file the chosen action still needs.
                                var madeSelection = false

                                val options = listOf(
                                    ThemeUtils.getString(if (canEditEverything())
                                        R.string.edit_everything else
                                        R.string.import_and_edit),
                                    ThemeUtils.getString(R.string.view_annotate_sign)
                                )

                                // The list holds the two fixed entries followed by one label per
                                // PdfConvertService action, in enum order. For example, picking
                                // index 3 selects Action.values()[1].
                                showAlertDialog(
                                    alertCompatSelector(ThemeUtils.getString(R.string.select_an_option),
                                    options + PdfConvertService.Action.values().map { it.label },
                                    onClick = { i ->
                                        madeSelection = true

                                        when (i) {
                                            0 -> {
                                                // Setting filePath lets a cancelled credit use for
                                                // this file close the activity through
                                                // onEventMainThread.
                                                filePath = file.path
                                                if (isNotLoggedIn && isProEnabled()) {
                                                    // Snapshots the path for the credit callback.
                                                    val path = filePath
                                                    useCredit {
                                                        editPdf(Project.fromUrl(path, file.name,
                                                            path, inaccessibleExternalPath), intentAction,
                                                            createdNow = true, selected = true)
                                                    }
                                                    // The activity finishes here whatever the credit
                                                    // outcome. The else path leaves it open.
                                                    finish()
                                                } else {
                                                    editPdf(
                                                        Project.fromUrl(filePath, file.name, filePath,
                                                            inaccessibleExternalPath),
                                                        intentAction, createdNow = true, selected = true)
                                                }
                                            }
                                            1 -> {
                                                filePath = file.path
                                                viewPdfFile(file, intentAction,
                                                    isFileProviderUri = intent?.data?.authority == "$packageName.fileprovider",
                                                    originalPath = inaccessibleExternalPath)
                                            }
                                            else -> {
                                                // Entries after the two fixed options map to the PDF conversion actions
                                                val action = PdfConvertService.Action.values()[i - 2]

                                                AnalyticsLogger.logEventWithFlags("Convert PDF",
                                                    mapOf("via" to intentAction, "action" to action.enumName))

                                                // Logged-out users get no conversion service started
                                                // here, only the redirect below; logged-in users
                                                // (isNotLoggedIn, as the stored key reads) spend a
                                                // credit and the drawer is switched to the target list.
                                                if (isNotLoggedIn) useCredit {
                                                    // The action is sent to the service as its ordinal,
                                                    // so the service must read the same enum order.
                                                    startService<PdfConvertService>(
                                                        "index" to action.ordinal,
                                                        "item" to file.path
                                                    )
                                                    EventBus.getDefault().post(drawerItem)
                                                }

                                                finishWithRedirect(viewing, false)
                                            }
                                        }
                                    }
                                ))?.apply {
                                    // Hands the selector's list view to pdfActions.actionList.
                                    pdfActions.actionList.set(findViewById<View>(com.facebook.R.id.select_dialog_listview))
                                    setOnDismissListener {
                                        // Closing the selector without a choice discards the temp
                                        // copy and ends the activity.
                                        if (!madeSelection) {
                                            file.deleteTempFile(null)
                                            finish()
                                        }
                                    }
                                }

                                // Returning here skips the shared finishWithRedirect below, so the
                                // activity stays open until the selector resolves.
                                return@fileFrom
                            }
                            "doc", "docx", "ppt", "pptx", "ai" -> {
                                // Upper-cases the extension to get the enum name, for example
                                // "pptx" becomes PPTX. valueOf throws if Format lacks a constant
                                // for any of the five listed extensions.
                                val format = ConvertToPdfService.Format.valueOf(file.extension.toUpperUs())
                                AnalyticsLogger.logEventWithFlags("Convert $format", mapOf("via" to intentAction))

                                // When isNotLoggedIn is false, the service starts directly with no
                                // credit and no drawer post. Otherwise both happen inside
                                // useCredit.
                                if (!isNotLoggedIn) {
                                    startService<ConvertToPdfService>("index" to format.ordinal, "item" to file.path)
                                } else useCredit {
                                    startService<ConvertToPdfService>("index" to format.ordinal, "item" to file.path)
                                    EventBus.getDefault().post(drawerItem)
                                }
                            }
                            else -> {
                                toast(R.string.unsupported_file_format)
                                file.deleteTempFile(null)
                                finish()
                                return@fileFrom
                            }
                        }

                        // Only the document conversion branch reaches this line. The other
                        // branches return earlier.
                        finishWithRedirect(viewing, false)
                    }
            } else {
                // Image intents skip the temp-folder fetch. ImageProvider supplies a URI that is
                // passed straight to the service.
                ImageProvider.fromIntent(intent, this) { image ->
                    AnalyticsLogger.logEventWithFlags(
                        if (viewing) "Open file" else "Share file with us",
                        mapOf("via" to intentAction, "referrer" to referrer,
                            "extension" to if (image?.isPng == true) "PNG" else "JPG")
                    )
                    if (image == null) {
                        // A missing image from a VIEW intent reads as a missing file. A failed
                        // share asks the user to pick another source app.
                        toast(if (viewing) R.string.the_selected_file_seems_to_be_missing
                            else R.string.please_use_another_app_as_the_source)
                        finish()
                    } else {
                        val format = if (image.isPng) ConvertToPdfService.Format.PNG else ConvertToPdfService.Format.JPG
                        val imageUri = image.uri
                        AnalyticsLogger.logEventWithFlags("Convert $format", mapOf("via" to intentAction))

                        // A credit is spent only when isNotLoggedIn and Pro are both on. In every
                        // other case conversion starts unconditionally.
                        if (isNotLoggedIn && isProEnabled()) useCredit {
                            startServiceCompat<ConvertToPdfService>(imageUri, "index" to format.ordinal)
                            EventBus.getDefault().post(drawerItem)
                        } else {
                            startServiceCompat<ConvertToPdfService>(imageUri, "index" to format.ordinal)
                        }

                        finishWithRedirect(viewing, false)
                    }
                }
            }
        }, true)
    }

    /**
     * Every call here passes update as false, so the redirect depends only on isNotLoggedIn being
     * false. In that case fromOpen sends the user to the PDFs tab, and otherwise to the convert
     * screen.
     */
    private fun finishWithRedirect(fromOpen: Boolean, update: Boolean) {
        // Clears any dismiss listener first, so the progress listener that cancels the call no
        // longer fires once this path takes over.
        dialog?.setOnDismissListener(null)
        finish()

        if (!isNotLoggedIn || (update && shouldOpenApp())) {
            if (fromOpen)
                RedirectTarget.TAB.go(this, BottomTab.PDFS.name)
            else
                RedirectTarget.CONVERT.go(this)
        }
    }

    /**
     * Greenrobot EventBus calls methods with this name on the main thread while the activity is
     * registered.
     */
    fun onEventMainThread(event: Event) {
        // Matching is done by path hash, for example event.number must equal filePath.hashCode().
        // The empty check ignores events before an edit or view choice, as well as conversions,
        // which never set filePath.
        if (event.command == "cmdUseCreditCancelled" && filePath.isNotEmpty() && event.number == filePath.hashCode())
            finish()
    }
}
