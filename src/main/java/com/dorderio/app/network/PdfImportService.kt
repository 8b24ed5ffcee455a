/*
 * Imports an uploaded PDF into an editable design. It loads the design format, checks the PDF's
 * fonts against the user's brand kit fonts, finds or creates the target design, and submits the
 * import to the PDF add-ons server. Control moves asynchronously from resumeUpload through
 * checkFontsAndAttemptImport, syncFontsAndAttemptImport, submitPdfForImport and importIntoProject
 * to receiveImport, and most steps continue inside a network callback. State between steps and
 * across retries lives in SharedPreferences under keys suffixed with the PDF url: cached font
 * lists, the font replacement map, the real and swapped font flags, the ready-for-submission flag
 * and the url-to-design mapping. Most failures end in a notification with a retry intent, so a
 * later attempt resumes from whatever those keys already hold.
 */
package com.dorderio.app.network

import app.resources.EnvironmentConfig

import analytics.Analytics
import android.app.PendingIntent
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.RectF
import com.dorderio.app.utilities.prefs
import base.editor
import base.getBoolean
import com.dorderio.core.util.getJson
import app.util.ThemeUtils.getQuantityString
import base.getStr
import resources.getString
import app.util.ThemeUtils.formatString
import base.getStringSet
import base.getStringValue
import app.util.putBoolean
import com.dorderio.core.util.putJson
import base.putLong
import app.util.putString
import base.putStringSet
import base.remove

import com.dorderio.app.activity.CreditPacksActivity
import com.dorderio.app.activity.PdfImportActivity
import com.dorderio.app.activity.UpgradeActivity
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.Project
import com.dorderio.app.model.getBrandKitFonts
import com.dorderio.app.utilities.activeCompanyId
import com.dorderio.app.utilities.clearUploadResult
import com.dorderio.app.utilities.fetchCredits
import com.dorderio.app.utilities.getPlayerId
import com.dorderio.app.utilities.getServerBusyMessage
import com.dorderio.app.utilities.isCreditsEnabled
import com.dorderio.app.utilities.isEditEverything
import com.dorderio.app.utilities.isPaidPlan
import com.dorderio.app.utilities.isPaidUser
import com.dorderio.app.utilities.splitLocale
import com.dorderio.app.utilities.toBody
import com.dorderio.app.utilities.toLoggableUrl
import com.dorderio.app.utilities.userHash
import com.dorderio.app.utilities.userId
import com.dorderio.app.utilities.userPreferences
import com.dorderio.app.utilities.userToken
import com.dorderio.certificates.R
import com.dorderio.core.util.addActionRes
import com.dorderio.core.util.fromJson
import com.dorderio.core.util.optStringOrDefault
import com.dorderio.core.util.optStringOrNull
import com.dorderio.core.util.pendingIntentFlags
import com.dorderio.core.util.toJson
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.toLowerUs
import com.dorderio.dynamic.loadProject
import com.google.gson.reflect.TypeToken
import com.dorderio.app.utilities.appName
import helpers.isNetworkAvailable
import app.model.DesignFormat as LayoutFormat
import helpers.createIntent
import logging.e
import helpers.record
import logging.w
import util.warn
import okhttp3.FormBody
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import kotlin.math.roundToInt

