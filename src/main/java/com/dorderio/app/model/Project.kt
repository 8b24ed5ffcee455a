/*
 * Represents one project in the lists: either a design stored on the server or a raw PDF kept on
 * the device, together with the actions the screens run on it. Gson fills server designs from the
 * JSON fields named in @SerializedName. fromUrl rebuilds raw PDFs from per-path and per-url
 * entries in userPrefs, and reload reads those entries again. Links, sharing, deletion and privacy
 * changes go through FirestarterK requests whose callbacks update the project and pass it to
 * updateProject or deleteAndNotify. Missing thumbnails are requested with generateJpegOnTheFly and
 * then pinged on a background thread; the companion's pendingPings map, shared by all projects,
 * marks which image URLs are in flight, so duplicates are skipped and cancelPing can stop them.
 * The companion also records the last edited project and keeps the single "editor" launcher
 * shortcut in step with it.
 */
package com.dorderio.app.model

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.RectF
import android.os.SystemClock
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.dorderio.app.PdfRedirectActivity
import com.dorderio.app.RedirectActivity
import com.dorderio.app.network.DownloadProjectService
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.NotificationService
import com.dorderio.app.network.PdfExportService
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.canEditAllPdfs
import com.dorderio.app.utilities.canEditPdfs
import com.dorderio.app.utilities.companyId
import com.dorderio.app.utilities.filterObjects
import com.dorderio.app.utilities.isAdmin
import com.dorderio.app.utilities.isDesignerApp
import com.dorderio.app.utilities.isSharingRestricted
import com.dorderio.app.utilities.legacyUserId
import com.dorderio.app.utilities.ping
import com.dorderio.app.utilities.pingWithRetries
import com.dorderio.app.utilities.refreshUserDetails
import com.dorderio.app.utilities.removePdfUrl
import com.dorderio.app.utilities.showConnectionError
import com.dorderio.app.utilities.showGenericError
import com.dorderio.app.utilities.test.projects
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.utilities.toastError
import com.dorderio.app.utilities.userIdInCompany
import com.dorderio.app.utilities.userPrefs
import com.dorderio.app.utilities.withImageSize
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.doAsync
import com.dorderio.core.util.parseJson
import com.dorderio.core.util.setupTestKeys
import com.dorderio.core.util.showCompat
import com.dorderio.core.util.startServiceSafely
import com.dorderio.core.util.toJson
import com.dorderio.core.util.toast
import com.google.android.gms.common.annotation.KeepName
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import config.bucketUrlFormats
import util.copyToClipboard
import helpers.createIntent
import logging.logDebug
import com.dorderio.core.util.logError

import logging.logWarning
import com.dorderio.core.util.notificationManager
import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import app.model.FolderItem
import app.model.DesignFormat as LayoutFormat
import app.model.ProjectPermission as Permission
import app.model.DesignPage as ProjectPage
import app.model.PromoApp
import okhttp3.FormBody
import org.jetbrains.anko.uiThread
import org.json.JSONArray
import org.json.JSONObject
import app.resources.EnvironmentConfig.getApiUrl as brandApiUrl
import app.resources.EnvironmentConfig.getBrandingSiteUrl as companyWebUrl
import app.resources.EnvironmentConfig.getWebsiteUrl as webUrl
import base.editor
import base.getBoolean
import com.dorderio.core.util.getJson
import base.getLongValue
import base.getStringValue
import com.dorderio.core.util.putJson
import common.put
import app.util.ThemeUtils.getString
import text.decodePassword
import androidx.core.net.toUri
import app.search.isHttpUrl
import app.search.AppUtils.md5

class Project : FolderItem {

    // Ads are carried as projects with an index and the ad they show
    @Transient
    private var adIndex: Int? = null
    @Transient
    private var promoApp: PromoApp? = null

    override fun getIndex(): Int? = adIndex
    fun setIndex(index: Int?) { adIndex = index }
    override fun getAd(): PromoApp? = promoApp
    fun setAd(ad: PromoApp?) { promoApp = ad }

    @KeepName
    var mustReload = false
    @KeepName
    var rawPdf = false

    /**
     * For raw PDFs, the path of the file the stored PDF was made from, as found by fromUrl under
     * prefsKeyOriginalPathForPath_; null when nothing is stored.
     */
    @KeepName
    var originalPath: String? = null
    @SerializedName("id")
    var id: Long = 0
        private set
    @SerializedName("folder")
    private var folder: Long = 0
    override fun getFolderId(): Long = folder
    override fun setFolderId(folderId: Long) { folder = folderId }
    @SerializedName("format")
    var format: String? = null
    @KeepName
    var bleed: RectF? = null
    @KeepName
    var slug: RectF? = null

    @SerializedName("is_team_shared")
    var isTeamShared = false

