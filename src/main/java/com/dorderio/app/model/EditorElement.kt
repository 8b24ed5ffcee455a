/*
 * Models one element of a design page (text, sticker, image, background, shape, video, group and
 * related kinds) and builds it from a JSON dictionary. The JSON constructor resolves the type,
 * merges the element's own permissions with the global ones, and hands the dictionary to a
 * type-specific parse routine that fills fields and creates child elements. It then reads the
 * element's animation from the page and computes its action list. Permission checks through
 * permitted() and remote configuration checks through isSupported() together decide both
 * isEditable and which ElementActionItem entries updateApplicableActions offers. Thumbnail state
 * is kept in preferences and the thumbnail image in the cache directory, both keyed by id.
 */
package com.dorderio.app.model

import android.content.Context
import android.graphics.PointF
import android.graphics.RectF
import com.dorderio.app.Dorderio
import com.dorderio.app.utilities.CrashReporter
import com.dorderio.app.utilities.addAllMapped
import com.dorderio.app.utilities.errorText
import com.dorderio.app.utilities.fontVariantName
import com.dorderio.app.utilities.hasPermission
import com.dorderio.app.utilities.isAnimationEnabled
import com.dorderio.app.utilities.isBackgroundPermissionsEnabled
import com.dorderio.app.utilities.isBackgroundRemoverEnabled
import com.dorderio.app.utilities.replaceUrlSegment
import com.dorderio.app.utilities.youtubeVideoId
import com.dorderio.certificates.R
import com.dorderio.core.util.enumName
import com.dorderio.core.util.fromJsonSafely
import com.dorderio.core.util.optStringNull
import com.dorderio.core.util.optStringOrNull
import com.google.gson.reflect.TypeToken
import app.util.ThemeUtils.getBoolean
import app.util.ThemeUtils.cacheDir
import com.dorderio.app.utilities.preferences
import com.dorderio.core.util.putJson
import com.dorderio.app.utilities.scaledSize
import app.model.DesignPage
import app.model.ElementActionItem
import app.model.FontFamily
import app.model.FontVariant
import app.model.ThumbState
import java.io.File
import logging.e
import com.dorderio.core.util.logError
import com.dorderio.core.util.logVerbose
import logging.w
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.search.isHttpUrl

/**
 * Inherits from StockMedia, so url, thumbUrl, description, provider and the licence fields are
 * stored on the base class; licenseId and thumbSize are overridden from this element's own data.
 */
class EditorElement(var id: String, var type: ElementType) : StockMedia() {
    /**
     * A selectable video source read from the permissions "source.list" array by videoOptions();
     * equality and hashing cover key, thumbUrl and size.
     */
    class Source(val key: String, val thumbUrl: String) {
        /**
         * Size is mutable and part of equals and hashCode, so changing it on an instance held in a
         * hash-based collection changes that instance's hash.
         */
        var size: Size? = null

