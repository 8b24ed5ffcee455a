/*
 * Exports a project's PDF into a chosen ExportFormat, reusing a recent conversion when it can and
 * otherwise asking the server to convert. processIntent and resumeUpload both feed the request
 * into export. export saves an OnDownload record in prefs for the download step, then takes one of
 * two paths. A cached exported URL that is fresh, or that still answers a ping, goes straight to
 * startExport; otherwise the source link is pinged and a conversion form is posted. A 403 on a
 * local source hands the work to PdfConvertService for reupload, and a split SMALL_PDF result
 * restarts this service as a plain PDF export.
 */
package com.dorderio.app.network

import base.getStringValue
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.billing2.AnalyticsLogger
import app.billing2.Defaults.supportEmail
import app.networkcheck.ProjectModelTypeToken
import app.resources.EnvironmentConfig
import app.util.getLong
import resources.getString
import app.util.putCurrentTime
import app.util.putString
import com.dorderio.core.util.putJson
import app.util.string
import com.dorderio.app.activity.UpgradeActivity
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.ExportFormat
import com.dorderio.app.utilities.getServerBusyMessage
import com.dorderio.app.utilities.isPaidUser
import com.dorderio.app.utilities.pingForExistingLink
import com.dorderio.app.utilities.playerId
import com.dorderio.app.utilities.prefs
import com.dorderio.app.utilities.stripQuotes
import com.dorderio.app.utilities.userHash
import com.dorderio.app.utilities.userId
import com.dorderio.app.utilities.userToken
import com.dorderio.certificates.R
import com.dorderio.core.util.addActionRes
import com.dorderio.core.util.fromJsonSafely
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.pendingIntentFlags
import com.dorderio.core.util.startServiceSafely
import com.dorderio.core.util.toJsonString
import com.google.gson.reflect.TypeToken
import org.jetbrains.anko.intentFor
import com.dorderio.core.util.logError
import okhttp3.FormBody
import java.io.File
import org.json.JSONObject

/**
 * Passes the notification command names for progress, success and failure to PdfUploadService; the
 * first constructor argument is null.
 */
class PdfExportService : PdfUploadService(null, "cmdExportProgress", "cmdExportSuccess", "cmdExportFail") {
	class ProjectTypeToken : TypeToken<Project>()

	class ExportResultTypeToken : TypeToken<OnDownload>()

	override val uploadIcon get() = android.R.drawable.stat_sys_download

	companion object ExportIntents {
		/**
		 * downloadRequestId defaults to format.buildUrl(url), the same key export uses to save the
		 * OnDownload record, so a later run with the default finds it. FORMAT is stored as the
		 * enum ordinal.
		 */
		fun createIntent(context: Context, project: Project, url: String, name: String, format: ExportFormat, pages: IntArray, downloadRequestId: String = format.buildUrl(url), splitWhenDone: Boolean = false) = context.intentFor<PdfExportService>(
            "PROJECT" to project.toJsonString(),
            "URL" to url,
            "NAME" to name,
            "FORMAT" to format.ordinal,
            "PAGES" to pages,
            "DOWNLOAD_REQUEST_ID" to downloadRequestId,
            "SPLIT_WHEN_DONE" to splitWhenDone,
			"item" to project.path
		)
	}

	override val reason = "Convert bigger PDF"
	
	override fun onPrepare() {
	}

	/**
	 * path, name, index and previousIntent are not used; the project is read again from the
	 * PROJECT extra, and the rest comes from intent inside export.
	 */
	override fun resumeUpload(url: String, path: String, name: String, index: Int, intent: Intent, previousIntent: Intent?) {
		export(intent, url, intent.extras?.getFromBundle("PROJECT", ProjectModelTypeToken()))
	}

	/**
	 * Set before the notification is built so getProcessingText shows the format's operation text;
	 * null falls back to the generic processing text.
	 */
	var selectedFormat: ExportFormat? = null

	override fun getProcessingText() = selectedFormat?.operationText ?: string(R.string.processing)