    @SerializedName("is_sharable")
    private var isSharable = false
    @SerializedName("is_printable")
    var isPrintable: Boolean? = null
    @SerializedName("is_public")
    var isPublic = false
    @SerializedName("created_at")
    var createdAt: Long = 0
    @SerializedName("updated_at")
    var updatedAt: Long = 0
        private set
    @SerializedName("has_missing_fonts")
    private var hasMissingFonts: Boolean? = null
    @SerializedName("has_missing_format")
    private var hasMissingFormat: Boolean? = null
    /**
     * Checked by deleteProject after otherAdmins; when set, the owner sees a different warning
     * dialog before deleting.
     */
    @KeepName
    private var warnOfNonApprovedAdmins = false
    /**
     * A non-empty list makes hasCollaborators true.
     */
    @SerializedName("permissions")
    var permissions: MutableList<Permission>? = null
    /**
     * When true, deleteProject only offers the owner to remove themself or make the project
     * private, and hasCollaborators reports true.
     */
    @KeepName
    private var otherAdmins = false
    @SerializedName("is_being_processed")
    private var isBeingProcessed: Boolean? = null
    @SerializedName("is_broken")
    private var isBroken: Boolean? = null
    @SerializedName("is_pdf")
    var isPdf = false
    @SerializedName("is_multipage")
    private var isMultipage = false
    @SerializedName("is_deleted")
    var isDeleted = false
    @SerializedName("is_locked")
    var isLocked = false
    @SerializedName("is_hidden")
    private var isHidden = false
    @SerializedName("is_draft")
    var isDraft = false
    /**
     * The kind of design (e.g. "video" for animated ones); the last dot-separated segment picks
     * the status file of its page history.
     */
    @SerializedName("type")
    var type: String = ""
        get() {
            if (field == null) field = ""
            return field
        }
    /**
     * The design uses premium content that has to be paid for, unless [isPurchased].
     */
    @SerializedName("is_paid")
    var isPaid = false
    @SerializedName("is_purchased")
    var isPurchased = false
    @SerializedName("is_restricted")
    private var restricted: Boolean? = null
    @SerializedName("is_studio")
    private var studio: Boolean? = null
    /**
     * The storage bucket host the page thumbnails are served from.
     */
    @SerializedName("region_host")
    var regionHost: String = ""
    /**
     * The size the design is shown at relative to its original size, 1 for the original.
     */
    @SerializedName("scale")
    var scale: Float = 1f
    @SerializedName("original_size")
    var originalSize: Size? = null

    val hasOriginalSize get() = originalSize != null
    @SerializedName("apply_animation_all_pages")
    var applyAnimationAllPages = false
    @SerializedName("apply_duration_all_pages")
    var applyDurationAllPages = false

    // Gson may leave the following fields null despite their declared types, so their getters restore the defaults
    @SerializedName("name")
    private var name: String = ""
        get() {
            if (field == null) field = ""
            return field
        }
    override fun getTitle(): String = name
    fun setTitle(title: String) { name = title }
    @SerializedName("description")
    var description: String = ""
        get() {
            if (field == null) field = ""
            return field
        }
    @SerializedName("encoded_id")
    var encodedId: String = ""
        get() {
            if (field == null) field = ""
            return field
        }
    @SerializedName("master_bucket")
    var masterBucket: String = ""
        get() {
            if (field == null) field = ""
            return field
        }
    /**
     * -1 means no template. usesTemplate checks for that value, isFromTemplate asks for a positive
     * id, and hasTemplate also requires the designer app.
     */
    @SerializedName("template")
    var template: Long = -1
    @SerializedName("pages")
    var pages: MutableList<ProjectPage> = ArrayList()
        get() {
            if (field == null) field = ArrayList()
            return field
        }
        private set
    @SerializedName("project_format")
    var projectFormat: LayoutFormat? = null
    @SerializedName("viewer_url")
    var viewerUrl: String = ""
    @KeepName
    var path: String = ""
        get() {
            if (field == null) field = ""
            return field
        }
        private set
    @KeepName
    var password: String = ""
        get() {
            if (field == null) field = ""
            return field
        }
        private set
    @SerializedName("created_by_id")
    private var createdById: Long? = null

    /**
     * The viewer URL if known, otherwise the encoded ID for raw PDFs or the generated [link] for designs.
     */
    val url: String
        get() =
            when {
                // Example: a design with no viewerUrl and encodedId "abc" gets link built from
                // "abc"; a raw PDF with no viewerUrl answers with encodedId, which is its file
                // path until updateUrl replaces it.
                viewerUrl.isNotEmpty() -> viewerUrl
                rawPdf -> encodedId
                else -> link
            }

    val link: String
        get() = if (rawPdf) "" else "${(if (isDesignerApp) companyWebUrl() else webUrl()).replace("//", "//viewer.")}$encodedId"

    /**
     * True for a raw PDF whose url is its own file path, as fromUrl builds it for a local path
     * without a viewerUrl; once updateUrl sets a remote url, the two differ.
     */
    fun isPathMatch(): Boolean =
        rawPdf && path == url

    val pageCount: Int
        get() = pages.size

    val hasTemplate: Boolean
        get() = isDesignerApp && template != -1L

    val usesTemplate: Boolean
        get() = template != -1L

    /**
     * Set by setCreatedWithoutOpening under a key per encodedId; never true for raw PDFs.
     */
    val isRecentlyCreated: Boolean
        get() = !rawPdf && userPrefs.getBoolean("userPrefsKeyProjectCreatedWithoutOpening_$encodedId")

    /**
     * hasRecentChange is false only when createdAt is known and at most a minute old, so only such
     * a fresh project has isPrintable reset to null (unknown) before the flag is stored.
     */
    fun setCreatedWithoutOpening() {
        if (!hasRecentChange(createdAt, 1f)) isPrintable = null
        userPrefs.put("userPrefsKeyProjectCreatedWithoutOpening_$encodedId", true)
    }

    /**
     * Public or team-shared projects are not deletable; deleteProject then offers to make them
     * private.
     */
    val isDeletable get() = !isPublic && !isTeamShared

    /**
     * Needs the server's sharable flag, ownership, a design rather than a raw PDF, and either
     * unrestricted sharing or an admin user.
     */
    val canShare get() = isSharable && (!isSharingRestricted || isAdmin) && !rawPdf && isOwner

    val isDesign get() = !rawPdf

    // The names the screens use for the values above

    /**
     * Raw PDFs are files on the device; designs live on the server.
     */
    val isLocal get() = rawPdf

    /**
     * Not uploaded yet: a raw PDF whose url is still its local path.
     */
    val isOffline get() = rawPdf && !isHttpUrl(url)

    val isDynamicContent get() = hasPageContent

    val key get() = encodedId

    val projectId get() = encodedId

    val remoteId get() = encodedId

    val pdfPath get() = path

    val localPath get() = path

    /**
     * Broken designs and designs still being processed on the server cannot be downloaded yet.
     */
    val isDownloadable get() = isBeingProcessed != true && isBroken != true

    /**
     * PDFs can be converted to images and documents.
     */
    val isProjectConvertible get() = rawPdf || isPdf