        /**
         * Combines the three fields with the usual multiplier of 31; a null size contributes 0,
         * which keeps hashing consistent with equals for sources without a size.
         */
        override fun hashCode(): Int {
            var result = key.hashCode()
            result = 31 * result + thumbUrl.hashCode()
            result = 31 * result + (size?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Source(key=$key, thumbUrl=$thumbUrl, size=$size)"
        }

        /**
         * Two sources are equal only when key, thumbUrl and size are all equal; size uses the Size
         * class's own equality.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Source) return false

            if (key != other.key) return false
            if (thumbUrl != other.thumbUrl) return false
            if (size != other.size) return false

            return true
        }
    }

    /**
     * Maps the type string through typeFor, so a name such as "circle" becomes ElementType.shape
     * and an unmatched name becomes ElementType.unknown.
     */
    constructor(id: String, type: String) : this(id, typeFor(type))

    /**
     * Throws JSONException when "id" or "type" is absent, and the parse routines can also throw
     * for required keys such as a text's "content", "font", "anchor" and "color" or a sticker's
     * "texts". The track flag is only passed on to text parsing, where it goes into FontVariant.
     */
    @Throws(JSONException::class)
    constructor(joElement: JSONObject, globalPermissions: JSONObject?, page: DesignPage?, context: Context?, track: Boolean = true) : this(
        joElement.getString("id"),
        joElement.getString("type")
    ) {
        // Only the first object of the "permissions" array is used; a missing array or first entry
        // gives an empty object, so permissions is non-null from here on, which the later non-null
        // assertions rely on.
        val permissionsJa = joElement.optJSONArray("permissions")

        this.permissions = permissionsJa?.optJSONObject(0) ?: JSONObject()

        // A background with no permissions of its own takes the global entry for backgrounds. When
        // that entry is missing, the fallback string builds
        // {"basic":{"image":false,"color":false},"opacity":false}. A parse failure is logged and
        // the empty object stays.
        if (this.type == ElementType.background && isBackgroundPermissionsEnabled() && (this.permissions?.length() ?: 0) == 0 && globalPermissions != null)
            try {
                this.permissions = JSONObject(globalPermissions.optString(ElementType.background.enumName, JSONObject().put("basic", JSONObject().put("image", false).put("color", false)).put("opacity", false).toString()))
            } catch (e: Throwable) {
                logError(e, 6)
            }

        // Every top-level global key that "basic" lacks is copied into it, so values set on the
        // element win. Example: global {"text_colour":false} and element basic
        // {"text_colour":true} keep true, while a global "logo_replace" absent from basic is added
        // as is.
        if (globalPermissions?.names() != null) {
            if (!this.permissions!!.has("basic"))
                this.permissions!!.put("basic", JSONObject())

            val basic = this.permissions!!.getJSONObject("basic")

            for (i in 0 until globalPermissions.names()!!.length()) {
                val name = globalPermissions.names()!!.getString(i)

                if (!basic.has(name))
                    basic.put(name, globalPermissions.get(name))
            }
        }

        // Chooses the parse routine by type; any other type, such as unknown, keeps only its id,
        // type and merged permissions.
        when (this.type) {
            ElementType.text,
            ElementType.textInsideSticker,
            ElementType.textSticker ->
                parseTextElementFromDictIntoElement(joElement, this, track)
            ElementType.sticker -> parseStickerElementFromDictIntoElement(joElement, this, context, track)
            ElementType.image -> parseImageElementFromDictIntoElement(joElement, this, globalPermissions)
            ElementType.logo,
            ElementType.icon -> parseLogoElementFromDictIntoElement(joElement, this)
            ElementType.background -> parseBackgroundElementFromDictIntoElement(joElement, this)
            ElementType.shape -> parseShapeElementFromDictIntoElement(joElement, this)
            ElementType.video -> parseVideoElementFromDictIntoElement(joElement, this)
            ElementType.group -> parseGroupElementFromDictIntoElement(joElement, this)
            ElementType.imageSticker,
            ElementType.elementSticker,
            ElementType.svgSticker -> parseDrawableStickerIntoElement(joElement, this)
            else -> Unit
        }

        // A null page or a page without an entry for this id leaves animation null.
        animation = page?.elementAnimations?.get(id)

        // Runs last because the action list depends on fields the parse routines just set, such as
        // url, link, locked, vectorShapes and stickerTexts.
        updateApplicableActions(context)
    }

    /**
     * The time fields are only set when the dictionary has the matching key; otherwise they stay
     * null and fadeTime stays 0.
     */
    var startTime: Long? = null
    var positionTime: Long? = null
    var endTime: Long? = null
    var fadeTime: Long = 0
    /**
     * Both position and size must be present for originalBounds to exist.
     */
    var position: PointF? = null
    var size: Size? = null
    /**
     * Only overwritten when the dictionary has "scale".
     */
    var scale = 1f
    var opacity = 1f
    var rotation = 0f
    var fillColor: String? = null
    var strokeColor: String? = null
    var strokeWidth: Float? = null
    /**
     * Shapes read from a "stroke" object default this to 0 when opacity is missing, while inner
     * stroke shapes default it to 1.
     */
    var strokeOpacity: Float = 0f
    var textSettings: TextSettings? = null
    var link: String? = null
    var locked = false
    var cleanIcon = false
    var backgroundRemoved = false
    var cut = false
    /**
     * When set, licenseId returns it instead of id, and copyLicenseDataFrom updates it rather than
     * id.
     */
    var mediaId: String? = null
    var speed = 1f
    var reverse = false
    var volume = 1f
    var mute = false

    /**
     * Filled from "content" for text types and for texts inside stickers.
     */
    var text: String? = null
    var svgString: String? = null
    var svgPath: String? = null

    /**
     * When set, bounds uses this rectangle instead of the one built from position and size.
     */
    var cropArea: RectF? = null

    /**
     * The merged permissions. permitted() only reads the "basic" object; top-level keys such as
     * "colors", "images", "source", "dictionary", "email" and "opacity" are read by the option
     * helpers and individual checks.
     */
    var permissions: JSONObject? = null

    /**
     * Stored as JSON under a preference key built from id, so it follows the element's current id.
     * A missing value, a stored "{}", or a read or parse failure falls back to baseThumbState.
     */
    var thumbState: ThumbState
        get() {
            val prefs = preferences(null)
            val key = "prefsKeyThumbStateFor_${this.id}"
            return try {
                prefs.getString(key, null)?.let {
                    if (it != "{}") it.fromJsonSafely(object : TypeToken<ThumbState>() {}, "")
                    else null
                }
            } catch (e: Throwable) {
                logError(e, 6)
                null
            } ?: baseThumbState
        }
        set(value) {
            // Writes the value as JSON under the same id-based key the getter reads.
            preferences(null).putJson("prefsKeyThumbStateFor_${this.id}", value, null)
        }

    /**
     * Built fresh on each access from the current rotation, opacity and flip flags, so it reflects
     * edits made since parsing.
     */
    val baseThumbState: ThumbState get() = ThumbState(
        rotation,
        opacity,
        flippedHorizontally,
        flippedVertically
    )

    /**
     * Prefers the crop area; otherwise the uncropped rectangle, or null when position or size is
     * missing.
     */
    val bounds: RectF? get() = cropArea ?: originalBounds

    /**
     * Delegates to hasPermission on the "basic" object. When there is no permissions object or no
     * "basic" object, the result is true, so such elements are treated as permitting every
     * function. Each call logs the outcome.
     */
    fun permitted(function: String): Boolean =
        permissions?.optJSONObject("basic")?.hasPermission(function)?.also { permitted ->
            logVerbose("$function permitted: $permitted")
        } ?: true.also { logVerbose("$function permitted: $it (no permissions object)") }

    /**
     * Builds left, top, right, bottom from position and size. Example: position (10, 20) and size
     * 100 × 50 give (10, 20, 110, 70).
     */
    val originalBounds: RectF? get() = position?.let { position ->
        size?.let {
            RectF(position.x, position.y, position.x + it.width, position.y + it.height)
        }
    }

    var flippedHorizontally = false
    var flippedVertically = false

    /**
     * Uses mediaId when present, else the element id.
     */
    override val licenseId: String get() = mediaId ?: id
    override val thumbSize: Size? get() = size

    /**
     * Reads the top-level "email" flag, not one under "basic"; no permissions means false.
     */
    val isEmailOnly: Boolean get() = permissions?.optBoolean("email", false) ?: false

    /**
     * Each access goes through thumbnailFile, which also creates the cache folder.
     */
    val thumbFile: File get() = thumbnailFile(id)
    /**
     * Set from "locked_image" when parsing image elements.
     */
    var imageLocked = false
    var animation: String? = null
    /**
     * For groups, holds stub children created from only id and type, with containsDetails false.
     */
    var subElements: MutableList<EditorElement>? = null
    var stickerTexts: MutableList<EditorElement>? = null
    /**
     * Inner shapes with a fill color; the same inner element can also sit in vectorStrokes.
     */
    var vectorShapes: MutableList<EditorElement>? = null
    /**
     * Inner shapes that met the stroke rule in parseInnerShapesFromDictIntoElement.
     */
    var vectorStrokes: MutableList<EditorElement>? = null
    var fullscreen = false
    var autoPlay = false
    var loop = false
    var moveToNext = false
    var videoControls = false
    var isYouTubeVideo = false
    var isVector = false
    var fitStretch = false
    var backgroundPermissions: JSONObject? = null
    /**
     * The raw "inner_element" object of a sticker, kept unparsed.
     */
    var innerElementDict: JSONObject? = null
    /**
     * The key under the sticker's "texts" object that this inner text was read from.
     */
    var innerElementKey: String? = null
    var dict: JSONObject? = null
    /**
     * False for group children built from only id and type.
     */
    var containsDetails = true
    /**
     * Parsers set parentId and parent together; several checks treat a non-null parentId as "not
     * top-level".
     */
    var parentId: String? = null

    var parent: EditorElement? = null

    /**
     * The annotation marks the field transient, so serializers that honour transient fields skip
     * the action list.
     */
    @Transient
    var applicableActions: MutableList<ElementActionItem> = mutableListOf()

    /**
     * Checks in order: any type-specific edit permission; then, with z-index permission, a
     * top-level element whose configuration supports all four group send paths; then an editable
     * parent. Past those, elements without a permission name, timed elements and children are not
     * editable. Otherwise, when animation is unavailable or not permitted, videos are not editable
     * and other types depend on link support; when animation is available, the element is
     * editable.
     */
    val isEditable: Boolean get() {
        if (hasEditablePermission())
            return true

        if (permitted("${type.permissionName}_z_index")) {
            if (parentId == null &&
                isSupported("${ElementType.group}.send.forward") &&
                isSupported("${ElementType.group}.send.backward") &&
                isSupported("${ElementType.group}.send.top") &&
                isSupported("${ElementType.group}.send.bottom")
            )
                return true
        }

        if (parent?.isEditable == true)
            return true

        if (type.permissionName.isEmpty() || type.isTimed || parentId != null)
            return false

        return when {
            !isAnimationEnabled() || !permitted("function_animation_file") -> {
                if (type.key == ElementType.video.key)
                    return false

                // Uses the type's string form plus ".link" as the configuration path.
                if (!isSupported("$type.link")) {
                    false
                } else
                    true
            }
            else -> true
        }
    }

    /**
     * Looks the path up in the remote element configuration; timed element types are always supported
     */
    private fun isSupported(keyValuePath: String): Boolean {
        // Timed types skip the lookup and count as supported.
        if (!type.isTimed) {
            // Looks up the full path in the config's "element" object, then "default." plus the
            // text after the first dot, then true. Example: "text.bold" tries "text.bold", then
            // "default.bold". If the config exists but has no "element" object, the result is
            // false.
            val supported = if (Dorderio.config != null) {
                Dorderio.config?.optJSONObject("element")?.let {
                    it.optBoolean(keyValuePath, it.optBoolean("default.${keyValuePath.substringAfter('.')}", true))
                } == true
            } else {
                // Without a loaded config, the path counts as supported, and the message is logged
                // to crash reporting only once per session through recentErrors.
                val message = "Can't get supported in EditorElement"
                if (!CrashReporter.recentErrors.contains(message)) {
                    CrashReporter.crashlytics?.log(message)
                    CrashReporter.recentErrors.add(message)
                    w(message)
                } else
                    w("Error already sent during this session: ${errorText(message)}")
                true
            }
            if (!supported)
                return false
        }
        return true
    }

    /**
     * Answers whether at least one type-specific editing function is both permitted and supported.
     * Drawable stickers and text stickers count as editable unconditionally, and stickers and
     * groups also count when any sticker text or sub-element passes the same check.
     */
    private fun hasEditablePermission(): Boolean = when (type) {

        ElementType.background -> {
            // Background checks go in order: image replacement, colour, then opacity.
            if (permitted("image") && isSupported("$type.replace"))
                true
            else if (permitted("color") && isSupported("$type.color"))
                true
            else if (permissions?.optBoolean("opacity", !isBackgroundPermissionsEnabled()) != false && isSupported("$type.opacity"))
                true
            else
                false
        }
        ElementType.image -> {
            if (permitted("image_content") && isSupported("$type.replace") ||
                permitted("image_crop") && isSupported("$type.crop") ||
                permitted("image_opacity") && isSupported("$type.opacity") ||
                false
            )
                true
            else
                false
        }
        ElementType.imageSticker,
        ElementType.elementSticker,
        ElementType.svgSticker -> true // Replace and crop actions are always available for these
        ElementType.text,
        ElementType.textInsideSticker -> {
            if (permitted("text_change_content") && isSupported("$type.content"))
                true
            else
                false
        }
        ElementType.textSticker -> true
        ElementType.sticker -> {
            // Colour and stroke permissions only count when there are inner fill shapes or strokes
            // to edit.
            if (permitted("vector_colour") && !vectorShapes.isNullOrEmpty() && isSupported("$type.fill.color") ||
                permitted("vector_stroke") && !vectorStrokes.isNullOrEmpty() && (isSupported("$type.stroke.color") || isSupported("$type.stroke.width")) ||
                permitted("vector_opacity") && isSupported("$type.opacity") ||
                permitted("vector_rotation") && (isSupported("$type.rotate") || isSupported("$type.flip.horizontal") || isSupported("$type.flip.vertical")) ||
                stickerTexts?.any { it.hasEditablePermission() } == true ||
                false
            )
                true
            else
                false
        }
        // Logo and icon use the same pattern with their own permission prefixes.
        ElementType.logo -> {
            if (permitted("logo_replace") && isSupported("$type.replace") ||
                permitted("logo_colour") && !vectorShapes.isNullOrEmpty() && isSupported("$type.fill.color") ||
                permitted("logo_stroke") && !vectorStrokes.isNullOrEmpty() && (isSupported("$type.stroke.color") || isSupported("$type.stroke.width")) ||
                permitted("logo_opacity") && isSupported("$type.opacity") ||
                false
            )
                true
            else
                false
        }
        ElementType.icon -> {
            if (permitted("icon_replace") && isSupported("$type.replace") ||
                permitted("icon_colour") && !vectorShapes.isNullOrEmpty() && isSupported("$type.fill.color") ||
                permitted("icon_stroke") && !vectorStrokes.isNullOrEmpty() && (isSupported("$type.stroke.color") || isSupported("$type.stroke.width")) ||
                permitted("icon_opacity") && isSupported("$type.opacity") ||
                false
            )
                true
            else
                false
        }
        ElementType.shape -> {
            // Unlike stickers, shape colour and stroke do not depend on inner shape lists.
            if (permitted("vector_colour") && isSupported("$type.fill.color") ||
                permitted("vector_stroke") && (isSupported("$type.stroke.color") || isSupported("$type.stroke.width")) ||
                permitted("vector_opacity") && isSupported("$type.opacity") ||
                permitted("vector_rotation") && (isSupported("$type.rotate") || isSupported("$type.flip.horizontal") || isSupported("$type.flip.vertical")) ||
                false
            )
                true
            else
                false
        }
        ElementType.video -> {
            if (permitted("video_replace") && isSupported("$type.replace") ||
                permitted("video_flags") && isSupported("$type.flags") && isYouTubeVideo ||
                false
            )
                true
            else
                false
        }
        ElementType.group -> {
            // A group without ungroup rights is still editable when any sub-element is.
            if (permitted("element_ungrouping") && isSupported("$type.ungroup"))
                true
            else
                subElements?.any { it.hasEditablePermission() } == true
        }
        else -> false
    }

    /**
     * Builds a new list and assigns it at the end, replacing the previous one. Inside, `this` is
     * the type's key, so "$this.remove" forms configuration paths such as the key plus ".remove".
     * Actions appear in the order added: shared leading actions, then type-specific ones, then
     * shared trailing ones.
     */
    fun updateApplicableActions(context: Context?): Unit = with(mutableListOf<ElementActionItem>()) actions@{
        with(type.key) {
            // The shared actions apply only to types that have a permission name.
            if (type.permissionName.isNotEmpty()) {
                // RemoveLink takes precedence: a group with a removable link gets RemoveLink here
                // and no Ungroup.
                if (link != null && !type.isTimed && isSupported("$this.unlink"))
                    add(ElementActionItem(context, ElementActionType.RemoveLink, this@EditorElement))
                else if (type == ElementType.group && permitted("element_ungrouping") && isSupported("$this.ungroup"))
                    add(ElementActionItem(context, ElementActionType.Ungroup, this@EditorElement))

                // Unlock appears only while locked and Lock only while unlocked, so at most one of
                // them is offered.
                if (locked && permitted("${type.permissionName}_position") && isSupported("$this.unlock"))
                    add(ElementActionItem(context, ElementActionType.Unlock, this@EditorElement))

                if (permitted("${type.permissionName}_deletion") && isSupported("$this.remove"))
                    add(ElementActionItem(context, ElementActionType.Delete, this@EditorElement))

                // Timed types always get DisplayTime and Fade without any permission or
                // configuration check.
                if (type.isTimed) {
                    add(ElementActionItem(context, ElementActionType.DisplayTime, this@EditorElement))
                    add(ElementActionItem(context, ElementActionType.Fade, this@EditorElement))
                }
            }

            when (type) {
                ElementType.background -> {
                    // hasImage and hasColor reflect the current url and fill color, so background
                    // actions change after those fields change.
                    val hasImage = url != null
                    val hasColor = fillColor != null

                    // Background deletion needs the permission that matches the content present:
                    // image permission with an image, or colour permission with a colour.
                    if (
                        (permitted("image") && hasImage || permitted("color") && hasColor) &&
                        isSupported("$this.remove")
                    )
                        add(ElementActionItem(context, ElementActionType.Delete, this@EditorElement))

                    // Replacement is offered when image permission is granted or when the
                    // permissions list fixed image options.
                    if (permitted("image") || !imageOptions().isNullOrEmpty()) {
                        if (isSupported("$this.replace"))
                            add(ElementActionItem(context, ElementActionType.ReplaceImage, this@EditorElement))
                    }

                    // Cropping needs an image and is limited to top-level backgrounds.
                    if (
                        permitted("image") && hasImage && parentId == null &&
                        isSupported("$this.crop")
                    )
                        add(ElementActionItem(context, ElementActionType.Crop, this@EditorElement))

                    // Background removal needs a non-empty url not yet processed, image
                    // permission, no fixed image options, the remover feature enabled and
                    // configuration support.
                    url?.let { url ->
                        if (url.isNotEmpty()) {
                            if (!backgroundRemoved && permitted("image")) {
                                if (
                                    imageOptions().isNullOrEmpty() && isBackgroundRemoverEnabled() &&
                                    isSupported("$this.remove_background")
                                )
                                    add(ElementActionItem(context, ElementActionType.RemoveBackground, this@EditorElement))
                            }
                        }
                    }

                    if (
                        permitted("color") &&
                        isSupported("$this.color")
                    )
                        add(ElementActionItem(context, ElementActionType.FillColor, this@EditorElement))

                    // Same opacity rule as in hasEditablePermission, additionally requiring an
                    // image.
                    if (
                        (permissions?.optBoolean("opacity", !isBackgroundPermissionsEnabled()) != false) && hasImage &&
                        isSupported("$this.opacity")
                    )
                        add(ElementActionItem(context, ElementActionType.Opacity, this@EditorElement))

                    if (
                        permitted("image") && hasImage &&
                        isSupported("$this.flip")
                    )
                        // FlipAll carries the horizontal and vertical parts without a separate
                        // support check for each.
                        add(ElementActionItem(context, ElementActionType.FlipAll, this@EditorElement).apply {
                            parts.add(ElementActionItem(context, ElementActionType.FlipHorizontal, this@EditorElement))
                            parts.add(ElementActionItem(context, ElementActionType.FlipVertical, this@EditorElement))
                        })
                }
                // Labelled so the early returns below skip only the final UseAsBackground action,
                // not the rest of the list.
                ElementType.image -> run image@{
                    if (permitted("image_content") || !imageOptions().isNullOrEmpty()) {
                        if (isSupported("$this.replace"))
                            add(ElementActionItem(context, ElementActionType.ReplaceImage, this@EditorElement))
                    }

                    if (permitted("image_crop") && parentId == null && isSupported("$this.crop"))
                        add(ElementActionItem(context, ElementActionType.Crop, this@EditorElement))

                    // Same background-removal rule as for backgrounds, keyed on image content
                    // permission.
                    url?.let { url ->
                        if (url.isNotEmpty()) {
                            if (!backgroundRemoved && permitted("image_content")) {
                                if (
                                    imageOptions().isNullOrEmpty() && isBackgroundRemoverEnabled() &&
                                    isSupported("$this.remove_background")
                                )
                                    add(ElementActionItem(context, ElementActionType.RemoveBackground, this@EditorElement))
                            }
                        }
                    }

                    if (permitted("image_opacity") && isSupported("$this.opacity"))
                        add(ElementActionItem(context, ElementActionType.Opacity, this@EditorElement))

                    if (permitted("image_rotation") && isSupported("$this.flip"))
                        add(ElementActionItem(context, ElementActionType.FlipAll, this@EditorElement).apply {
                            parts.add(ElementActionItem(context, ElementActionType.FlipHorizontal, this@EditorElement))
                            parts.add(ElementActionItem(context, ElementActionType.FlipVertical, this@EditorElement))
                        })

                    // Keeps the trailing path segment when it starts with a digit
                    val fileName = (url ?: "")
                            .reversed()
                            .replace("/[^\\d].*".toRegex(), "")
                            .reversed()

                    // fileName is the part of url after the last slash whose preceding character
                    // is not a digit: ".../img/123abc.png" gives "123abc.png" and
                    // ".../x/12/abc.png" gives "12/abc.png"; a null url gives an empty string.
                    // With background permissions enabled, UseAsBackground needs deletion
                    // permission under the type's name, background permissions, a true
                    // "basic.image" when "basic" exists, and, when an images list exists, an entry
                    // containing fileName.
                    if (isBackgroundPermissionsEnabled()) {
                        if (!permitted("${type.name}_deletion"))
                            return@image
                        if (backgroundPermissions == null)
                            return@image
                        val basicObject = backgroundPermissions?.optJSONObject("basic")
                        if (basicObject != null && !basicObject.optBoolean("image"))
                            return@image
                        val imagesObject = backgroundPermissions!!.optJSONObject("images")
                        if (imagesObject != null) {
                            val imagesArray = imagesObject.optJSONArray("list")
                            // An empty fileName never matches, so images with an images list then
                            // return early.
                            if (imagesArray != null && !(fileName.isNotEmpty() && imagesArray.toStringList().any { it.contains(fileName) }))
                                return@image
                        }
                    }

                    // Also requires background replacement support, as the action replaces the
                    // background.
                    if (isSupported("$this.use_as_background") && isSupported("${ElementType.background}.replace"))
                        add(ElementActionItem(context, ElementActionType.UseAsBackground, this@EditorElement))
                }

                ElementType.imageSticker,
                ElementType.elementSticker,
                ElementType.svgSticker -> {
                    // Drawable stickers get a replace action with no permission check: image
                    // stickers replace an image, the other two replace an element.
                    add(ElementActionItem(context, if (type == ElementType.imageSticker)
                        ElementActionType.ReplaceImage
                    else
                        ElementActionType.ReplaceElement, this@EditorElement))

                    if (type == ElementType.svgSticker) {
                        // Takes the ids of filled inner shapes as integers, sorted and
                        // de-duplicated; a non-numeric id makes toInt throw NumberFormatException.
                        // Example: ids "3", "1", "1" give {1, 3} and two VectorFillColor entries.
                        // Null shapes or more than three ids add a whole-element FillColor first.
                        val colorIds = vectorShapes?.filter { it.fillColor != null }?.map { it.id.toInt() }?.sorted()?.toSet()

                        if (colorIds == null || colorIds.size > 3)
                            add(ElementActionItem(context, ElementActionType.FillColor, this@EditorElement))
                        colorIds?.forEach {
                            add(ElementActionItem(context, ElementActionType.VectorFillColor, this@EditorElement, it))
                        }

                        // Stroke actions need both a stroke color and a stroke width on the
                        // sticker itself.
                        if (strokeColor != null && strokeWidth != null) {
                            add(ElementActionItem(context, ElementActionType.StrokeColor, this@EditorElement))
                            add(ElementActionItem(context, ElementActionType.Stroke, this@EditorElement))
                        }
                    }

                    add(ElementActionItem(context, ElementActionType.Crop, this@EditorElement))

                    url?.let { url ->
                        if (url.isNotEmpty()) {
                            if (!backgroundRemoved)
                                // Checks support under the image path rather than this type's own
                                // key.
                                if (isBackgroundRemoverEnabled() && isSupported("image.remove_background"))
                                    add(ElementActionItem(context, ElementActionType.RemoveBackground, this@EditorElement))
                        }
                    }

                    // Opacity and flip are offered to drawable stickers with no permission or
                    // support checks.
                    add(ElementActionItem(context, ElementActionType.Opacity, this@EditorElement))

                    add(ElementActionItem(context, ElementActionType.FlipAll, this@EditorElement).apply {
                        parts.add(ElementActionItem(context, ElementActionType.FlipHorizontal, this@EditorElement))
                        parts.add(ElementActionItem(context, ElementActionType.FlipVertical, this@EditorElement))
                    })
                }
                ElementType.text,
                ElementType.textInsideSticker,
                ElementType.textSticker -> {
                    // Content permission enables both editing and replacing the text.
                    if (permitted("text_change_content") && isSupported("$this.content")) {
                        add(ElementActionItem(context, ElementActionType.EditText, this@EditorElement))
                        add(ElementActionItem(context, ElementActionType.ReplaceText, this@EditorElement))
                    }

                    if (permitted("text_colour") && isSupported("$this.color"))
                        add(ElementActionItem(context, ElementActionType.TextColor, this@EditorElement))

                    if (permitted("text_font_family") && isSupported("$this.fontfamily"))
                        add(ElementActionItem(context, ElementActionType.TextFont, this@EditorElement))

                    if (permitted("text_font_size") && isSupported("$this.fontsize"))
                        add(ElementActionItem(context, ElementActionType.FontSize, this@EditorElement))

                    if (permitted("text_opacity") && isSupported("$this.opacity"))
                        add(ElementActionItem(context, ElementActionType.Opacity, this@EditorElement))

                    if (permitted("text_decoration")) {
                        // Highlight colour is not offered to text stickers.
                        if (type != ElementType.textSticker && isSupported("$this.highlight.color"))
                            add(ElementActionItem(context, ElementActionType.HighlightColor, this@EditorElement))

                        // The style group is only added when at least one of its parts is
                        // supported.
                        val textStyle = ElementActionItem(context, ElementActionType.TextStyleAll, this@EditorElement)
                        if (isSupported("$this.bold"))
                            textStyle.parts.add(ElementActionItem(context, ElementActionType.Bold, this@EditorElement))
                        if (isSupported("$this.italic"))
                            textStyle.parts.add(ElementActionItem(context, ElementActionType.Italic, this@EditorElement))
                        if (isSupported("$this.underline"))
                            textStyle.parts.add(ElementActionItem(context, ElementActionType.Underline, this@EditorElement))
                        if (isSupported("$this.bullets"))
                            textStyle.parts.add(ElementActionItem(context, ElementActionType.BulletPoints, this@EditorElement))
                        if (textStyle.parts.isNotEmpty())
                            add(textStyle)
                    }

                    if (permitted("text_alignment")) {
                        val textAlignment = ElementActionItem(context, ElementActionType.TextAlignmentAll, this@EditorElement)
                        if (isSupported("$this.align.left"))
                            textAlignment.parts.add(ElementActionItem(context, ElementActionType.TextAlignmentLeft, this@EditorElement))
                        if (isSupported("$this.align.center"))
                            textAlignment.parts.add(ElementActionItem(context, ElementActionType.TextAlignmentCenter, this@EditorElement))
                        if (isSupported("$this.align.right"))
                            textAlignment.parts.add(ElementActionItem(context, ElementActionType.TextAlignmentRight, this@EditorElement))
                        // Justified alignments are left out for timed types.
                        if (!type.isTimed) {
                            if (isSupported("$this.align.justify_left"))
                                textAlignment.parts.add(ElementActionItem(context, ElementActionType.JustifyLeft, this@EditorElement))
                            if (isSupported("$this.align.justify_center"))
                                textAlignment.parts.add(ElementActionItem(context, ElementActionType.JustifyCenter, this@EditorElement))
                            if (isSupported("$this.align.justify_right"))
                                textAlignment.parts.add(ElementActionItem(context, ElementActionType.JustifyRight, this@EditorElement))
                            if (isSupported("$this.align.justify_full"))
                                textAlignment.parts.add(ElementActionItem(context, ElementActionType.JustifyFull, this@EditorElement))
                        }
                        if (textAlignment.parts.isNotEmpty())
                            add(textAlignment)
                    }

                    if (permitted("text_spacing")) {
                        val spacing = ElementActionItem(context, ElementActionType.SpacingAll, this@EditorElement)
                        // Paragraph, word and margin spacing are left out for timed types; line
                        // and letter spacing stay.
                        if (!type.isTimed && isSupported("$this.spacing.paragraph"))
                            spacing.parts.add(ElementActionItem(context, ElementActionType.ParagraphSpacing, this@EditorElement))
                        if (isSupported("$this.spacing.line"))
                            spacing.parts.add(ElementActionItem(context, ElementActionType.LineSpacing, this@EditorElement))
                        if (!type.isTimed && isSupported("$this.spacing.word"))
                            spacing.parts.add(ElementActionItem(context, ElementActionType.WordSpacing, this@EditorElement))
                        if (isSupported("$this.spacing.letter"))
                            spacing.parts.add(ElementActionItem(context, ElementActionType.LetterSpacing, this@EditorElement))
                        if (!type.isTimed && isSupported("$this.spacing.margin"))
                            spacing.parts.add(ElementActionItem(context, ElementActionType.Indent, this@EditorElement))
                        if (spacing.parts.isNotEmpty())
                            add(spacing)
                    }
                }
                ElementType.sticker -> {
                    if (permitted("vector_colour") && isSupported("$this.fill.color"))
                        // Adds one VectorFillColor entry per inner fill shape, indexed by position
                        // in vectorShapes.
                        addVectorShapeActionsIntoArrayWithElement(this@actions, this@EditorElement, context)

                    if (!vectorStrokes.isNullOrEmpty() && permitted("vector_stroke")) {
                        if (isSupported("$this.stroke.color"))
                            add(ElementActionItem(context, ElementActionType.StrokeColor, this@EditorElement))
                        if (isSupported("$this.stroke.width"))
                            add(ElementActionItem(context, ElementActionType.Stroke, this@EditorElement))
                    }

                    if (permitted("vector_opacity") && isSupported("$this.opacity"))
                        add(ElementActionItem(context, ElementActionType.Opacity, this@EditorElement))

                    if (permitted("vector_rotation")) {
                        // Flip is not offered for stickers that contain texts.
                        if (stickerTexts.isNullOrEmpty()) {
                            val flip = ElementActionItem(context, ElementActionType.FlipAll, this@EditorElement)
                            if (isSupported("$this.flip.horizontal"))
                                flip.parts.add(ElementActionItem(context, ElementActionType.FlipHorizontal, this@EditorElement))
                            if (isSupported("$this.flip.vertical"))
                                flip.parts.add(ElementActionItem(context, ElementActionType.FlipVertical, this@EditorElement))
                            if (flip.parts.isNotEmpty())
                                add(flip)
                        }
                    }

                    // Stickers with texts can be ungrouped, using the group's configuration path.
                    if (stickerTexts != null && stickerTexts!!.size > 0) {
                        if (isSupported("${ElementType.group}.ungroup")) {
                            add(ElementActionItem(context, ElementActionType.Ungroup, this@EditorElement))
                        }
                    }
                }
                ElementType.logo, ElementType.icon -> {
                    // Replacement is allowed by the type-specific replace permission or by fixed
                    // image options.
                    if (type == ElementType.logo && permitted("logo_replace") || type == ElementType.icon && permitted("icon_replace") || !imageOptions().isNullOrEmpty()) {
                        if (isSupported("$this.replace"))
                            add(ElementActionItem(context, ElementActionType.ReplaceElement, this@EditorElement))
                    }

                    // Colour and stroke editing require a vector logo or icon; stroke actions are
                    // nested inside the colour condition.
                    if (isVector && (type == ElementType.logo && permitted("logo_colour") || type == ElementType.icon && permitted("icon_colour")) && isSupported("$this.fill.color")) {
                        addVectorShapeActionsIntoArrayWithElement(this@actions, this@EditorElement, context)

                        if (!vectorStrokes.isNullOrEmpty() && (type == ElementType.logo && permitted("logo_stroke") || type == ElementType.icon && permitted("icon_stroke"))) {
                            if (isSupported("$this.stroke.color"))
                                add(ElementActionItem(context, ElementActionType.StrokeColor, this@EditorElement))
                            if (isSupported("$this.stroke.width"))
                                add(ElementActionItem(context, ElementActionType.Stroke, this@EditorElement))
                        }
                    }

                    if ((type == ElementType.logo && permitted("logo_opacity") || type == ElementType.icon && permitted("icon_opacity")) && isSupported("$this.opacity"))
                        add(ElementActionItem(context, ElementActionType.Opacity, this@EditorElement))

                    // Flip is likewise limited to vector logos and icons.
                    if (isVector && permitted("vector_rotation")) {
                        val flip = ElementActionItem(context, ElementActionType.FlipAll, this@EditorElement)
                        if (isSupported("$this.flip.horizontal"))
                            flip.parts.add(ElementActionItem(context, ElementActionType.FlipHorizontal, this@EditorElement))
                        if (isSupported("$this.flip.vertical"))
                            flip.parts.add(ElementActionItem(context, ElementActionType.FlipVertical, this@EditorElement))
                        if (flip.parts.isNotEmpty())
                            add(flip)
                    }
                }
                ElementType.shape -> {
                    if (permitted("vector_colour")) {
                        if (isSupported("$this.fill.color"))
                            add(ElementActionItem(context, ElementActionType.FillColor, this@EditorElement))
                        if (isSupported("$this.stroke.color"))
                            add(ElementActionItem(context, ElementActionType.StrokeColor, this@EditorElement))
                    }

                    if (permitted("vector_stroke") && isSupported("$this.stroke.width"))
                        add(ElementActionItem(context, ElementActionType.Stroke, this@EditorElement))

                    if (permitted("vector_opacity") && isSupported("$this.opacity"))
                        add(ElementActionItem(context, ElementActionType.Opacity, this@EditorElement))

                    if (permitted("vector_rotation")) {
                        val flip = ElementActionItem(context, ElementActionType.FlipAll, this@EditorElement)
                        if (isSupported("$this.flip.horizontal"))
                            flip.parts.add(ElementActionItem(context, ElementActionType.FlipHorizontal, this@EditorElement))
                        if (isSupported("$this.flip.vertical"))
                            flip.parts.add(ElementActionItem(context, ElementActionType.FlipVertical, this@EditorElement))
                        if (flip.parts.isNotEmpty())
                            add(flip)
                    }

                    // Conversion to an image box is gated by the image content permission, not a
                    // shape permission.
                    if (permitted("image_content") && isSupported("$this.image_box"))
                        add(ElementActionItem(context, ElementActionType.ConvertToImageBox, this@EditorElement))
                }
                ElementType.video -> {
                    if (permitted("video_replace") || !videoOptions().isNullOrEmpty()) {
                        if (isSupported("$this.replace"))
                            add(ElementActionItem(context, ElementActionType.ReplaceVideo, this@EditorElement))
                    }

                    // ViewVideo appears when the youtubeVideoId extension yields an id for the url
                    // appended to a YouTube short-link host.
                    if (isYouTubeVideo && url != null && "www.youtu.be/$url".youtubeVideoId != null)
                        add(ElementActionItem(context, ElementActionType.ViewVideo, this@EditorElement))

                    // Playback flags are offered only for YouTube videos, all six together.
                    if (isYouTubeVideo && permitted("video_flags") && isSupported("$this.flags")) {
                        add(ElementActionItem(context, ElementActionType.Autoplay, this@EditorElement))
                        add(ElementActionItem(context, ElementActionType.Mute, this@EditorElement))
                        add(ElementActionItem(context, ElementActionType.MoveToNext, this@EditorElement))
                        add(ElementActionItem(context, ElementActionType.VideoControls, this@EditorElement))
                        add(ElementActionItem(context, ElementActionType.Fullscreen, this@EditorElement))
                        add(ElementActionItem(context, ElementActionType.Loop, this@EditorElement))
                    }
                }
                ElementType.group -> {
                    // Groups check the generic element opacity permission.
                    if (permitted("element_opacity") && isSupported("$this.opacity"))
                        add(ElementActionItem(context, ElementActionType.Opacity, this@EditorElement))
                }
                else -> Unit
            }

            // Trailing shared actions, again only for types with a permission name.
            if (type.permissionName.isNotEmpty()) {
                if (!type.isTimed && parentId == null) {
                    if (isAnimationEnabled() && permitted("function_animation_file"))
                        add(ElementActionItem(context, ElementActionType.Animate, this@EditorElement))
                    // Compares the type key, so videos never get AddLink.
                    if (link == null && this != ElementType.video.key) {
                        if (isSupported("$this.link"))
                            add(ElementActionItem(context, ElementActionType.AddLink, this@EditorElement))
                    }
                }

                if (!locked && permitted("${type.permissionName}_position") && isSupported("$this.lock"))
                    add(ElementActionItem(context, ElementActionType.Lock, this@EditorElement))

                // Rotation is not offered for YouTube videos.
                if (permitted("${type.permissionName}_rotation") && !isYouTubeVideo && isSupported("$this.rotate"))
                    add(ElementActionItem(context, ElementActionType.RotateAll, this@EditorElement).apply {
                        parts.add(ElementActionItem(context, ElementActionType.RotateLeft, this@EditorElement))
                        parts.add(ElementActionItem(context, ElementActionType.RotateClear, this@EditorElement))
                        parts.add(ElementActionItem(context, ElementActionType.RotateRight, this@EditorElement))
                    })

                if (!type.isTimed && permitted("${type.permissionName}_position") && isSupported("$this.alignment"))
                    add(ElementActionItem(context, ElementActionType.Alignment, this@EditorElement))

                if (permitted("${type.permissionName}_duplication") && isSupported("$this.duplicate"))
                    add(ElementActionItem(context, ElementActionType.Duplicate, this@EditorElement))

                // For non-timed types ManageLayers is always added, so the layer group is never
                // empty for them; timed types get it only if a send path is supported.
                if (permitted("${type.permissionName}_z_index") && parentId == null) {
                    val layerOrder = ElementActionItem(context, ElementActionType.LayerOrderAll, this@EditorElement)
                    if (isSupported("$this.send.forward"))
                        layerOrder.parts.add(ElementActionItem(context, ElementActionType.BringToFront, this@EditorElement))
                    if (isSupported("$this.send.backward"))
                        layerOrder.parts.add(ElementActionItem(context, ElementActionType.SendToBack, this@EditorElement))
                    if (isSupported("$this.send.top"))
                        layerOrder.parts.add(ElementActionItem(context, ElementActionType.SendToTop, this@EditorElement))
                    if (isSupported("$this.send.bottom"))
                        layerOrder.parts.add(ElementActionItem(context, ElementActionType.SendToBottom, this@EditorElement))
                    if (!type.isTimed)
                        layerOrder.parts.add(ElementActionItem(context, ElementActionType.ManageLayers, this@EditorElement))
                    if (layerOrder.parts.isNotEmpty())
                        add(layerOrder)
                }

                // Grouping uses the multi-select group configuration path and excludes texts
                // inside stickers.
                if (
                    !type.isTimed && permitted("element_grouping") && type != ElementType.textInsideSticker &&
                    parentId == null && isSupported("${ElementType.multiSelect}.group")
                )
                    add(ElementActionItem(context, ElementActionType.Group, this@EditorElement))
            }
        }

        // Replaces the list wholesale; callers holding the old list keep stale entries.
        applicableActions = this
    }

    /**
     * After the base class copies its data, either mediaId or id takes the other item's licenseId.
     * Changing id also changes the thumbnail preference key and thumbnail file used by thumbState
     * and thumbFile. size becomes the other item's thumbSize, which may be null.
     */
    override fun copyLicenseDataFrom(other: StockMedia) {
        super.copyLicenseDataFrom(other)
        if (mediaId != null) {
            mediaId = other.licenseId
        } else {
            id = other.licenseId
        }
        size = other.thumbSize
    }

    /**
     * Background, template, unknown, page and video-part elements cannot join a multi-selection.
     */
    fun allowMultiSelect(): Boolean {
        return when (type) {
            ElementType.background,
            ElementType.template,
            ElementType.unknown,
            ElementType.page,
            ElementType.videoPart -> false
            else -> true

        }
    }

    /**
     * Returns thumbUrl when it is a non-HTTP location, equals url, or the element is a YouTube
     * video; this also yields null when both are null. Otherwise an HTTP url gets its segment
     * replaced by "/tab/" on tablets or "/mobile/" elsewhere, and a non-HTTP url is returned as
     * is.
     */
    val layerUrl: String? get() = run {
        if (thumbUrl.let { it != null && !isHttpUrl(it) } || thumbUrl == url || isYouTubeVideo)
            thumbUrl
        else
            url?.takeIf { isHttpUrl(it) }?.let { url ->
                if (getBoolean(R.bool.is_tablet))
                    replaceUrlSegment(url, "/tab/")
                else
                    replaceUrlSegment(url, "/mobile/")
            } ?: url
    }

    /**
     * Null when there is no "colors.list"; entries for which optStringOrNull gives null are
     * skipped.
     */
    fun colorOptions(): List<String>? = permissions?.optJSONObject("colors")?.optJSONArray("list")?.toStringList()

    /**
     * Backgrounds read "images", other types read "source"; the same array may feed videoOptions
     * for videos.
     */
    fun imageOptions(): List<String>? = permissions?.optJSONObject(if (type == ElementType.background) "images" else "source")?.optJSONArray("list")?.toStringList()

    /**
     * Each entry needs string "key" and "thumb_url" values, or getString throws JSONException.
     */
    fun videoOptions(): List<Source>? = permissions?.optJSONObject("source")?.optJSONArray("list")?.let { list ->
        ArrayList<Source>().also { sources ->
            sources.addAllMapped(list) { joSource: JSONObject -> Source(joSource.getString("key"), joSource.getString("thumb_url")) }
        }
    }

    /**
     * Reads a fixed list of texts from "dictionary.list".
     */
    fun textOptions(): List<String>? = permissions?.optJSONObject("dictionary")?.optJSONArray("list")?.toStringList()

    /**
     * The ancestor that doesn't have its own parent, or else itself; null if an ancestor is missing from [groupsByIds]
     */
    fun findRoot(groupsByIds: Map<String, EditorElement>): EditorElement? =
            if (parentId == null) this
            else groupsByIds[parentId!!]?.findRoot(groupsByIds)

    /**
     * Builds the action list of a text inside a sticker using this sticker's permissions, which
     * the caller also assigns to the text. Font size is offered only when font family is denied,
     * and decoration adds bold, italic and underline without configuration checks. Each entry is
     * created with index 0.
     */
    private fun addTextInsideStickerApplicableActions(element: EditorElement, context: Context?) {
        val list = ArrayList<ElementActionItem>()
        if (permitted("text_change_content"))
            list.add(ElementActionItem(context, ElementActionType.EditText, element, 0))
        if (permitted("text_font_family"))
            list.add(ElementActionItem(context, ElementActionType.TextFont, element, 0))
        else if (permitted("text_font_size"))
            list.add(ElementActionItem(context, ElementActionType.FontSize, element, 0))
        if (permitted("text_colour"))
            list.add(ElementActionItem(context, ElementActionType.TextColor, element, 0))
        if (permitted("text_decoration")) {
            list.add(ElementActionItem(context, ElementActionType.Bold, element, 0))
            list.add(ElementActionItem(context, ElementActionType.Italic, element, 0))
            list.add(ElementActionItem(context, ElementActionType.Underline, element, 0))
        }
        element.applicableActions = list
    }

    /**
     * Passes each shape's position in vectorShapes as the index, not its id.
     */
    private fun addVectorShapeActionsIntoArrayWithElement(list: MutableList<ElementActionItem>, element: EditorElement, context: Context?) {
        element.vectorShapes?.forEachIndexed { i, _ ->
            list.add(ElementActionItem(context, ElementActionType.VectorFillColor, element, i))
        }
    }

    /**
     * The background's "image_opacity" overwrites the "opacity" value set by the common parser,
     * defaulting to 1.
     */
    private fun parseBackgroundElementFromDictIntoElement(jo: JSONObject, element: EditorElement) {
        parseCommonPropertiesFromDictIntoElement(jo, element)
        parseCropAreaFromDictIntoElement(jo, element)
        element.fillColor = jo.optStringNull("color")
        element.opacity = jo.optDouble("image_opacity", 1.0).toFloat()
        element.url = jo.optStringNull("source")
        // A thumbnail url is derived only for HTTP sources; other sources leave thumbUrl
        // unchanged.
        if (element.url?.let { isHttpUrl(it) } == true)
            element.thumbUrl = replaceUrlSegment(element.url!!, "/thumb/")
    }

    private fun parseCommonPropertiesFromDictIntoElement(jo: JSONObject, element: EditorElement) {
        // These fields are written on the element passed in, like the ones below.
        if (jo.has("start_time"))
            element.startTime = jo.getLong("start_time")
        if (jo.has("end_time"))
            element.endTime = jo.getLong("end_time")
        if (jo.has("fade_time"))
            element.fadeTime = jo.getLong("fade_time")
        // Scale keeps its previous value when the key is missing.
        if (jo.has("scale"))
            element.scale = jo.getDouble("scale").toFloat()

        element.position = jo.optJSONObject("position")?.let {
            PointF(it.optDouble("x", 0.0).toFloat(), it.optDouble("y", 0.0).toFloat())
        }

        // A non-positive width or height discards the size. Example: width 0 and height 50 leave
        // size null, so originalBounds is null.
        val size = jo.optJSONObject("size")?.let { Size(it.optDouble("width", 0.0), it.optDouble("height", 0.0)) }
        element.size = size
        if (size != null && (size.width <= 0f || size.height <= 0f))
            element.size = null

        element.opacity = jo.optDouble("opacity", 1.0).toFloat()
        element.link = jo.optStringNull("link")
        element.locked = jo.optBoolean("locked")

        // Without a "flipped" object the flip flags keep their previous values.
        jo.optJSONObject("flipped")?.let {
            element.flippedHorizontally = it.optBoolean("horizontal")
            element.flippedVertically = it.optBoolean("vertical")
        }

        element.backgroundRemoved = jo.optBoolean("background_removed")

        // A NaN or infinite rotation is reset to 0.
        val rotation = jo.optDouble("rotation", 0.0).toFloat()
        element.rotation = rotation
        if (rotation.isNaN() || rotation.isInfinite())
            element.rotation = 0f
    }

    /**
     * Uses only the first entry returned by the "crop_area" key iterator. Position and size become
     * left, top, right, bottom: x 5, y 10, width 100, height 50 give (5, 10, 105, 60). A
     * non-positive width or height leaves cropArea unchanged.
     */
    private fun parseCropAreaFromDictIntoElement(jo: JSONObject, element: EditorElement) {
        val joCropArea = jo.optJSONObject("crop_area") ?: return
        val keys = joCropArea.keys()
        if (keys.hasNext()) {
            val joCrop = joCropArea.optJSONObject(keys.next()) ?: return
            val joPosition = joCrop.optJSONObject("position")
            val joSize = joCrop.optJSONObject("size")
            if (joPosition != null && joSize != null) {
                val x = joPosition.optDouble("x", 0.0).toFloat()
                val y = joPosition.optDouble("y", 0.0).toFloat()
                val width = joSize.optDouble("width", 0.0).toFloat()
                val height = joSize.optDouble("height", 0.0).toFloat()
                if (width > 0f && height > 0f)
                    element.cropArea = RectF(x, y, width + x, height + y)
            }
        }
    }

    private fun parseDrawableStickerIntoElement(jo: JSONObject, element: EditorElement) {
        parseCommonPropertiesFromDictIntoElement(jo, element)
        parseCropAreaFromDictIntoElement(jo, element)
        // SVG stickers also read their own fill and stroke, which runs the common parser a second
        // time, and then their inner shapes.
        if (type == ElementType.svgSticker) {
            parseShapeElementFromDictIntoElement(jo, element)
            parseInnerShapesFromDictIntoElement(jo, element)
        }
        element.thumbUrl = jo.optStringNull("thumb_src")
        element.url = jo.optStringNull("url")
        element.mediaId = jo.optStringNull("media_id")
        element.description = jo.optStringNull("description")
        element.provider = jo.optStringNull("provider")
        element.purchaseJson = jo.optStringNull("purchase_json")
        // The "versions" array is re-serialised and parsed into StockMedia versions; failure
        // handling is left to fromJsonSafely.
        element.versions = jo.optJSONArray("versions")?.toString()?.let {
            it.fromJsonSafely(object : TypeToken<List<StockMedia.Version>>() {}, "")
        }
        element.priceCode = jo.optStringNull("price_code")
    }

    /**
     * Each child is only a stub with id and type, whose type goes through typeFor; a missing
     * "elements" array leaves subElements null.
     */
    private fun parseGroupElementFromDictIntoElement(jo: JSONObject, parent: EditorElement) {
        parseCommonPropertiesFromDictIntoElement(jo, parent)
        val joElements = jo.optJSONArray("elements") ?: return
        this.subElements = ArrayList()
        for (i in 0 until joElements.length()) {
            val joChild = joElements.getJSONObject(i)
            // getString throws JSONException when a child lacks "id" or "type".
            val element = EditorElement(joChild.getString("id"), joChild.getString("type"))
            element.containsDetails = false
            element.parentId = parent.id
            element.parent = parent
            this.subElements!!.add(element)
        }
    }

    private fun parseImageElementFromDictIntoElement(jo: JSONObject, element: EditorElement, globalPermissions: JSONObject?) {
        parseCommonPropertiesFromDictIntoElement(jo, element)
        parseCropAreaFromDictIntoElement(jo, element)
        element.imageLocked = if (jo.has("locked_image")) jo.getBoolean("locked_image") else false
        element.url = jo.optJSONObject("source")?.optStringNull("url")
        // A url ending in this placeholder file name is treated as no image, so image-dependent
        // actions are not offered.
        if (element.url?.endsWith("imageplaceholder_new.svg") == true)
            element.url = null
        if (element.url?.let { isHttpUrl(it) } == true)
            element.thumbUrl = replaceUrlSegment(element.url!!, "/thumb/")
        // Keeps the global background permissions for the UseAsBackground checks.
        element.backgroundPermissions = globalPermissions?.optJSONObject(ElementType.background.enumName)
    }

    /**
     * Both lists are replaced only when "shapes" is a non-empty object. The stroke branch applies
     * when the parent is a shape or timed, or when the shape is a "path" with stroke width above
     * 0. The fill branch applies when a fill color exists, so one element can be in both lists.
     */
    private fun parseInnerShapesFromDictIntoElement(jo: JSONObject, parent: EditorElement) {
        val joShapes = jo.optJSONObject("shapes")
        if (joShapes != null && joShapes.length() > 0) {
            parent.vectorShapes = ArrayList()
            parent.vectorStrokes = ArrayList()
            logVerbose("editorElement joShapes.length(): ${joShapes.length()}")

            for (key in joShapes.keys()) {
                val joShape = joShapes.optJSONObject(key) ?: continue
                val joFill = joShape.optJSONObject("fill")
                val joStroke = joShape.optJSONObject("stroke")
                val url = joShape.optStringNull("url")
                val fillColor = joFill?.optStringNull("color")
                val strokeColor = joStroke?.optStringNull("color")
                // The shape's own "id" wins over its key in the "shapes" object.
                val element = EditorElement(joShape.optStringNull("id") ?: key, ElementType.shape)
                element.parentId = parent.id
                element.parent = parent

                val parentType = parent.type
                if (parentType == ElementType.shape || parentType.isTimed ||
                    joShape.optString("type") == "path" && joStroke != null && joStroke.optDouble("width", 0.0) > 0.0
                ) {
                    logVerbose("joShape stroke color: $strokeColor")
                    if (strokeColor != null)
                        element.strokeColor = strokeColor
                    val strokeWidth = joStroke?.optDouble("width", 0.0)?.toFloat() ?: 0f
                    element.strokeWidth = strokeWidth
                    // The parent takes the first stroke color met, in key iteration order.
                    // Example: a path with stroke color "#000" and width 2 on a sticker without a
                    // stroke color sets the parent's stroke to "#000" with width 2.
                    if (parent.strokeColor == null) {
                        element.strokeColor?.let {
                            parent.strokeColor = it
                            parent.strokeWidth = strokeWidth
                        }
                    }
                    // With a stroke object, missing opacity defaults to 1; without one, it is 0.
                    element.strokeOpacity = joStroke?.optDouble("opacity", 1.0)?.toFloat() ?: 0f
                    parent.vectorStrokes!!.add(element)
                }

                if (fillColor != null) {
                    logVerbose("joShape fill color: $fillColor")
                    element.url = url
                    element.fillColor = fillColor
                    // Safe to assert because fillColor is only non-null when the fill object
                    // exists.
                    element.opacity = joFill!!.optDouble("opacity", 1.0).toFloat()
                    parent.vectorShapes!!.add(element)
                }
            }

            logVerbose("editorElement editorElement.vectorShapes?.size: ${parent.vectorShapes?.size}")
            logVerbose("editorElement editorElement.vectorStrokes?.size: ${parent.vectorStrokes?.size}")
        }
    }

    private fun parseLogoElementFromDictIntoElement(jo: JSONObject, element: EditorElement) {
        parseCommonPropertiesFromDictIntoElement(jo, element)
        parseInnerShapesFromDictIntoElement(jo, element)
        // The url comes from "thumb_src.url"; an HTTP url also gets a derived thumbnail url.
        element.url = jo.optJSONObject("thumb_src")?.optStringNull("url")
        if (element.url?.let { isHttpUrl(it) } == true)
            element.thumbUrl = replaceUrlSegment(element.url!!, "/thumb/")
        element.isVector = jo.optBoolean("is_vector")
    }

    private fun parseShapeElementFromDictIntoElement(jo: JSONObject, element: EditorElement) {
        parseCommonPropertiesFromDictIntoElement(jo, element)
        element.fillColor = jo.optJSONObject("fill")?.optStringNull("color")
        element.strokeColor = jo.optJSONObject("stroke")?.optStringNull("color")
        // Stroke opacity defaults to 0, and strokeWidth stays null without a "stroke" object.
        element.strokeOpacity = jo.optJSONObject("stroke")?.optDouble("opacity", 0.0)?.toFloat() ?: 0f
        element.strokeWidth = jo.optJSONObject("stroke")?.optDouble("width", 0.0)?.toFloat()
    }

    private fun parseStickerElementFromDictIntoElement(jo: JSONObject, parent: EditorElement, context: Context?, track: Boolean) {
        parseCommonPropertiesFromDictIntoElement(jo, parent)
        parseInnerShapesFromDictIntoElement(jo, parent)
        // getJSONObject throws JSONException when a sticker has no "texts" object.
        val joTexts = jo.getJSONObject("texts")
        if (joTexts.length() > 0) {
            val list = ArrayList<EditorElement>()
            for (key in joTexts.keys()) {
                val joText = joTexts.getJSONObject(key)
                // Texts are parsed directly rather than through the JSON constructor, so they get
                // no permission merge of their own and share the sticker's permissions object.
                val element = EditorElement(if (joText.has("id")) joText.getString("id") else key, ElementType.textInsideSticker)
                element.innerElementKey = key
                element.parentId = parent.id
                element.parent = parent
                parseTextElementFromDictIntoElement(joText, element, track)
                element.permissions = parent.permissions
                addTextInsideStickerApplicableActions(element, context)
                list.add(element)
            }
            parent.stickerTexts = list
        }
        if (jo.has("inner_element")) {
            logVerbose("GOT INNER ELEMENT")
            parent.innerElementDict = jo.getJSONObject("inner_element")
        }
    }

    private fun parseTextElementFromDictIntoElement(jo: JSONObject, element: EditorElement, track: Boolean) {
        // Average of the array values under the key, or else the plain number under it
        fun getAverageValue(joSpacing: JSONObject, key: String): Float = joSpacing.optJSONArray(key)?.let { ja ->
            (0 until ja.length()).map { ja.optDouble(it, 0.0) }.average().takeUnless { it.isNaN() }?.toFloat()
        } ?: joSpacing.optDouble(key, 0.0).toFloat()

        // getAverageValue averages an array, so [2, 4] gives 3. An empty array gives NaN, which
        // falls back to optDouble on the same key; that does not read an array as a number and
        // gives 0.
        parseCommonPropertiesFromDictIntoElement(jo, element)
        element.text = jo.getString("content")

        val joFont = jo.getJSONObject("font")
        val familyName = joFont.getString("family").trim('\'')
        // Missing font size uses scaledSize(16).
        val size = joFont.optDouble("size", scaledSize(16).toDouble()).toFloat()
        val isItalic = joFont.has("style") && joFont.getString("style") == "italic"

        // A numeric weight is used as is. The string "bold" parses to 0 and becomes 700, and a
        // missing or zero weight becomes 400.
        var weight = if (joFont.has("weight")) {
            joFont.optInt("weight").let {
                if (it == 0 && joFont.optString("weight") == "bold") 700 else it
            }
        } else 0
        if (weight == 0) {
            weight = 400
            logVerbose("NO WEIGHT - USING 400")
        }

        var missing = true
        // An unknown family becomes a placeholder, and its style name is built from weight and
        // italic; for example weight 700 italic asks fontVariantName for "700italic".
        val family = FontFamily.find(familyName)?.also { missing = false } ?: FontFamily.placeholder(familyName)

        var style = if (missing)
            fontVariantName("$weight${if (isItalic) "italic" else ""}")
        else
            family.findStyleByWeight(weight, isItalic)
        // When no exact style is found, the closest one for the same weight and italic flag is
        // used.
        if (style == null) {
            style = family.findClosestStyle(weight, isItalic)
            e("DID NOT FIND STYLE for weight: $weight and italic: $isItalic, using closest one: $style")
        }

        val font = FontVariant(family, style, missing, track)
        val settings = TextSettings(font, size)
        // Bold and italic come from the chosen font variant, not directly from the JSON.
        settings.bold = font.isBold
        settings.italic = font.isItalic
        settings.underlined = jo.optString("decoration") == "underline"
        // "justify" and "justify_start" both map to justified left; unknown anchors map to left,
        // and a missing "anchor" throws JSONException.
        settings.alignment = when (jo.getString("anchor")) {
            "justify" -> TextSettings.Alignment.justifiedLeft
            "justify_start" -> TextSettings.Alignment.justifiedLeft
            "middle" -> TextSettings.Alignment.center
            "end" -> TextSettings.Alignment.right
            "start" -> TextSettings.Alignment.left
            "justify_middle" -> TextSettings.Alignment.justifiedCenter
            "justify_all" -> TextSettings.Alignment.justifiedFull
            "justify_end" -> TextSettings.Alignment.justifiedRight
            else -> TextSettings.Alignment.left
        }
        // Spacing values are only set when a "spacing" object exists.
        jo.optJSONObject("spacing")?.let { joSpacing ->
            settings.paragraphSpacing = getAverageValue(joSpacing, "paragraph")
            settings.letterSpacing = getAverageValue(joSpacing, "letter")
            settings.lineHeight = getAverageValue(joSpacing, "line")
            settings.wordSpacing = getAverageValue(joSpacing, "word")
            settings.margin = getAverageValue(joSpacing, "margin")
        }
        settings.bulletPoints = jo.optBoolean("bullet_points")
        element.textSettings = settings
        // Text color is required; getString throws JSONException when "color" is missing.
        element.fillColor = jo.getString("color")
    }

    private fun parseVideoElementFromDictIntoElement(jo: JSONObject, element: EditorElement) {
        parseCommonPropertiesFromDictIntoElement(jo, element)
        element.autoPlay = jo.optBoolean("autoplay")
        element.moveToNext = jo.optBoolean("movetonext")
        element.videoControls = jo.optBoolean("controls")
        element.fullscreen = jo.optBoolean("fullscreen")
        element.loop = jo.optBoolean("loop")
        element.mute = jo.optBoolean("mute")
        element.isYouTubeVideo = jo.optBoolean("youtube")
        // The url comes from "source.url", falling back to a plain "source" string.
        element.url = jo.optJSONObject("source")?.optStringNull("url") ?: jo.optStringNull("source")
        // The thumbnail comes from "thumb_src", falling back to "thumbnail".
        element.thumbUrl = jo.optStringNull("thumb_src") ?: jo.optStringNull("thumbnail")
    }

    companion object {
        /**
         * Creates the cache folder on every call and names the file after the id, so a changed id
         * points to a different file.
         */
        fun thumbnailFile(id: String): File {
            val dir = File(cacheDir, "editor_thumbnails")
            dir.mkdirs()
            return File(dir, "$id.png")
        }

        /**
         * Several geometric names map to shape. Other names first try the enum name, then, after
         * logging the failure, the first type whose inEditor value matches, else unknown.
         */
        private fun typeFor(type: String) = when (type) {
            "ellipse",
            "circle",
            "line",
            "path",
            "rect",
            "shape" -> ElementType.shape
            else -> {
                try {
                    ElementType.valueOf(type)
                } catch (e: Throwable) {
                    logError(e, 3)
                    ElementType.values().firstOrNull { type == it.inEditor } ?: ElementType.unknown
                }
            }
        }

        /**
         * The continue inside the add argument skips entries for which optStringOrNull yields
         * null, so the list can be shorter than the array.
         */
        fun JSONArray.toStringList() = ArrayList<String>().apply {
            for (i in 0..<this@toStringList.length()) {
                add(this@toStringList.optStringOrNull(i) ?: continue)
            }
        }
    }
}