	/**
	 * A null project ends the call with no notification.
	 */
	fun export(intent: Intent, url: String, project: Project?) {
		if (project == null)
			return

		val prefs = com.dorderio.app.utilities.prefs

		val name = intent.getStringExtra("NAME")!!
		// FORMAT is read as an index into ExportFormat.values().
		val format = ExportFormat.values()[intent.getIntExtra("FORMAT", -1)]
		val pages = intent.getIntArrayExtra("PAGES")!!
		val downloadRequestId: String = intent.getStringExtra("DOWNLOAD_REQUEST_ID")!!
		// Splitting only applies to SMALL_PDF; for any other format the extra is ignored.
		val splitWhenDone = format == ExportFormat.SMALL_PDF && intent.getBooleanExtra("SPLIT_WHEN_DONE", false)
		val endpoint = format.getConversionEndpoint()

		// The value "{}" counts as no record, and any parse exception is logged and treated the
		// same way. Either case gives no share target, no zip and no print order.
		val previousDownload: OnDownload? = try {
			prefs.getString("prefsKeyShareAfterDownload_$downloadRequestId", null)?.takeIf { it != "{}" }?.fromJsonSafely<OnDownload>(ExportResultTypeToken(), "")
		} catch (e: Throwable) {
			logError(e, 6)
			null
		}

		val shareToPackage = previousDownload?.shareToPackage
		val zip = previousDownload != null && previousDownload.zip
		// Multi-page output is zipped for formats not exported with all pages, unless the earlier
		// record already asked for zip. A local project counts its full pageCount and a remote one
		// counts the selected pages, so a 3-page local file with one page selected still zips.
		val zipUnzip = !zip && !format.isExportedWithAllPages() && if (project.isLocal) {
			project.pageCount > 1
		} else pages.size > 1

		// Sorted in place so pages go downstream in ascending order, e.g. [5, 2, 3] becomes [2, 3,
		// 5].
		if (pages.size > 1)
			pages.sort()

		this.selectedFormat = format

		buildNotificationDefaults(url, name, indeterminate = true)

		val onDownload = OnDownload(project, pages.toList(), shareToPackage, when (format) {
			ExportFormat.JPG -> Format.JPG
			ExportFormat.PNG -> Format.PNG
			else -> Format.PDF
		}, zip, zipUnzip, previousDownload?.printOrder, previousDownload?.customIntentAction)

		AnalyticsLogger.logEventSimple("Export PDF as $format", true, true)
		// Keyed like createIntent's default downloadRequestId, so the download step can read the
		// share target, zip flags and print order.
		prefs.putJson("prefsKeyShareAfterDownload_${format.buildUrl(url)}", onDownload, null)

		// The exported URL recorded for this source URL and conversion endpoint; it is tested for
		// emptiness below.
		val exportedUrl = prefs.getStringValue(String.format("prefsKeyExportedUrlForSourceUrlAndEndpoint_%1\$s_%2\$s", url, endpoint)).stripQuotes()

		// Sends an exported URL either to a new split run or to the download step.
		fun startExport(exportedUrl: String) {
			if (splitWhenDone) {
				hideNotification(url, true)

				// Starts this service again on the exported file as a plain PDF with the same
				// downloadRequestId. splitWhenDone is false there, so the second run downloads
				// instead of splitting again.
				startServiceSafely(
                    createIntent(
                        this,
                        project,
                        exportedUrl,
                        ExportFormat.PDF.buildFileName(name, false),
                        ExportFormat.PDF,
                        pages,
                        downloadRequestId
                    )
                )
			} else {
				// Jobs of 10 or more pages get an extra line saying it may take a while.
				val shareMessage = string(R.string.downloading_file) + ' ' +
						string(R.string.check_your_notifications_for_requested_download) +
						(if (pages.size < 10) "" else "\n" + string(R.string.this_may_take_a_while))

				// The file name takes its zipped form when either zip flag is set.
				notifyDownloadFinished(intent, exportedUrl, format.buildFileName(name, zip || zipUnzip), format.buildUrl(url), shareMessage)
			}
		}

		// A recent conversion of the same source is reused while it is still fresh
		if (exportedUrl.isNotEmpty() && System.currentTimeMillis() - prefs.getLong(String.format("prefsKeyLastConversionForSourceUrlAndEndpoint_%1\$s_%2\$s", url, endpoint)) < EnvironmentConfig.getS3PdfTtl()) {
			startExport(exportedUrl)
			return
		}

		// Requests a new conversion, reuploading local files whose link has expired
		fun export() {
			// Only status 200 goes on to a server conversion; a 403 on a local project leads to a
			// reupload, and any other failure is reported.
			pingForExistingLink(url, this, action = "PDF export") { _, _, statusCode ->
				if (statusCode != 200) {
					if (statusCode != 403 || !project.isLocal) {
						notifyFailureWithHint(intent, url, string(R.string.failed_to_process_s, name))
					} else {
						val file = File(project.path)

						if (!file.exists()) {
							notifyUploadFailed(null, url, string(R.string.please_upload_the_file_again), R.string.the_selected_file_seems_to_be_missing, FileAction.UPLOAD_AGAIN)
						} else if (System.currentTimeMillis() - prefs.getLong("prefsKeyLastReuploadForUrl_$url") < EnvironmentConfig.getS3PdfTtl()) {
							notifyFailureWithHint(null, url, string(R.string.something_went_wrong_please_contact_s, supportEmail), action = FileAction.CONTACT)
						} else {
							prefs.putCurrentTime("prefsKeyLastReuploadForUrl_$url")

							// Uses the PdfConvertService action whose exportFormat equals this
							// format, or SPLIT_PDF for a split SMALL_PDF; first throws if no
							// action matches.
							val action = if (format != ExportFormat.SMALL_PDF || !splitWhenDone)
								PdfConvertService.Action.values().first { it.exportFormat == format }
							else PdfConvertService.Action.SPLIT_PDF

							val shrink = format == ExportFormat.SMALL_PDF

							startServiceSafely(intentFor<PdfConvertService>(
                                "index" to action.ordinal,
                                "item" to url,
                                "PROJECT" to project.toJsonString(),
                                "PAGES" to pages,
                                "zip" to zip,
                                "shrink" to shrink,
                                "SHARE_TO_PACKAGE" to shareToPackage
                            ).apply {
                                putExtra("REUPLOADING", true)
                            })

							hideNotification(url, true)
						}
					}
				} else {
					// Rewrites the record under the same key, carrying over printOrder and
					// customIntentAction from onDownload.
					prefs.putJson("prefsKeyShareAfterDownload_${format.buildUrl(url)}", OnDownload(project, pages.toList(), shareToPackage, when (format) {
						ExportFormat.JPG -> Format.JPG
						ExportFormat.PNG -> Format.PNG
						else -> Format.PDF
					}, zip, zipUnzip, onDownload.printOrder, onDownload.customIntentAction), null)

					val params = FormBody.Builder()
					params.add("token", userToken)
					params.add("hash", userHash)
					params.add("user_id", com.dorderio.app.utilities.userId)
					params.add("environment", EnvironmentConfig.getEnvironmentName())
					params.add("user_type", if (isPaidUser) "premium" else "free")
					// When the format pushes its result, the server is told so, and player_id is
					// added below if one is known.
					params.add("push", if (format.pushResult) "y" else "n")
					params.add("should_zip", if (zipUnzip) "y" else "n")
					params.add("pdf_file", url)

					if (format.pushResult)
						playerId?.let { params.add("player_id", it) }

					if (format == ExportFormat.JPG || format == ExportFormat.PNG)
						params.add("image_type", format.extension)

					// Posts the form to the format's endpoint; a null result is reported as a
					// processing failure.
					FirestarterK<JSONObject>(this, format.getEndpoint(), params.build(), EnvironmentConfig.getApiUrl(), true) {
						val json = it.result

						if (json == null) {
							notifyFailureWithHint(intent, url, string(R.string.failed_to_process_s, name))
						} else if (format.pushResult) {
							// Push formats end here: the name is stored under the source URL, and
							// the notification shows the server's queue message.
							prefs.putString("prefsKeyNameForUrl_$url", name)

							var queueSize = 0
							try {
								// A missing queue_size leaves queueSize at 0.
								queueSize = json.optInt("queue_size")
							} catch (e: Throwable) {
							}

							val notificationId = NotificationService.getId(url)
							// Free users get an upgrade action; the notification id is the request
							// code, so each URL keeps its own PendingIntent.
							val upgradeIntent = if (isPaidUser) null else PendingIntent.getActivity(
                                this,
                                notificationId,
                                intentFor<UpgradeActivity>("argReason" to "Convert faster", "item" to notificationId),
                                pendingIntentFlags()
                            )

							notifyUploadSucceeded(url, getServerBusyMessage(queueSize), string(R.string.processing_s, name), keepSharing = true) {
								if (upgradeIntent != null)
									it.addActionRes(R.drawable.ic_trending_up_24dp, R.string.upgrade_for_faster_processing, upgradeIntent)
							}
						} else {
							// The server may return url as an array, in which case only the first
							// entry is used.
							val array = json.optJSONArray("url")
							val exportedUrl = if (array != null) array.getString(0) else json.getString("url")
							startExport(exportedUrl.stripQuotes())
						}
					}
				}
				false
			}
		}

		// Reached when the cached URL is older than the TTL. Any status other than 403 counts as
		// usable, and only 403 starts a new conversion.
		if (exportedUrl.isNotEmpty()) {
			pingForExistingLink(exportedUrl, this, action = "PDF export") { _, _, statusCode ->
				if (statusCode != 403)
					startExport(exportedUrl)
				else
					export()
				false
			}
		} else {
			export()
		}
	}

	override fun processIntent(intent: Intent) {
		// A missing or out-of-range format ordinal stops processing with no notification.
		selectedFormat = ExportFormat.values().getOrNull(intent.getIntExtra("FORMAT", -1)) ?: return
		prefs
		val project = intent.extras?.getFromBundle("PROJECT", ProjectTypeToken()) ?: return
		val url = intent.getStringExtra("URL")!!
		val pages = intent.getIntArrayExtra("PAGES")!!

		if (pages.size > 1)
			pages.sort()

		val callable = url.isNotEmpty() && url != project.path

        // An empty URL falls back to the project's path.
        export(intent, url.takeIf { it.isNotEmpty() } ?: project.path, project)
	}
}