    /**
     * Hidden (archived) projects are left out of conversions.
     */
    val isHiddenProject get() = isHidden

    /**
     * A project whose pages animate can be exported as a video.
     */
    val isVideoProject get() = applyAnimationAllPages || pages.any { it.animation != null || !it.elementAnimations.isNullOrEmpty() }

    val isOwnedProject get() = isOwner

    fun isFromTemplate() = template > 0L

    /**
     * A PDF imported as an editable design.
     */
    fun isImported() = isPdf && !rawPdf

    /**
     * Raw PDFs follow the user's PDF editing rights; designs are editable unless locked.
     */
    fun isEditable() = if (rawPdf) isPdfEditable else !isLocked

    val isPdfImport get() = isPdf

    val isPdfReady get() = isBeingProcessed != true

    /**
     * Null when printability is unknown, otherwise the inverse of isPrintable.
     */
    fun printRestricted(): Boolean? = isPrintable?.let { !it }

    /**
     * The pages carry each page's size and unit.
     */
    fun pageSizes(): List<ProjectPage> = pages

    fun format(): LayoutFormat? = layoutFormat

    /**
     * PDFs are measured in points (72 dpi), designs in pixels at 96 dpi.
     */
    fun usesPoints() = isPdf || rawPdf

    fun formatKey(): String? = format

    /**
     * Null when no page has that designId.
     */
    fun thumbnailUrlFor(designId: Long): String? =
        pages.firstOrNull { it.designId == designId }?.thumbnailUrlWithVersion

    fun isPublishable() = isSharable && !rawPdf

    /**
     * Thumbnails of a project created or changed in the last few minutes may still be re-rendered,
     * so they are not cached.
     */
    fun isThumbnailCacheDisabled() = isRecentlyCreated || !hasRecentChange(updatedAt, 3f)

    /**
     * A list entry without its pages has to be fetched in full before it is shown or opened.
     */
    val needsFetch get() = !rawPdf && pages.isEmpty()

    /**
     * All of the project is at hand: a local PDF, or a design whose pages were loaded.
     */
    val isFullProject get() = !needsFetch

    fun isMultipage() = isMultipage

    /**
     * Made from a template whose owner restricts what may be done with it (such as PDF downloads).
     */
    val isRestricted get() = restricted == true

    /**
     * Made in the studio (the designers' web editor) rather than in the app.
     */
    fun isStudioProject() = studio == true

    /**
     * A page of this project was shown in a list: it is linked to the project, whose id keys its
     * cached files and the events about its image.
     */
    fun onPageBound(pageNumber: Int, page: ProjectPage) {
        // Only an empty id is filled, so a page already linked to a project keeps its link.
        if (page.projectId.isEmpty()) {
            logDebug("Page $pageNumber of $encodedId linked to its project")
            page.projectId = encodedId
        }
    }

    /**
     * Either the otherAdmins flag or at least one permission entry counts; a null list counts as
     * none.
     */
    fun hasCollaborators() = otherAdmins || !permissions.isNullOrEmpty()


    /**
     * Without the all-PDFs right, a project must be flagged isPdf and the user must have the PDF
     * editing right.
     */
    val isPdfEditable get() = canEditAllPdfs || isPdf && canEditPdfs

    /**
     * The first page's thumbnail in its /877/ variant; null when there are no pages.
     */
    val coverUrl: String?
        get() = pages.firstOrNull()?.getThumbnailUrlForSize("/877/")

    val coverPageUrl: String?
        get() {
            val page = pages.firstOrNull()
            // With no pages, coverUrl is null as well, so the result is null then.
            return if (page != null) page.getThumbnailUrlForSize("/344/") else coverUrl?.withImageSize("/344/")
        }

    /**
     * Readies a project parsed from the server: pages that came without a project id get this
     * project's.
     */
    fun prepare() {
        // Applies the rule of onPageBound to every page at once.
        pages.forEach { if (it.projectId.isEmpty()) it.projectId = encodedId }
    }

    /**
     * Reads the details stored on the device for a raw PDF again: name, path, password, folder,
     * format, bleed and slug.
     */
    fun reload() {
        // Designs come from the server and have nothing on the device to re-read.
        if (!rawPdf)
            return

        // fromUrl looks the stored entries up by this url, so it must be the url the PDF was saved
        // under.
        val stored = fromUrl(url)
        title = stored.title
        path = stored.path
        originalPath = stored.originalPath
        password = stored.password
        folderId = stored.folderId
        projectFormat = stored.projectFormat
        bleed = stored.bleed
        slug = stored.slug
    }

    /**
     * A raw PDF is known by its url, which changes once the file is uploaded.
     */
    fun updateUrl(url: String) {
        // While viewerUrl is empty, url returns encodedId for a raw PDF. Changing it therefore
        // changes url, what reload looks up, and what equals and hashCode compare.
        encodedId = url
    }

    /**
     * Asks the server to render the image at imageWidth. The response is ignored; readiness is
     * found out by pinging the image URL.
     */
    fun generateJpegOnTheFly(imageWidth: Int, context: Context?) {
        FirestarterK<Any>(context, "design/generatejpegonthefly/$encodedId/$imageWidth") { }
    }