/** Uploads a PDF, checks its fonts against the brand kit and imports it into a project. */
class PdfImportService : PdfUploadService(
    "prefsKeyPdfImportStatus",
    "cmdPdfImportProgress",
    "cmdPdfImportSuccess",
    "cmdPdfImportFail"
) {
    override val isAnalyticsEnabled: Boolean
        get() = true

    override val reason: String
        get() = "Import bigger PDF"

    override val failureMessageRes: Int
        get() = R.string.failed_to_import_s

    companion object {
        /**
         * Copies the array into a list. It keeps the first occurrence of each string in order and
         * skips entries for which optStringOrNull gives null. For example, ["Arial", "Arial",
         * "Times"] becomes [Arial, Times]. The duplicate test scans the list built so far.
         */
        private fun jsonArrayToList(array: JSONArray): ArrayList<String> =
            ArrayList<String>().apply { repeat(array.length()) { i ->
                optStringOrNull(array, i)?.let { if (it !in this) add(it) }
            } }
    }

    /**
     * Handles a 503 from the add-ons server. A free user who is still inside a 30-minute window
     * gets a busy notice with an upgrade action. Everyone else gets a generic busy notice that
     * points to the contact address.
     */
    private fun handle503(retryIntent: Intent, url: String, name: String) {
        Analytics.logEvent("Edit PDF fail", mapOf("error" to "http_503"))

        // Within 30 minutes of the first 503 since the last success free users are offered faster processing
        if (!isPaidUser && TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - prefs(null).getLong("prefsKeyFirstParser503SinceLastSuccess", System.currentTimeMillis())) < 30L) {
            if (!prefs(null).contains("prefsKeyFirstParser503SinceLastSuccess"))
                prefs(null).putLong("prefsKeyFirstParser503SinceLastSuccess", System.currentTimeMillis())

            // NotificationService.getId(url) serves both as the request code and as the item
            // extra, so the upgrade screen receives the same id that this url's other notification
            // intents use.
            val upgradeIntent = PendingIntent.getActivity(
                this,
                NotificationService.getId(url),
                createIntent(
                    this,
                    UpgradeActivity::class.java,
                    "argReason" to "Import 503",
                    "item" to NotificationService.getId(url)
                ),
                pendingIntentFlags()
            )

            // The retry hint asks for 30 minutes, the same length as the window tested above. The
            // upgrade intent is both the notification's action and its content intent.
            notifyFailure(retryIntent, url,
                getStr(R.string.our_servers_are_very_busy),
                getQuantityString(R.plurals.p_please_try_again_in_d_minutes, 30) + "\n" +
                        getStr(R.string.alternatively_upgrade_for_faster_processing),
                FileAction.UPGRADE_PROCESSING,
                upgradeIntent
            ) {
                it.addActionRes(R.drawable.ic_trending_up_24dp,
                    R.string.upgrade_for_faster_processing,
                    upgradeIntent
                )
            }
        }
        else {
            // This branch is used by paid users and by free users whose window has passed.
            notifyFailureWithHint(retryIntent, url,
                formatString(R.string.failed_to_import_s, name),
                formatString(
                    R.string.our_servers_are_very_busy_try_again_later_or_contact_s,
                    getStr(R.string.pdf_at_dorderio_com)
                ),
                FileAction.CONTACT
            )
        }
    }

    /**
     * Records which design a PDF url was imported into, in two forms. The first is a per-url key,
     * which submitPdfForImport reads back to reuse the design. The second is a set of
     * "projectId:url" entries. The set is copied into a new HashSet before editing, so the stored
     * set is not changed in place. The first entry starting with projectId is replaced. For
     * example, with "abc:u1" stored, saving abc for u2 leaves "abc:u2".
     */
    private fun saveProjectMapping(prefs: SharedPreferences, projectId: String, url: String) {
        prefs.putString("prefsKeyPdfProject_$url", projectId)

        val projects = HashSet<String>(prefs.getStringSet("prefsKeyPdfProjects"))
        val existing = projects.firstOrNull { it.startsWith(projectId) }

        if (existing != null)
            projects.remove(existing)

        projects.add("$projectId:$url")
        prefs.putStringSet("prefsKeyPdfProjects", projects)
    }

    /** Maps fonts to brand kit fonts with a matching name, removing each mapped font from [missingFonts]. */
    private fun autoMapFonts(missingFonts: MutableList<String>, equivalents: JSONObject) {
        // Removal goes through the iterator, so entries can be dropped from missingFonts while
        // looping without a ConcurrentModificationException.
        val itr = missingFonts.iterator()
        val brandKitFonts = BrandKitContext.userContext().getBrandKitFonts()!!
        while (itr.hasNext()) {
            val m = itr.next()

            // A font that already has an entry in equivalents counts as handled and is only
            // dropped from the list, without being matched again.
            if (equivalents.has(m)) {
                itr.remove()
                continue
            }

            // variantPart is the second value returned by splitLocale. variantOnly is the whole
            // font name with every character that is not a letter or digit removed, so "Open Sans"
            // becomes "OpenSans".
            val variantPart = m.splitLocale().second

            val variantOnly = m.replace("[^\\d\\p{L}]".toRegex(), "")

            // Matching runs three passes, each less strict than the last: exact family name
            // ignoring case, then the family with the same stripping applied (for example
            // "Open-Sans" for a missing "Open Sans"), then the containment scan below. The first
            // two passes take the variant from font.findVariant(variantPart).
            var font = brandKitFonts.firstOrNull { it.family.equals(m, true) }

            if (font == null)
                font = brandKitFonts.firstOrNull { it.family.replace("[^\\d\\p{L}]".toRegex(), "").equals(variantOnly, true) }

            val variant = if (font == null) {
                var tempVariant: String? = null

                // A brand kit family whose stripped name appears inside the stripped font name,
                // such as Roboto inside RobotoBold, is accepted only when one of its sources has a
                // variant equal to variantPart, ignoring case. The first such family wins, and the
                // variant is stored lowercased.
                for (f in brandKitFonts) {
                    val fontFamilyOnly = f.family.replace("[^\\d\\p{L}]".toRegex(), "")

                    if (variantOnly.contains(fontFamilyOnly, true)) {
                        if (f.sources.any { it.variant.equals(variantPart, true) }) {
                            tempVariant = variantPart.toLowerUs()
                            font = f
                            break
                        }
                    }
                }

                tempVariant
            } else
                font.findVariant(variantPart)

            // Only a match writes an entry, in the form {"family": ..., "variant": ...}, and drops
            // the font from the list. Unmatched fonts stay in the list, and the caller's readiness
            // test sees them.
            if (font != null) {
                itr.remove()
                equivalents.put(m, JSONObject().put("family", font.family).put("variant", variant))
                w("Auto mapped $m to ${font.name}")
            }
        }
    }

    /**
     * Logs a cancellation event only when the superclass reports that it cancelled; its result is
     * passed through unchanged.
     */
    override fun cancelUpload(uri: String): Boolean {
        val cancelled = super.cancelUpload(uri)
        if (cancelled) {
            Analytics.logEvent("Edit PDF fail", mapOf("error" to "cancelled_by_user"))
        }
        return cancelled
    }

    /**
     * For a non-empty path, clears any stored PDF conversion for that path before the upload.
     * Every intent is accepted.
     */
    override fun canHandleIntent(intent: Intent, file: String): Boolean {
        if (file.isNotEmpty()) {
            userPreferences.remove("prefsKeyPdfConversionForPath_$file")
            w("About to upload $file for: IMPORT")
        }
        return true
    }

    /**
     * Entry point once the file is on the server. The user id, token and hash are read once here
     * and passed down the whole chain, so every later request of this import uses the same values
     * even though those steps run in callbacks. If the Project built from the url already has a
     * format, the font check starts at once; otherwise loadProject fetches the project first.
     */
    override fun resumeUpload(url: String, path: String, name: String, pageCount: Int, intent: Intent, retryIntent: Intent?) {
        val userPrefs = userPreferences
        val currentUserId = com.dorderio.app.utilities.userId
        val currentUserToken = userToken
        val currentUserHash = userHash
        val project = Project.fromUrl(url, name, path)

        // The images-only notice sets IGNORE_FONTS on its retry intent. Marking the url ready here
        // makes checkFontsAndAttemptImport skip the font check and go straight to submission.
        if (intent.getBooleanExtra("IGNORE_FONTS", false))
            userPrefs.putBoolean("prefsKeyPdfReadyForSubmissionForUrl_$url", true)

        if (project.projectFormat != null) {
            // When the caller gave no retryIntent, every failure notice in the chain uses a new
            // intent for this service that carries the url as "item".
            checkFontsAndAttemptImport(
                userPrefs,
                currentUserId,
                currentUserToken,
                currentUserHash,
                name,
                url,
                pageCount,
                project.projectFormat!!,
                retryIntent ?: createIntent(this, PdfImportService::class.java, "item" to url)
            )
        }
        else {
            loadProject(this, project) { loadedProject ->
                if (loadedProject != null && loadedProject.projectFormat != null) {
                    checkFontsAndAttemptImport(
                        userPrefs,
                        currentUserId,
                        currentUserToken,
                        currentUserHash,
                        name,
                        url,
                        pageCount,
                        loadedProject.projectFormat!!,
                        retryIntent ?: createIntent(this, PdfImportService::class.java, "item" to url)
                    )
                }
                else {
                    // The import cannot continue without a format. The logged reason and the
                    // message both depend on whether the network is available at that moment.
                    Analytics.logEvent("Edit PDF fail", mapOf("error" to if (isNetworkAvailable()) "unable_to_get_format" else "connection_error"))
                    notifyUploadFailed(retryIntent ?: createIntent(this, PdfImportService::class.java, "item" to url), url,
                        getStr(
                            if (isNetworkAvailable()) R.string.please_try_again_soon
                            else R.string.please_check_your_internet_connection_and_try_again
                        ),
                        R.string.terrible_failure
                    )
                }
            }
        }
    }

    /**
     * The processing label depends on isEditEverything, the same switch that picks the credit and
     * upgrade messages in importIntoProject.
     */
    override fun getProcessingText(): String =
        getStr(if (isEditEverything) R.string.edit_everything else R.string.import_and_edit)

    /**
     * First step of the font check. fallback selects the fallback parser and is set only by
     * retries after a server error. fallbackAfterAddFonts marks a retry after a failed
     * addserverfonts call; on this path it only changes the progress values. handleUriDirect(url)
     * is checked before any work and again inside callbacks, and when it returns true the chain
     * stops there.
     */
    private fun checkFontsAndAttemptImport(prefs: SharedPreferences, userId: String, userToken: String, userHash: String, name: String, url: String, pageCount: Int, format: LayoutFormat, retryIntent: Intent, fallback: Boolean = false, fallbackAfterAddFonts: Boolean = false) {
        if (handleUriDirect(url)) return

        // A url already marked ready skips the font check entirely and goes to submission.
        if (prefs.getBoolean("prefsKeyPdfReadyForSubmissionForUrl_$url")) {
            submitPdfForImport(prefs, userId, userToken, userHash, name, url, pageCount, format, retryIntent)
            return
        }

        val parserType = if (fallback) "fallback" else "main"
        w("IMPORT check fonts with parser type: $parserType")

        // These params are built for checkfonts and are also handed to syncFontsAndAttemptImport,
        // which adds library_api, fonts and was_swapped to them for the addserverfonts request.
        val params = FormBody.Builder()
        params.add("token", userToken)
        params.add("hash", userHash)
        params.add("pdf_file", url)
        params.add("user_type", if (isPaidUser) "premium" else "free")
        params.add("client", "dorderio")
        params.add("parser_type", parserType)

        // When all four font results for this url are cached from an earlier check, the checkfonts
        // call is skipped and the cached values are used. The linked fonts flag is not part of
        // this test.
        if (prefs.contains("prefsKeyPdfNotEmbeddedFontsForUrl_$url") &&
            prefs.contains("prefsKeyPdfMissingFontsForUrl_$url") &&
            prefs.contains("prefsKeyPdfPresentFontsForUrl_$url") &&
            prefs.contains("prefsKeyPdfEquivalentFontsForUrl_$url")
        ) {
            syncFontsAndAttemptImport(prefs, userId, userToken, userHash, name,
                url, pageCount, format, retryIntent, fallback, fallbackAfterAddFonts, params,
                prefs.getJson("prefsKeyPdfNotEmbeddedFontsForUrl_$url", object : TypeToken<List<String>>() {}),
                prefs.getJson("prefsKeyPdfMissingFontsForUrl_$url", object : TypeToken<MutableList<String>>() {}),
                prefs.getJson("prefsKeyPdfPresentFontsForUrl_$url", object : TypeToken<List<String>>() {}),
                JSONObject(prefs.getString("prefsKeyPdfEquivalentFontsForUrl_$url", "{}")!!)
            )
        }
        else {
            // Progress is 20 on the first check, 30 on a fallback retry and 70 on a retry after a
            // failed addserverfonts call.
            buildNotificationDefaults(
                url,
                formatString(R.string.checking_fonts_for_s, name),
                if (fallbackAfterAddFonts) 70 else if (fallback) 30 else 20,
                ongoing = true
            )

            FirestarterK<JSONObject>(this, "checkfonts", params.build(), EnvironmentConfig.getPdfAddonsUrl(), true) {
                if (!handleUriDirect(url)) {
                    val result = it.result

                    if (result != null) {
                        // A missing array or object in the result is treated as empty.
                        // jsonArrayToList also removes duplicate names.
                        val notEmbeddedInPdf = result.optJSONArray("not_embedded_in_pdf") ?: JSONArray()
                        val missingFontsArray = result.optJSONArray("missing_fonts") ?: JSONArray()
                        val presentFontsArray = result.optJSONArray("present_fonts") ?: JSONArray()
                        val notEmbeddedFonts = jsonArrayToList(notEmbeddedInPdf)
                        val missingFonts = jsonArrayToList(missingFontsArray)
                        val presentFonts = jsonArrayToList(presentFontsArray)
                        val openSourceEquivalents = result.optJSONObject("open_source_equivalents") ?: JSONObject()
                        val linkedFonts = result.getBoolean("linked_fonts")

                        w("IMPORT not_embedded_in_pdf: $notEmbeddedInPdf")
                        w("IMPORT missing_fonts: $missingFontsArray")
                        w("IMPORT present_fonts: $presentFontsArray")
                        w("IMPORT open_source_equivalents: $openSourceEquivalents")
                        w("IMPORT linked_fonts: $linkedFonts")

                        // Calculate success rate
                        val totalFonts = presentFonts.size + missingFonts.size + notEmbeddedFonts.size
                        // The rate is the share of present fonts among all reported fonts.
                        // Example: 3 present, 1 missing and 0 not embedded give 3 / 4 * 100 = 75.
                        // With no fonts at all the value is -1, so that case is told apart from 0
                        // percent.
                        val successRate = if (totalFonts > 0) {
                            (presentFonts.size.toDouble() / totalFonts * 100).roundToInt()
                        } else -1

                        // A PDF counts as having unsafe fonts when any present font also appears
                        // in open_source_equivalents. syncFontsAndAttemptImport uses the same rule
                        // to build its unsafe list.
                        Analytics.logEvent(
                            "Check PDF fonts",
                            mapOf(
                                "success_rate_percent" to successRate.toString(),
                                "has_non_embedded_fonts" to notEmbeddedFonts.isNotEmpty().toString(),
                                "has_unsafe_fonts" to presentFonts.any { font -> openSourceEquivalents.has(font) }.toString(),
                                "has_linked_fonts" to linkedFonts.toString()
                            )
                        )

                        // Caches the results under the same four keys tested above, plus the
                        // linked fonts flag that importIntoProject later sends. commit() writes
                        // synchronously, so the values are stored before the next step runs.
                        prefs.editor()
                            .putJson("prefsKeyPdfNotEmbeddedFontsForUrl_$url", notEmbeddedFonts, object : TypeToken<List<String>>() {})
                            .putJson("prefsKeyPdfMissingFontsForUrl_$url", missingFonts, object : TypeToken<List<String>>() {})
                            .putJson("prefsKeyPdfPresentFontsForUrl_$url", presentFonts, object : TypeToken<List<String>>() {})
                            .putString("prefsKeyPdfEquivalentFontsForUrl_$url", openSourceEquivalents.toString())
                            .putBoolean("prefsKeyPdfLinkedFontsForUrl_$url", linkedFonts)
                            .commit()

                        syncFontsAndAttemptImport(prefs, userId, userToken, userHash, name, url, pageCount, format, retryIntent, fallback, fallbackAfterAddFonts, params, notEmbeddedFonts, missingFonts, presentFonts, openSourceEquivalents)
                    }
                    else if (it.status == 415) {
                        Analytics.logEvent("Edit PDF fail", mapOf("error" to "unsupported_xfa_pdf"))
                        notifyUploadFailed(
                            null, url, formatString(R.string.failed_to_import_s, name),
                            R.string.unsupported_file_format, FileAction.UPLOAD_OTHER
                        )
                    }
                    else if (!fallback && isNetworkAvailable() && it.status >= 500) {
                        Analytics.logEvent("Edit PDF WIP", mapOf("error" to "http_503_fallback"))
                        checkFontsAndAttemptImport(prefs, userId, userToken, userHash, name, url, pageCount, format, retryIntent, true)
                    }
                    else if (it.status == 503) {
                        handle503(retryIntent, url, name)
                    }
                    else {
                        // All other outcomes are logged as connection_error when noConnection is
                        // set, and as http_<status> otherwise.
                        Analytics.logEvent(
                            "Edit PDF fail",
                            mapOf("error" to if (it.noConnection) "connection_error" else "http_${it.status}")
                        )
                        notifyFailureWithHint(retryIntent, url, formatString(R.string.failed_to_import_s, name))
                    }
                }
            }
        }
    }

    /**
     * Finds or creates the design the PDF is imported into. A url with a stored design id reuses
     * it, so retries do not create another design unless receiveImport removed the mapping.
     * Otherwise an empty design is created in the active company with the PDF's format.
     */
    private fun submitPdfForImport(prefs: SharedPreferences, userId: String, userToken: String, userHash: String, name: String, url: String, pageCount: Int, format: LayoutFormat, retryIntent: Intent) {
        buildNotificationDefaults(
            url,
            formatString(R.string.submitting_s, name),
            indeterminate = true
        )

        if (prefs.contains("prefsKeyPdfProject_$url")) {
            val projectId = prefs.getStringValue("prefsKeyPdfProject_$url")

            importIntoProject(
                projectId,
                prefs,
                userId,
                userToken,
                userHash,
                name,
                url,
                pageCount,
                format.unit!!,
                retryIntent
            )
        } else {
            val requestData = JSONObject().put("name", name)

            // A format id of 0 is sent as a custom format built from its width, height and unit.
            // Any other id is sent as is.
            if (format.id != 0L) {
                requestData.put("format", format.id)
            } else {
                requestData.put("custom_format", JSONObject().put("width", format.width).put("height", format.height).put("unit", format.unit))
            }

            w("Creating empty PDF from auto matched format $requestData")

            FirestarterK<JSONObject>(this, "api/brand/companies/%1\$s/designs?pdf&empty".format(activeCompanyId), requestData.toBody()) {
                val result = it.result

                // Success needs an encoded_id in the result; a response without one is handled
                // like a failed request.
                if (result != null && result.has("encoded_id")) {
                    val projectId = result.getString("encoded_id")

                    userPreferences.putBoolean("userPrefsKeyProjectCreatedWithoutOpening_$projectId", true)

                    val nameAfterCreation = optStringOrDefault("name", null, result)

                    // If the server returned the design under a different name, or under none (the
                    // null default makes a missing name count as a mismatch), the name is first
                    // patched to the PDF's name. The mapping is saved and the import started only
                    // once the names match or the PATCH returns 200.
                    if (nameAfterCreation == name) {
                        saveProjectMapping(prefs, projectId, url)
                        importIntoProject(projectId, prefs, userId, userToken, userHash, name, url, pageCount, format.unit!!, retryIntent)
                    }
                    else {
                        val joProject = JSONObject().put("name", name)

                        FirestarterK<JSONObject>(
                            this,
                            "brand/companies/%1\$s/designs/%2\$s".format(activeCompanyId, projectId),
                            joProject.toBody(),
                            EnvironmentConfig.getApiUrl(),
                            method = MethodType.PATCH,
                            isBrandKit443Enabled = true
                        ) { fixNameResult ->
                            if (fixNameResult.status == 200) {
                                saveProjectMapping(prefs, projectId, url)
                                importIntoProject(projectId, prefs, userId, userToken, userHash, name, url, pageCount, format.unit!!, retryIntent)
                            } else {
                                // The logged message tells a returned but different name apart
                                // from a missing one. Only the first case also warns with both
                                // names.
                                val errorMessage = if (nameAfterCreation != null) {
                                    warn("Failed to import PDF because the returned 'name' ($nameAfterCreation) doesn't match the PDF file name ($name) and trying to fix the name failed with status ${fixNameResult.status} - ${fixNameResult.result}")
                                    "Failed to import PDF because the returned 'name' doesn't match the PDF file name and trying to fix the name failed with status ${fixNameResult.status} - ${fixNameResult.result}"
                                } else
                                    "Failed to import PDF because no 'name' was returned and trying to fix the name failed with status ${fixNameResult.status} - ${fixNameResult.result}"
                                record(Exception(errorMessage))
                                Analytics.logEvent(
                                    "Edit PDF fail",
                                    mapOf(
                                        "error" to if (fixNameResult.noConnection) "fix_name_connection_error" else "fix_name_http_${fixNameResult.status}"
                                    )
                                )
                                notifyFailureWithHint(retryIntent, url, formatString(R.string.failed_to_import_s, name))
                            }
                        }
                    }
                }
                else {
                    // A failed create is logged as create_project_connection_error when
                    // isNetworkFailureCode() holds for the status, and as
                    // create_project_http_<status> otherwise.
                    Analytics.logEvent(
                        "Edit PDF fail",
                        mapOf(
                            "error" to if (it.status.isNetworkFailureCode()) "create_project_connection_error" else "create_project_http_${it.status}"
                        )
                    )
                    notifyFailureWithHint(retryIntent, url, formatString(R.string.failed_to_import_s, name))
                }
            }
        }
    }

    /**
     * Builds the receive request from flags stored by earlier steps. The linked fonts flag comes
     * from the checkfonts result, the real fonts and swapped fonts flags come from the font sync,
     * and the stored file path keys the bleed and slug. The request is sent only after the plan or
     * credit check at the end.
     */
    private fun importIntoProject(projectId: String, prefs: SharedPreferences, userId: String, userToken: String, userHash: String, name: String, url: String, pageCount: Int, unit: String, retryIntent: Intent) {
        val hadLinkedFonts = prefs.getBoolean("prefsKeyPdfLinkedFontsForUrl_$url")

        val usingRealFonts = prefs.getBoolean("prefsKeyPdfRealFontsForUrl_$url")

        val wasSwapped = prefs.getBoolean("prefsKeyPdfSwappedFontsForUrl_$url")

        val pdfPath = prefs.getStringValue("prefsKeyPdfFilePathForUrl_$url")

        // When the stored value is absent, "{}", or fails to parse, the result is null and an
        // empty rectangle is used instead, so no bleed is sent.
        val bleedRect: RectF = (try {
            prefs.getString("prefsKeyPdfBleedForPath_$pdfPath", null)
                ?.takeIf { it != "{}" }
                ?.let { fromJson(it, BleedRectTypeToken(), "") }
        } catch (t: Throwable) {
            e(t)
            null
        }) ?: RectF()

        // Same rule as the bleed: a missing slug falls back to an empty rectangle.
        val slugRect: RectF = (try {
            prefs.getString("prefsKeyPdfSlugForPath_$pdfPath", null)
                ?.takeIf { it != "{}" }
                ?.let { fromJson(it, SlugRectTypeToken(), "") }
        } catch (t: Throwable) {
            e(t)
            null
        }) ?: RectF()

        val userType = if (isPaidUser) "premium" else "free"

        val params = FormBody.Builder()
        params.add("user_id", userId)
        params.add("token", userToken)
        params.add("hash", userHash)
        params.add("pdf_file", url)
        params.add("project_id", projectId)
        params.add("linked_fonts", if (hadLinkedFonts) "y" else "n")
        params.add("real_fonts", if (usingRealFonts) "y" else "n")
        params.add("was_swapped", if (wasSwapped) "y" else "n")
        params.add("user_type", userType)
        // library_api is the API host plus the brand kit font endpoint. The addserverfonts request
        // sends the same value.
        params.add("library_api", EnvironmentConfig.getApiUrl() + BrandKitAssetType.FONT.buildEndpoint(false))
        params.add("environment", EnvironmentConfig.getEnvironmentName())
        params.add("client", "dorderio")
        params.add("parser_type", "main")

        w("IMPORT pdf_file=${url.toLoggableUrl()}, project_id=$projectId, linked_fonts=$hadLinkedFonts, real_fonts=$usingRealFonts, was_swapped=$wasSwapped, user_type=$userType")

        // player_id is added only when getPlayerId() returns a value.
        getPlayerId()?.let { params.add("player_id", it) }

        // Without real fonts, the stored present fonts JSON list is sent as it is. With real
        // fonts, the font replacement map is sent instead, but only if one was saved;
        // syncFontsAndAttemptImport saves it only when it is non-empty.
        if (!usingRealFonts) {
            val presentFonts = prefs.getStringValue("prefsKeyPdfPresentFontsForUrl_$url")
            params.add("present_fonts", presentFonts)
            w("IMPORT present_fonts=$presentFonts")
        }
        else {
            if (prefs.contains("prefsKeyPdfFontReplaceMapForUrl_$url")) {
                val fontReplaceMap = prefs.getStringValue("prefsKeyPdfFontReplaceMapForUrl_$url")
                params.add("font_replacement_map", fontReplaceMap)
                w("IMPORT font_replacement_map=$fontReplaceMap")
            }
        }

        // Bleed is sent only when all four sides are above zero, so the empty RectF fallback sends
        // none. For example, sides 3, 3, 3, 3 are sent, but 3, 0, 3, 3 are not. The size is the
        // rectangle as JSON, tagged with the format's unit and type auto.
        if (bleedRect.left > 0f && bleedRect.top > 0f && bleedRect.right > 0f && bleedRect.bottom > 0f) {
            val bleedJson = JSONObject().put("size", JSONObject(bleedRect.toJsonString())).put("unit", unit).put("type", "auto").toString()
            params.add("bleed", bleedJson)
            w("IMPORT bleed $bleedJson")
        }

        // The slug follows the same all-sides-positive rule as the bleed.
        if (slugRect.left > 0f && slugRect.top > 0f && slugRect.right > 0f && slugRect.bottom > 0f) {
            val slugJson = JSONObject().put("size", JSONObject(slugRect.toJsonString())).put("unit", unit).put("type", "auto").toString()
            params.add("slug", slugJson)
            w("IMPORT slug $slugJson")
        }

        // Paid plans submit at once. With credits enabled, the balance is fetched and checked
        // first. Otherwise the import stops with an upgrade prompt that carries no retry intent.
        if (isPaidPlan)
            receiveImport(prefs, params, name, url, retryIntent)
        else if (isCreditsEnabled) {
            fetchCredits(this) { availableCredits: Int? ->
                // One credit is needed for every 10 pages
                val requiredCredits = ceil(pageCount / 10.0).toInt()

                // A null balance means the credits could not be read, which is reported separately
                // from an insufficient balance.
                if (availableCredits == null) {
                    Analytics.logEvent("Edit PDF fail", mapOf("error" to "credits_inaccessible"))
                    notifyFailureWithHint(retryIntent, url,
                        getStr(R.string.could_not_verify_available_credits)
                    )
                } else if (availableCredits < requiredCredits) {
                    Analytics.logEvent("Edit PDF WIP", mapOf("error" to "insufficient_credits"))
                    // The notice states the required count and adds a buy credits action that
                    // opens CreditPacksActivity.
                    notifyFailureWithHint(retryIntent, url,
                        formatString(if (isEditEverything) R.string.oops_you_dont_have_enough_credits_to_upload_this_pdf else R.string.oops_you_dont_have_enough_credits_to_import_this_pdf, appName),
                        getStr(R.string.sorry) + " " + formatString(R.string.required_d, requiredCredits),
                        FileAction.BUY_CREDITS
                    ) {
                        val buyCreditsIntent = PendingIntent.getActivity(
                            this,
                            NotificationService.getId(url),
                            createIntent(this, CreditPacksActivity::class.java, "argReason" to "Submit PDF import"),
                            pendingIntentFlags()
                        )
                        it.addActionRes(R.drawable.ic_lock_24dp,
                            R.string.buy_credits,
                            buyCreditsIntent
                        )
                    }
                } else
                    receiveImport(prefs, params, name, url, retryIntent)
            }
        } else {
            Analytics.logEvent("Edit PDF WIP", mapOf("error" to "requires_subscription"))
            notifyFailureWithHint(null, url,
                getStr(if (isEditEverything) R.string.edit_everything_is_a_premium_feature_etc else R.string.upgrade_your_pdf_editor_for_unlimited_imports_and_downloads),
                action = FileAction.UPGRADE
            ) {
                val upgradeIntent = PendingIntent.getActivity(
                    this,
                    NotificationService.getId(url),
                    createIntent(
                        this,
                        UpgradeActivity::class.java,
                        "argReason" to "Submit PDF import",
                        "item" to NotificationService.getId(url)
                    ),
                    pendingIntentFlags()
                )
                it.addActionRes(R.drawable.ic_lock_24dp,
                    R.string.upgrade,
                    upgradeIntent
                )
            }
        }
    }

    /**
     * Matches the PDF's fonts against the brand kit fonts and picks the next step. The import is
     * submitted at once, or the server is asked to add fonts through addserverfonts, or the chain
     * stops with an action-required notice that opens PdfImportActivity. missingFonts is edited in
     * place by autoMapFonts.
     */
    private fun syncFontsAndAttemptImport(prefs: SharedPreferences, userId: String, userToken: String, userHash: String, name: String, url: String, pageCount: Int, format: LayoutFormat, retryIntent: Intent, fallback: Boolean, fallbackAfterAddFonts: Boolean, params: FormBody.Builder, notEmbeddedFonts: List<String>, missingFonts: MutableList<String>, presentFonts: List<String>, openSourceEquivalents: JSONObject) {
        // A PDF with no fonts of any kind is treated as images only. The notice's action reuses
        // the retry intent with IGNORE_FONTS added, and when that intent reaches resumeUpload it
        // marks the url ready so the next attempt skips the font check.
        if (presentFonts.isEmpty() && missingFonts.isEmpty() && notEmbeddedFonts.isEmpty()) {
            Analytics.logEvent("Edit PDF WIP", mapOf("error" to "no_text"))
            val contentIntent = createPendingIntent(retryIntent.putExtra("IGNORE_FONTS", true), url)
            notifyFailure(
                null,
                url,
                getStr(R.string.pdf_contains_images_only),
                getStr(R.string.text_elements_wont_be_editable),
                FileAction.CONTINUE,
                contentIntent
            ) {
                it.addActionRes(R.drawable.ic_send_24dp, R.string.action_continue, contentIntent)
            }
            return
        }

        // Progress is 40 normally and 80 on a retry after a failed addserverfonts call.
        buildNotificationDefaults(
            url,
            formatString(R.string.checking_fonts_for_s, name),
            if (fallbackAfterAddFonts) 80 else 40,
            ongoing = true
        )

        // Automatic matching and the readiness test run only after this fetch of brand kit fonts
        // reports success.
        BrandKitContext.userContext().fetchAssets(BrandKitAssetType.FONT, this) { success: Boolean ->
            if (!handleUriDirect(url)) {
                if (!success) {
                    Analytics.logEvent("Edit PDF fail", mapOf("error" to "asset_fonts_inaccessible"))
                    notifyUploadFailed(retryIntent, url,
                        formatString(R.string.failed_to_import_s, name),
                        R.string.could_not_access_your_brand_kit
                    )
                } else {
                    val hasAllFuturePdfFontsRights = userPreferences.getBoolean("prefsKeyHasAllFuturePdfFontsRights")
                    // fontReplaceMap starts from any map saved for this url and gains the
                    // automatic matches. Because it is passed as equivalents, fonts mapped on an
                    // earlier run are dropped from the lists without being matched again.
                    val fontReplaceMap = JSONObject(prefs.getString("prefsKeyPdfFontReplaceMapForUrl_$url", "{}")!!)
                    // Unsafe fonts are present fonts that the checkfonts result lists in
                    // open_source_equivalents.
                    val unsafeFonts = presentFonts.filterTo(ArrayList()) { openSourceEquivalents.has(it) }

                    autoMapFonts(missingFonts, fontReplaceMap)
                    autoMapFonts(unsafeFonts, fontReplaceMap)

                    if (fontReplaceMap.length() > 0)
                        prefs.putString("prefsKeyPdfFontReplaceMapForUrl_$url", fontReplaceMap.toString())

                    // Real fonts are used when no unsafe fonts remain and either nothing is
                    // missing, or the user holds rights to all future PDF fonts and every font is
                    // embedded; && binds tighter than ||. This method only ever sets the flag to
                    // true.
                    if ((missingFonts.isEmpty() || hasAllFuturePdfFontsRights && notEmbeddedFonts.isEmpty()) && unsafeFonts.isEmpty())
                        prefs.putBoolean("prefsKeyPdfRealFontsForUrl_$url", true)

                    // The swapped flag is cleared when no unsafe fonts remain. Otherwise any
                    // stored value stays, and it is read back just below.
                    if (unsafeFonts.isEmpty())
                        prefs.putBoolean("prefsKeyPdfSwappedFontsForUrl_$url", false)

                    // The remaining unsafe fonts are stored as a set under the url, after
                    // automatic mapping has removed the ones that matched.
                    prefs.putJson("prefsKeyPdfUnsafeFontsForUrl_$url", unsafeFonts.toSet(), object : TypeToken<Set<String>>() {})

                    val wasSwapped = prefs.getBoolean("prefsKeyPdfSwappedFontsForUrl_$url")
                    // fontsToAdd are present fonts that have no replacement. For example, present
                    // [A, B] with only A in the map gives [B].
                    val fontsToAdd = presentFonts.filter { !fontReplaceMap.has(it) }

                    w("IMPORT fontReplaceMap: $fontReplaceMap")
                    w("IMPORT missingFonts: ${missingFonts.joinToString()}")
                    w("IMPORT unsafeFonts: ${unsafeFonts.joinToString()}")

                    // Ready when nothing is missing and the remaining fonts are either known already
                    // or swapped for open source equivalents that all exist in the brand kit
                    if (missingFonts.isEmpty() && (fontsToAdd.isEmpty() || wasSwapped && unsafeFonts
                            .map { openSourceEquivalents.getJSONObject(it).getString("alt_name") }
                            .all { altName ->
                                BrandKitContext.userContext().getBrandKitFonts()!!.any { it.family.equals(altName, true) }
                            })
                    ) {
                        // Example: nothing missing and fontsToAdd [B] is ready only if the swapped
                        // flag is set and each unsafe font's alt_name matches a brand kit family,
                        // ignoring case. The ready flag lets later attempts skip straight to
                        // submission.
                        prefs.putBoolean("prefsKeyPdfReadyForSubmissionForUrl_$url", true)
                        submitPdfForImport(prefs, userId, userToken, userHash, name, url, pageCount, format, retryIntent)
                    }
                    else if (prefs.contains("prefsKeyPdfSwappedFontsForUrl_$url") && prefs.contains("prefsKeyPdfRealFontsForUrl_$url")) {
                        // Progress is 60 normally and 85 on a retry after a failed addserverfonts
                        // call.
                        buildNotificationDefaults(
                            url,
                            formatString(R.string.checking_fonts_for_s, name),
                            if (fallbackAfterAddFonts) 85 else 60,
                            ongoing = true
                        )

                        val fonts = toJson(object : TypeToken<List<String>>() {}, fontsToAdd)
                        w("IMPORT addserverfonts, was_swapped=$wasSwapped: $fonts")

                        // These fields are added to the params built for checkfonts, so the
                        // request also carries the token, hash, pdf_file, user_type, client and
                        // parser_type from there.
                        params.add("library_api", EnvironmentConfig.getApiUrl() + BrandKitAssetType.FONT.buildEndpoint(false))
                        params.add("fonts", fonts)
                        params.add("was_swapped", if (wasSwapped) "y" else "n")

                        FirestarterK<JSONObject>(this, "addserverfonts", params.build(), EnvironmentConfig.getPdfAddonsUrl(), true) {
                            if (!handleUriDirect(url)) {
                                // After the server adds the fonts, the brand kit fonts are fetched
                                // again. Only a successful fetch marks the url ready and submits.
                                if (it.result != null) {
                                    buildNotificationDefaults(
                                        url,
                                        formatString(R.string.checking_fonts_for_s, name),
                                        if (fallbackAfterAddFonts) 90 else 80,
                                        ongoing = true
                                    )

                                    BrandKitContext.userContext().fetchAssets(BrandKitAssetType.FONT, this) { synced: Boolean ->
                                        if (!synced) {
                                            Analytics.logEvent("Edit PDF fail", mapOf("error" to "asset_fonts_inaccessible"))
                                            notifyUploadFailed(retryIntent, url,
                                                formatString(R.string.failed_to_import_s, name),
                                                R.string.could_not_access_your_brand_kit
                                            )
                                        } else {
                                            prefs.putBoolean("prefsKeyPdfReadyForSubmissionForUrl_$url", true)
                                            submitPdfForImport(prefs, userId, userToken, userHash, name, url, pageCount, format, retryIntent)
                                        }
                                    }
                                }
                                else if (!fallback && isNetworkAvailable() && it.status >= 500) {
                                    // A server error is retried with fallback and
                                    // fallbackAfterAddFonts both set. By then the font lists are
                                    // cached, so the retry goes straight back to
                                    // syncFontsAndAttemptImport with parser_type fallback and
                                    // progress steps 80, 85 and 90. If that retry fails too,
                                    // fallback blocks a second retry.
                                    checkFontsAndAttemptImport(prefs, userId, userToken, userHash, name, url, pageCount, format, retryIntent, true, true)
                                }
                                else if (it.status == 503) {
                                    handle503(retryIntent, url, name)
                                }
                                else {
                                    Analytics.logEvent(
                                        "Edit PDF fail",
                                        mapOf("error" to if (it.noConnection) "connection_error" else "http_${it.status}")
                                    )
                                    // Other addserverfonts failures are reported as a brand kit
                                    // access failure and keep the retry intent.
                                    notifyUploadFailed(retryIntent, url,
                                        formatString(R.string.failed_to_import_s, name),
                                        R.string.could_not_access_your_brand_kit
                                    )
                                }
                            }
                        }
                    }
                    else {
                        // The logged reason is chosen by priority: non-embedded fonts first, then
                        // unsafe fonts, then missing fonts.
                        Analytics.logEvent(
                            "Edit PDF WIP",
                            mapOf(
                                "error" to if (notEmbeddedFonts.isNotEmpty()) "non_embedded_fonts"
                                else if (unsafeFonts.isNotEmpty()) "unsafe_fonts"
                                else "missing_fonts"
                            )
                        )

                        val contentIntent = PendingIntent.getActivity(
                            this,
                            NotificationService.getId(url),
                            createIntent(this, PdfImportActivity::class.java, "item" to url),
                            pendingIntentFlags()
                        )

                        // The notice goes through notifyUploadSucceeded. Both the notification tap
                        // and its action open PdfImportActivity for this url.
                        notifyUploadSucceeded(
                            url,
                            formatString(R.string.action_required_for_s, name),
                            null,
                            FileAction.REPLACE_MISSING_FONTS,
                            contentIntent,
                            true
                        ) {
                            it.addActionRes(R.drawable.ic_picture_as_pdf_24dp, R.string.replace_missing_fonts, contentIntent)
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the final import request and handles its answer. A 200 means the import was queued,
     * and a 503 goes to handle503. Any other status fails with a retry intent, and a 429 also
     * drops the design mapping.
     */
    private fun receiveImport(prefs: SharedPreferences, params: FormBody.Builder, name: String, url: String, retryIntent: Intent) {
        FirestarterK<JSONObject>(this, "receive", params.build(), EnvironmentConfig.getPdfAddonsUrl(), true) {
            when (it.status) {
                200 -> {
                    // A 200 ends the 503 window that handle503 uses and clears the stored upload
                    // result for this url.
                    prefs(null).remove("prefsKeyFirstParser503SinceLastSuccess")
                    clearUploadResult(url)

                    // queue_size falls back to 0 when the result or the field is missing, and it
                    // picks the busy message shown to the user.
                    val queueSize = it.result?.optInt("queue_size") ?: 0
                    w("IMPORT QUEUE: $queueSize")

                    // Only free users get an upgrade intent. For paid users it is null, so neither
                    // the action nor the UPGRADE_PROCESSING file action is set.
                    val upgradeIntent: PendingIntent? = if (isPaidUser) null else PendingIntent.getActivity(
                        this,
                        NotificationService.getId(url),
                        createIntent(
                            this,
                            UpgradeActivity::class.java,
                            "argReason" to "Import faster",
                            "item" to NotificationService.getId(url)
                        ),
                        pendingIntentFlags()
                    )

                    Analytics.logEvent(
                        "Edit PDF WIP",
                        mapOf("error" to "waiting_for_parser")
                    )

                    notifyUploadSucceeded(
                        url,
                        getServerBusyMessage(queueSize),
                        formatString(R.string.processing_s, name),
                        if (upgradeIntent != null) FileAction.UPGRADE_PROCESSING else null,
                        upgradeIntent,
                        keepSharing = true
                    ) { builder ->
                        if (upgradeIntent != null)
                            builder.addActionRes(R.drawable.ic_trending_up_24dp, R.string.upgrade_for_faster_processing, upgradeIntent)
                    }
                }
                503 -> handle503(retryIntent, url, name)

                else -> {
                    // A 429 drops the url's design mapping, so the next attempt creates a new
                    // design through submitPdfForImport.
                    if (it.status == 429) {
                        prefs.remove("prefsKeyPdfProject_$url")
                    }

                    Analytics.logEvent(
                        "Edit PDF fail",
                        mapOf(
                            "error" to if (it.status.isNetworkFailureCode()) "connection_error" else "http_${it.status}"
                        )
                    )
                    notifyFailureWithHint(retryIntent, url,
                        formatString(R.string.failed_to_import_s, name)
                    )
                }
            }
        }
    }
}
