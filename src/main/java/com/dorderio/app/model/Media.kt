/*
 * Models one picked photo or video item, tagged with an integer type code from the companion
 * constants. It adapts the item to the StockMedia license fields by routing licenseId through
 * mediaId and thumbSize through size. Facebook Graph photo objects become items through
 * photoFromFacebookMedia. An online item is turned back into a JSONObject for sending by
 * prepareOnlinePhotoDictionaryForSending, which reads mediaId, epochDate, description and
 * platformPhotoSizes.
 */
package com.dorderio.app.model

import com.dorderio.core.util.Logger2
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable

class Media(var type: Int)
    : StockMedia(), Serializable {
    companion object {
        private const val serialVersionUID = 1L

        // Static fields for the Java callers (Media.typeAsset etc.)
        @JvmField
        var typeEmpty = -1
        @JvmField
        var typeLocalUrl = 1
        @JvmField
        var typeLibrary = 2
        @JvmField
        var typeFacebook = 3
        @JvmField
        var typeInstagram = 4
        @JvmField
        var typeOnlineUrl = 5
        @JvmField
        var typeAsset = 0
        @JvmField
        var typeYouTubeVideo = 6

        /**
         * A photo of a Facebook Graph API photos page: its largest image ("images" come largest
         * first) and its thumbnail ("picture").
         */
        fun photoFromFacebookMedia(jo: JSONObject): Media = Media(typeFacebook).apply {
            // optString yields an empty string, not null, when "id" is absent, so mediaId is set
            // to a non-null value by this factory.
            mediaId = jo.optString("id")
            thumbUrl = jo.optString("picture").takeIf { it.isNotEmpty() }
            // Only the first entry of "images" is read; if the array is missing or empty, url and
            // fileUrl stay unset and size keeps its 300 x 300 default.
            jo.optJSONArray("images")?.optJSONObject(0)?.let { image ->
                url = image.optString("source")
                fileUrl = url
                size = Size(image.optInt("width"), image.optInt("height"))
            }
        }
    }

    var assetId: String? = null

    var assetName: String? = null

    @Transient
    var platformPhotoId: String? = null

    var platformPhotoSizes: String? = null

    var selected = false

    var epochDate: Long = 0L

    var checkedExif = false

    var size: Size = Size(300, 300)

    var fileUrl: String? = null

    var confirmedExtension: String? = null

    override var licenseId: String
        get() = mediaId ?: ""
        set(value) {
            mediaId = value
        }

    override var thumbSize: Size?
        get() = size
        set(value) {
            // A null assignment is ignored, so size can never be cleared through this property.
            if (value != null) size = value
        }

    override fun copyLicenseDataFrom(other: StockMedia) {
        super.copyLicenseDataFrom(other)
        // Runs after the superclass copy so these assignments win; copying from a Media whose
        // mediaId is null gives this item an empty string, because licenseId maps null to "".
        mediaId = other.licenseId
        size = other.thumbSize ?: size
    }

    var flippedVertically = false

    var flippedHorizontally = false

    var backgroundRemoved = false

    var orientation = 0

    @Transient
    var justCreated = false

    var svgString: String? = null

    @Transient
    var progress = 0f

    var mediaId: String? = null

    override fun hashCode(): Int {
        // Hashes url only, while equals compares only type and url, so two
        // items with equal url and type always hash alike.
        return url?.hashCode() ?: 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares exact runtime classes, so an instance of a subclass never equals a plain Media.
        if (other == null || Media::class.java != other.javaClass) return false
        val media = other as Media?
        return !(type != media!!.type || url != media.url)

    }

    fun isOnlinePhoto() = type in arrayOf(typeFacebook, typeInstagram, typeLibrary, typeOnlineUrl)

    fun isUploadable() = type in arrayOf(typeAsset, typeYouTubeVideo)

    var uploadAsyncResponse: String? = null

    @Throws(JSONException::class)
    fun prepareOnlinePhotoDictionaryForSending(): JSONObject {
        val dicMedia = JSONObject()

        // Starts as "ANDROID" and stays so unless the item is a library item or platformPhotoSizes
        // is set, which overwrite it below.
        dicMedia.put("type", "ANDROID")
        dicMedia.put("id", mediaId)
        dicMedia.put("date", "$epochDate")

        var desc: String? = description

        if (desc?.isNotBlank() == true)
            dicMedia.put("comment", desc)

        if (type == typeLibrary) {
            dicMedia.put("type", "INKIVE")
        }
        else {
            platformPhotoSizes?.let { media ->
                Logger2.log("desc: $media")
                Logger2.log("platformPS to string: $media")

                // platformPhotoSizes must hold JSON object text; anything else makes JSONObject
                // throw JSONException out of this method.
                val dicPlatformPhotoSizes = JSONObject(media)
                Logger2.log("platformPS to string2: $dicPlatformPhotoSizes")

                dicMedia.put("data", dicPlatformPhotoSizes)
                dicMedia.put("type", if (type == typeFacebook) "FACEBOOK" else "INSTAGRAM")
            }
        }

        return dicMedia
    }
}