    /**
     * With a page, pings that page's versioned thumbnail; with no page and imageWidth 1, pings the
     * cover; any other width without a page does nothing. Each outcome is posted as a
     * cmdOnTheFlyJpegIsNowThere event with the page's designId.
     */
    fun pingAndNotifyForProjectPage(context: Context, imageWidth: Int, page: ProjectPage?) {
        if (page != null) {
            val url = page.thumbnailUrlWithVersion

            // A URL already marked in pendingPings has a ping running, so no second one is
            // started.
            if (pendingPings[url] != true) {
                logDebug("ABOUT TO PING FOR MISSING IMAGE $url")

                // hasRecentChange is true when lastMod is unknown or over 2 minutes old. Such
                // pages, and pages of projects created but never opened, get a generation request;
                // a page changed within the last 2 minutes does not.
                if (hasRecentChange(page.lastMod, 2f) || isRecentlyCreated)
                    generateJpegOnTheFly(imageWidth, context)

                // Released as soon as the ping starts so that the context isn't held during the retries
                var contextRef: Context? = context

                doAsync {
                    // The mark is set before checkCycle runs, because checkCycle stops as soon as
                    // the mark is missing.
                    pendingPings[url] = true
                    val pingContext = contextRef!!
                    contextRef = null

                    // checkCycle blocks this background thread for up to nine ping cycles with
                    // sleeps in between.
                    if (checkCycle(pingContext, page, url, imageWidth, 1)) {
                        uiThread {
                            logDebug("IMAGE IS NOW READY AFTER PING $url")
                            Event("cmdOnTheFlyJpegIsNowThere", page.projectId, flag = true, delay = page.designId).post(0L)
                        }
                    } else if (pendingPings.remove(url) == true) {
                        uiThread {
                            Event("cmdOnTheFlyJpegIsNowThere", page.projectId, flag = false, delay = page.designId).post(0L)
                        }
                    }
                }
            }
        } else if (imageWidth == 1) {
            pingAndNotifyForProjectCover(context)
        }
    }

    /**
     * Prefers coverUrl and falls back to the first page's versioned thumbnail, which also gets an
     * immediate generation request; the string "null" counts as a missing cover URL.
     */
    private fun pingAndNotifyForProjectCover(context: Context) {
        var imageUrlString: String? = coverUrl

        if (imageUrlString != null && imageUrlString != "null") {
            if (pendingPings[imageUrlString] == true)
                return
        } else {
            imageUrlString = pages.firstOrNull()?.thumbnailUrlWithVersion

            if (imageUrlString != null) {
                if (pendingPings[imageUrlString] == true)
                    return

                generateJpegOnTheFly(1, context)
            }
        }

        logDebug("ABOUT TO PING FOR MISSING IMAGE $imageUrlString")

        // A project not marked as recently created only gets a request when createdAt is unknown
        // or over 3 minutes old. Example: created 120 s ago gives 2.0 min, which is not above 3,
        // so no request is made. A recently created project always gets one.
        if (!isRecentlyCreated) {
            val isOldEnough = if (createdAt > 0L) {
                val diff = (System.currentTimeMillis() / 1000 - createdAt).toFloat()

                logDebug("diff: $diff")

                val diffInMin = diff / 60

                logDebug("diff in mis: $diffInMin")

                diffInMin > 3f
            } else true

            if (isOldEnough)
                generateJpegOnTheFly(1, context)
        } else
            generateJpegOnTheFly(1, context)

        doAsync {
            val url = imageUrlString

            if (url != null)
                pendingPings[url] = true

            // With neither a cover nor a first page there is nothing to ping, so the problem is
            // logged and no event is posted.
            if (url == null)
                logWarning(Exception("Can't get the url to ping for project: $encodedId"))
            else if (pingWithRetries(url, 1, 5f, System.currentTimeMillis()) == true) {
                uiThread {
                    logDebug("IMAGE IS NOW READY $url")
                    // Cover events carry encodedId and the first page's designId, or null when
                    // there are no pages.
                    Event("cmdOnTheFlyJpegIsNowThere", encodedId, flag = true, delay = pages.firstOrNull()?.designId).post(0L)
                }
            } else if (pendingPings.remove(url) == true) {
                uiThread {
                    Event("cmdOnTheFlyJpegIsNowThere", encodedId, flag = false, delay = pages.firstOrNull()?.designId).post(0L)
                }
            }
        }
    }

    /**
     * projectFormat wins. Otherwise pages are scanned from last to first, and the first display
     * name that is a key in Cache.formatsFlattened gives the format; null if none matches.
     */
    val layoutFormat: LayoutFormat?
        get() = projectFormat ?: pages.asReversed().firstNotNullOfOrNull { page ->
            val name = page.findDisplayName(this, true)
            Cache.formatsFlattened.firstOrNull { it.key == name }
        }

    val formatName: String?
        get() {
            // Example: format null, pages [A, B] with names "a4" and "custom", only "a4" cached. B
            // is checked first and skipped, then A gives "a4". If no name matches, the first
            // page's name is returned, which may be null.
            var name = format

            if (name == null) {
                for (page in pages.asReversed()) {
                    name = page.findDisplayName(this, true)

                    if (name != null && Cache.formatsFlattened.any { it.key == name })
                        break
                }
            }

            return name
        }

    val hasPageContent: Boolean
        get() = pages.any {
            // A page counts if it has inline content, a positive contentId, a content URL or any
            // overrides.
            it.content != null || (it.contentId ?: 0L) > 0L || it.contentUrl != null || !it.overrides.isNullOrEmpty()
        }

    /**
     * Needs a known format plus both bleed and slug; fromUrl restores these for raw PDFs from
     * preferences.
     */
    val isPrintReady: Boolean
        get() = layoutFormat != null && bleed != null && slug != null

    /**
     * `<bucket url>/877/<encoded_id>/<md5 of pageId>.jpg`
     */
    fun getFileName(pageId: Long): String {
        // Trailing empty segments are dropped, so a bucket x.y.z or x.y.z. looks up the format
        // under "z". getValue throws for an unknown suffix, and an empty masterBucket leaves no
        // segment for last().
        val bucketFormat = bucketUrlFormats.getValue(masterBucket.split('.').dropLastWhile { it.isEmpty() }.last())
        // The page id is hashed with md5, so the file name depends only on encodedId and the id.
        return "${bucketFormat.format(masterBucket)}/877/$encodedId/${md5(pageId.toString())}.jpg"
    }

    /**
     * A project with no known creator counts as the current user's.
     */
    val isOwner: Boolean
        get() = createdById.let { it == null || it == userIdInCompany }

    /**
     * Null flags, as from a response without them, count as false.
     */
    fun hasChanges(): Boolean {
        return isBroken == true ||
                isBeingProcessed == true ||
                hasMissingFormat == true ||
                hasMissingFonts == true
    }

    /**
     * `<region host url>/877/<encoded_id>/<md5 of designId>.jpg`, like [getFileName] on the project's region host.
     */
    fun pageThumbnailUrl(designId: Long): String =
        "${bucketUrlFormats.getValue(regionHost.substringAfterLast('.')).format(regionHost)}/877/$encodedId/${md5(designId.toString())}.jpg"

    /**
     * Offers the project's link to other apps; a private project gets a private link generated
     * for it first, as [copyLinkToClipboard] does.
     */
    fun share(activity: ToolbarActivity, isPrivate: Boolean) {
        fun shareUrl(shareUrl: String) =
            activity.startActivity(
                Intent.createChooser(
                    Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, shareUrl),
                    getString(R.string.share)
                )
            )

        // Only a private share in the non-designer app with no viewerUrl yet needs a
        // server-generated link. Once viewerUrl is set, url returns it and later shares skip the
        // request.
        if (!isDesignerApp && isPrivate && url == link) {
            // The callback may run after the activity is gone, so only a weak reference is kept,
            // and nothing is shown unless dismissDialog reports that the dialog was still up.
            val activityRef = WeakReference(activity)
            activity.showOrUpdateProgress(R.string.processing)

            FirestarterK<String>(activity, "generatelink", FormBody.Builder().add("id", encodedId).build()) { response ->
                response.result?.let { viewerUrl = it }

                if (activityRef.get()?.dismissDialog() == true) {
                    if (response.result != null)
                        // url now returns the new viewerUrl.
                        shareUrl(url)
                    else
                        showConnectionError(activityRef.get())
                }
            }
        } else
            shareUrl(if (isPrivate) url else link)
    }

    fun copyLinkToClipboard(activity: ToolbarActivity, generatePrivateLink: Boolean) {
        if (!isDesignerApp && generatePrivateLink) {
            // An existing viewerUrl is copied without a request; so is a raw PDF's url, since its
            // link is empty.
            if (url != link)
                copyToClipboard(activity, url, R.string.project_link_copied_to_clipboard, R.string.error, title)
            else {
                val activityRef = WeakReference(activity)
                activity.showOrUpdateProgress(R.string.processing)

                FirestarterK<String>(activity, "generatelink", FormBody.Builder().add("id", encodedId).build()) { response ->
                    if (response.status != 200 && !response.isSuccessful) {
                        logError(Exception("Failed to generate private link for pid: $encodedId, status: ${response.status}, result: ${response.result}"))
                    } else {
                        val generatedUrl = response.result

                        if (generatedUrl != null) {
                            viewerUrl = generatedUrl
                            // Passes the project with its new viewerUrl to updateProject; the
                            // receiver is null if the activity is gone.
                            activityRef.get().updateProject(this@Project)
                        }
                    }

                    // dismissDialog returning true means the activity is still alive and showing
                    // progress. Otherwise nothing more is shown.
                    if (activityRef.get()?.dismissDialog() == true) {
                        if (response.result != null)
                            activityRef.get()?.let {
                                copyToClipboard(it, url, R.string.project_link_copied_to_clipboard, R.string.error, title)
                            }
                        else
                            showConnectionError(activityRef.get())
                    }
                }
            }
        } else
            copyToClipboard(activity, link, R.string.project_link_copied_to_clipboard, R.string.error, title)
    }

    fun deleteProject(activity: ToolbarActivity) {
        // A raw PDF is removed from the device at once, without asking. Designs get one of four
        // confirmation dialogs.
        val dialog = if (rawPdf) {
            removePdfUrl(url)
            activity.deleteAndNotify(this)
            // Cleared before the service's notification is cancelled below.
            DownloadProjectService.keepRunning = false

            // The download and the export notification both use this id, derived from url.
            val downloadNotificationId = NotificationService.getId(url)
            val downloadServiceName = DownloadProjectService::class.java.name

            // If the service is neither running nor registered to remove this notification, the
            // notification is cancelled here; otherwise the service is sent a cancel request so
            // that it removes the notification itself.
            if (downloadServiceName !in NotificationService.runningServices &&
                NotificationService.servicesToKillByNotificationId[downloadNotificationId] != downloadServiceName
            )
                notificationManager(activity).cancel(downloadNotificationId)
            else
                activity.startServiceSafely(
                    createIntent(
                        activity, DownloadProjectService::class.java,
                        "NotificationService:Internal:CANCEL_NOTIFICATION" to downloadNotificationId
                    )
                )

            val exportNotificationId = NotificationService.getId(url)
            val exportServiceName = PdfExportService::class.java.name

            if (exportServiceName !in NotificationService.runningServices &&
                NotificationService.servicesToKillByNotificationId[exportNotificationId] != exportServiceName
            )
                notificationManager(activity).cancel(exportNotificationId)
            else
                activity.startServiceSafely(
                    createIntent(
                        activity, PdfExportService::class.java,
                        "NotificationService:Internal:CANCEL_NOTIFICATION" to exportNotificationId
                    )
                )

            // Raw PDFs need no dialog.
            null
        } else if (!isDesignerApp && isOwner) {
            // An owner who shares the project with other admins cannot delete it outright, only
            // remove themself or make it private.
            if (otherAdmins) {
                activity.alertCompat(R.string.therefore_you_cannot_delete_it_permanently_remove_yourself_q, R.string.you_are_not_the_sole_creator) {
                    positiveButton(com.stripe.android.R.string.remove) {
                        removeYourselfAsCoCreatorAndFromTableView(activity)
                    }

                    // isDeletable is false for public or team-shared projects, so the make-private
                    // option only appears for them.
                    if (!isDeletable)
                        neutralPressed(R.string.make_private) {
                            makeProjectPrivateOnServer(activity)
                        }

                    negativeButton(android.R.string.cancel) { }
                }
            } else if (warnOfNonApprovedAdmins) {
                activity.alertCompat(R.string.one_or_more_co_desygners_has_not_confirmed_status, R.string.please_note) {
                    positiveButton(R.string.action_delete) {
                        deleteProjectOnServerAndFromFeed(activity, activity)
                    }

                    if (!isDeletable)
                        neutralPressed(R.string.make_private) {
                            makeProjectPrivateOnServer(activity)
                        }

                    negativeButton(android.R.string.cancel) { }
                }
            } else {
                activity.alertCompat(R.string.project_deletion_is_permanent_are_you_sure_q, R.string.delete_project_q) {
                    positiveButton(R.string.action_delete) {
                        deleteProjectOnServerAndFromFeed(activity, activity)
                    }

                    // rawPdf is always false here, because raw PDFs take the first branch.
                    if (!isDeletable && !rawPdf)
                        neutralPressed(R.string.make_private) {
                            makeProjectPrivateOnServer(activity)
                        }

                    negativeButton(android.R.string.cancel) { }
                }
            }
        } else {
            // Non-owners and the designer app get an archive dialog. It still calls
            // deleteProjectOnServerAndFromFeed, which for a non-owner removes only their own
            // permission.
            activity.alertCompat(R.string.would_you_like_to_archive_the_selected_project_q, R.string.archive_project_q) {
                positiveButton(R.string.archive) {
                    deleteProjectOnServerAndFromFeed(activity, activity)
                }

                negativeButton(android.R.string.cancel) { }
            }
        }

        // Attaches test keys to the delete and make-private buttons of the dialog being shown.
        dialog.showCompat()?.setupTestKeys(projects.button.delete.key, neutralKey = projects.button.makePrivate.key)
    }

    private fun makeProjectPrivateOnServer(activity: ToolbarActivity) {
        activity.showOrUpdateProgress(R.string.processing)
        // Clearing both flags makes isDeletable true.
        val joProject = JSONObject().put("is_public", false).put("is_team_shared", false)

        FirestarterK<Any>(
            activity,
            "brand/companies/%1\$s/designs/%2\$s".format(companyId, encodedId),
            joProject.toRequestBody(),
            brandApiUrl(),
            method = MethodType.PATCH
        ) { result ->
            activity.dismissDialog()

            // Local flags change only after the server answers 200, so a failure leaves the
            // project unchanged.
            if (result.status == 200) {
                toast(activity, R.string.finished)
                isPublic = false
                isTeamShared = false
                activity.updateProject(this@Project)
            } else {
                toastError(R.string.could_not_change_privacy, activity)
            }
        }
    }

    private fun removeYourselfAsCoCreatorAndFromTableView(activity: ToolbarActivity) {
        activity.showOrUpdateProgress(R.string.processing)

        // Two requests: the first returns a delete_token, whose value then serves as a form field
        // name set to "1" in the second.
        FirestarterK<JSONObject>(
            activity,
            "inkive/delete/$encodedId",
            FormBody.Builder().add("action", "start").build()
        ) { joToken ->
            val token = joToken.result

            // Without a token, the progress is dismissed and no message is shown.
            if (token != null && token.has("delete_token")) {
                val body = FormBody.Builder()
                    .add("inkive_id", encodedId)
                    .add("id", "$legacyUserId:2")
                    .add(token.getString("delete_token"), "1")
                    .build()

                FirestarterK<JSONObject>(activity, "friends/unsetinkedself", body) { result ->
                    activity.dismissDialog()

                    if (result.result?.optBoolean("success") == true) {
                        toast(activity, R.string.finished)
                        activity.deleteAndNotify(this@Project)
                    } else {
                        activity.showGenericError()
                    }
                }
            } else {
                activity.dismissDialog()
            }
        }
    }

    /**
     * Deletes the design on the server if the current user created it, otherwise removes the current user's
     * collaboration permission. The user is loaded first if not known yet.
     */
    fun deleteProjectOnServerAndFromFeed(activity: ToolbarActivity?, context: Context?) {
        activity?.showOrUpdateProgress(R.string.processing)
        // Read once here; 0 means the user is not loaded yet.
        val currentUserId = userIdInCompany

        // Owners delete the whole design, addressed by encodedId. Non-owners remove their own
        // permission, addressed by the numeric id.
        if (isOwner) {
            FirestarterK<Any>(
                context,
                "brand/companies/%1\$s/designs/%2\$s".format(companyId, encodedId),
                env = brandApiUrl(),
                method = MethodType.DELETE
            ) { result ->
                activity?.dismissDialog()

                // Only a 204 status counts as success.
                if (result.status == 204) {
                    toast(activity, R.string.finished)
                    if (context != null) context.deleteAndNotify(this@Project)
                } else {
                    activity?.showGenericError()
                }
            }
        } else if (currentUserId != 0L) {
            FirestarterK<JSONArray>(
                context,
                "brand/companies/%1\$s/designs/%2\$d/permissions".format(companyId, id),
                env = brandApiUrl()
            ) { permissionsResult ->
                val collaborationPermissionId: Long = permissionsResult.result?.let { permissions ->
                    permissions.filterObjects { it.optLong("user") == currentUserId }.firstOrNull()?.optLong("id")
                } ?: 0L

                // 0 means the permission list failed to load or has no entry for this user; both
                // cases show the generic error.
                if (collaborationPermissionId != 0L) {
                    FirestarterK<Any>(
                        context,
                        "brand/companies/%1\$s/designs/%2\$d/permissions/%3\$d".format(companyId, id, collaborationPermissionId),
                        JSONObject().put("id", collaborationPermissionId).toRequestBody(),
                        brandApiUrl(),
                        method = MethodType.DELETE
                    ) { result ->
                        activity?.dismissDialog()

                        if (result.status == 204) {
                            toast(activity, R.string.finished)
                            if (context != null) context.deleteAndNotify(this@Project)
                        } else {
                            activity?.showGenericError()
                        }
                    }
                } else {
                    activity?.dismissDialog()
                    activity?.showGenericError()
                }
            }
        } else {
            // After the refresh, the method runs again only if the user id is now known. The
            // second run then takes one of the branches above, so at most one refresh happens per
            // call.
            context.refreshUserDetails { _ ->
                if (userIdInCompany != 0L)
                    deleteProjectOnServerAndFromFeed(activity, context)
                else {
                    activity?.dismissDialog()
                    activity?.showGenericError()
                }
            }
        }
    }

    /**
     * True if [createdAt] is unknown or more than [minutes] ago.
     */
    private fun hasRecentChange(createdAt: Long, minutes: Float): Boolean {
        // Example: createdAt 120 s ago and minutes 3 gives diffInMin 2.0, which is not above 3, so
        // the result is false. With createdAt 0 the result is true.
        if (createdAt > 0L) {
            val diff = (System.currentTimeMillis() / 1000 - createdAt).toFloat()

            logDebug("diff: $diff")

            val diffInMin = diff / 60

            logDebug("diff in mins: $diffInMin")

            if (!(diffInMin > minutes))
                return false
        }

        return true
    }

    /**
     * For a page, the /344/, /877/ and /1754/ variants of its thumbnail URL are unmarked; for the
     * cover, coverUrl and its /344/ variant. cancelled holds only the last remove's result and
     * just decides whether to log.
     */
    fun cancelPing(imageWidth: Int, page: ProjectPage?) {
        val cancelled: Boolean? = when {
            page != null -> {
                pendingPings.remove(page.thumbnailUrlWithVersion.withImageSize("/344/"))
                pendingPings.remove(page.thumbnailUrlWithVersion.withImageSize("/877/"))
                pendingPings.remove(page.thumbnailUrlWithVersion.withImageSize("/1754/"))
            }
            imageWidth == 1 -> coverUrl?.let {
                pendingPings.remove(it)
                pendingPings.remove(it.withImageSize("/344/"))
            }
            else -> false
        }

        if (cancelled == true)
            logDebug("PING CANCELLED FOR ${page?.thumbnailUrlWithVersion ?: coverUrl}")
    }

    /**
     * Pings [imageUrl] every 5 seconds until it is available, the ping was cancelled or 10 cycles have passed.
     */
    fun checkCycle(context: Context, page: ProjectPage, imageUrl: String, imageWidth: Int, cycle: Int): Boolean {
        // A removed mark is how cancelPing stops a running cycle; it is checked before every ping.
        if (pendingPings[imageUrl] != true)
            return false

        logDebug("Check cycle: $cycle, image: $imageUrl")

        // Started at cycle 1, cycles 1 to 9 each ping once, with 5 s of sleep after each failure.
        // That makes at most nine pings and about 45 s before false is returned.
        return cycle < 10 && run {
            // On the third cycle, a page whose lastMod is unknown or over 3 minutes old gets
            // another generation request.
            if (cycle == 3 && hasRecentChange(page.lastMod, 3f))
                generateJpegOnTheFly(imageWidth, context)

            ping(imageUrl) || run {
                // Blocks the calling thread, so this must not run on the main thread.
                SystemClock.sleep(5000L)
                checkCycle(context, page, imageUrl, imageWidth, cycle + 1)
            }
        }
    }

    /**
     * Two projects match if they are the same object, share encodedId, or are both raw PDFs with
     * the same path.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        val otherProject = other as? Project

        if (encodedId == otherProject?.encodedId)
            return true

        return rawPdf && otherProject != null && otherProject.rawPdf && path == otherProject.path
    }

    override fun hashCode(): Int = encodedId.hashCode()

    /**
     * Holds what all projects share: the ping registry, the rebuilding of raw PDFs from
     * preferences, and the last-edited record with its shortcut.
     */
    companion object {

        /**
         * Image URLs that are currently being pinged, mapped to true while the ping is running.
         */
        private val pendingPings = ConcurrentHashMap<String, Boolean>()

        fun fromPdfPath(
            path: String,
            context: Context? = null,
            prefs: SharedPreferences = userPrefs,
            originalPath: String = ""
        ): Project {
            // A path that was uploaded has its url stored under prefsKeyUrlForPath_; otherwise the
            // path itself serves as the url.
            val project = fromUrl(prefs.getString("prefsKeyUrlForPath_$path", path)!!, originalPath = originalPath)
            val pdfUrls = prefs.getJson("prefsKeyPdfUrls", object : TypeToken<MutableList<String>>() {})

            // A new PDF goes to the front of the stored list and is announced once; a PDF already
            // listed is returned without either step.
            if (!pdfUrls.contains(project.url)) {
                pdfUrls.add(0, project.url)
                prefs.putJson("prefsKeyPdfUrls", pdfUrls, object : TypeToken<List<String>>() {})
                context.updateProject(project)
            }

            return project
        }

        @JvmOverloads
        fun fromUrl(
            url: String,
            name: String = userPrefs.getStringValue("prefsKeyNameForUrl_$url"),
            path: String = if (isHttpUrl(url)) userPrefs.getStringValue("prefsKeyPdfFilePathForUrl_$url") else url,
            originalPath: String? = ""
        ): Project {
            val project = Project()
            val prefs = userPrefs
            // Only when originalPath keeps its default empty value is the stored original path
            // looked up by path; a null argument stays null.
            val knownOriginalPath =
                if (originalPath != "") originalPath else prefs.getString("prefsKeyOriginalPathForPath_$path", null)

            // A known original path leads to the stored PDF that was made from it
            val knownPath = if (!originalPath.isNullOrEmpty()) {
                // Finds the first stored PDF whose recorded original path matches, resolving
                // remote urls to their local file paths first.
                val pdfUrl = prefs.getJson("prefsKeyPdfUrls", object : TypeToken<List<String>>() {}).firstOrNull { pdfUrl ->
                    val pdfPath = if (isHttpUrl(pdfUrl)) prefs.getStringValue("prefsKeyPdfFilePathForUrl_$pdfUrl") else pdfUrl
                    prefs.getStringValue("prefsKeyOriginalPathForPath_$pdfPath") == originalPath
                }

                when {
                    pdfUrl == null -> path
                    isHttpUrl(pdfUrl) -> prefs.getStringValue("prefsKeyPdfFilePathForUrl_$pdfUrl")
                    else -> pdfUrl
                }
            } else path

            // A local PDF with no url is known by its path.
            project.encodedId = if (url.isEmpty()) knownPath else url
            // Without a stored name, the file name of the path becomes the title.
            project.title = if (name.isEmpty()) File(knownPath).name else name
            project.path = knownPath
            project.originalPath = knownOriginalPath
            project.password = decodePassword(prefs.getStringValue("prefsKeyPdfPasswordForPath_$knownPath"))
            project.folderId = prefs.getLongValue("prefsKeyPdfFolderIdForPath_$knownPath")
            // "{}" counts as nothing stored, and a value that fails to parse is logged and left
            // null. The same holds for bleed and slug, so one bad entry doesn't stop the project
            // from being built.
            project.projectFormat = try {
                prefs.getString("prefsKeyPdfFormatForPath_$knownPath", null)?.takeIf { it != "{}" }?.let {
                    parseJson(it, object : TypeToken<LayoutFormat>() {}, "")
                }
            } catch (e: Throwable) {
                logError(e)
                null
            }
            project.bleed = try {
                prefs.getString("prefsKeyPdfBleedForPath_$knownPath", null)?.takeIf { it != "{}" }?.let {
                    parseJson(it, object : TypeToken<RectF>() {}, "")
                }
            } catch (e: Throwable) {
                logError(e)
                null
            }
            project.slug = try {
                prefs.getString("prefsKeyPdfSlugForPath_$knownPath", null)?.takeIf { it != "{}" }?.let {
                    parseJson(it, object : TypeToken<RectF>() {}, "")
                }
            } catch (e: Throwable) {
                logError(e)
                null
            }
            // Every project built here is marked as a raw PDF.
            project.isPdf = true
            project.rawPdf = true

            return project
        }

        /**
         * Forgets the last edited project and drops the editor shortcut that opens it.
         */
        fun clearLastEditedProject(context: Context) {
            // Removes the general key and both per-kind keys that setLast writes, plus the stored
            // name.
            userPrefs.editor()
                .remove("prefsKeyLastEditedProject")
                .remove("prefsKeyLastEditedDesignProject")
                .remove("prefsKeyLastEditedPdfProject")
                .remove("prefsKeyLastEditedProjectName")
                .apply()
            // A null encodedId makes updateLongPressShortcut remove the shortcut.
            updateLongPressShortcut(context, null, null)
        }

        /**
         * Scales this close to each other count as equal.
         */
        fun almostEquals(a: Float, b: Float) = Math.abs(a - b) < 0.001f

        // Records key as the last edited project and points the shortcut at it; a null key changes
        // nothing.
        fun setLast(context: Context?, project: Project?, key: String?) {
            if (key == null)
                return

            try {
                val editor = userPrefs.editor()

                if (context != null)
                    updateLongPressShortcut(context, project, key)

                // The name is only kept for designs; for a raw PDF the stored name is left as it
                // was.
                if (project?.rawPdf != true) {
                    if (project != null && context != null)
                        editor.putString("prefsKeyLastEditedProjectName", project.title)
                    else
                        editor.remove("prefsKeyLastEditedProjectName")
                }

                // The key is stored under its per-kind key and under the general one. commit
                // writes synchronously, unlike the apply used when clearing.
                editor.putString(
                    if (project?.rawPdf == true) "prefsKeyLastEditedPdfProject" else "prefsKeyLastEditedDesignProject",
                    key
                )
                editor.putString("prefsKeyLastEditedProject", key).commit()
            } catch (e: Throwable) {
                logError(e)
            }
        }

        /**
         * Adds or updates the editor shortcut for the given project, or removes it if there is no [encodedId].
         */
        fun updateLongPressShortcut(
            context: Context,
            project: Project? = null,
            encodedId: String? = project?.encodedId,
            title: String = project?.title ?: ""
        ) {
            if (encodedId != null) {
                // Example: the title "Poster" (6 chars) is used as the short label, while a
                // 14-char title falls back to the edit string there but still serves as the long
                // label.
                val builder = ShortcutInfoCompat.Builder(context, "editor")
                    .setIcon(IconCompat.createWithResource(context, R.drawable.ic_edit_accent_24dp))
                    .setShortLabel(
                        if (title.isNotEmpty() && title.length <= 10) title
                        else getString(com.stripe.android.R.string.edit)
                    )
                    .setLongLabel(if (title.isEmpty()) getString(com.stripe.android.R.string.edit) else title)

                // A raw PDF opens its file through PdfRedirectActivity. A known project opens the
                // editor with its JSON attached, and a bare id opens the editor with the id only.
                val intent: Intent = when {
                    project?.rawPdf == true ->
                        createIntent(context, PdfRedirectActivity::class.java).setData(File(project.path).toUri())
                    project != null -> createIntent(
                        context, RedirectActivity::class.java,
                        "index" to RedirectTarget.OPEN_EDITOR.ordinal,
                        "item" to encodedId,
                        "argProject" to toJson(project)
                    )
                    else -> createIntent(
                        context, RedirectActivity::class.java,
                        "index" to RedirectTarget.OPEN_EDITOR.ordinal,
                        "item" to encodedId
                    )
                }

                val shortcut = builder.setIntent(intent.setAction(Intent.ACTION_VIEW)).build()

                // Only one dynamic shortcut, id "editor", is kept; it is updated if present and
                // added otherwise.
                if (ShortcutManagerCompat.getDynamicShortcuts(context).any { it.id == shortcut.id })
                    ShortcutManagerCompat.updateShortcuts(context, listOf(shortcut))
                else
                    ShortcutManagerCompat.addDynamicShortcuts(context, listOf(shortcut))
            } else {
                ShortcutManagerCompat.removeDynamicShortcuts(context, listOf("editor"))
            }
        }
    }
}
