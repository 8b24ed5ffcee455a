/*
 * Holds a design template read by Gson, whose JSON fields have private setters, so only id,
 * clearName and the transient size change it from outside. Equality, hashing and toString use id
 * alone. Subclasses can override getUrlForSize to pick a url for given dimensions.
 */
package app.model

import com.dorderio.app.model.Cache
import com.dorderio.app.model.Project
import com.dorderio.app.model.Size
import app.model.DesignFormat as Format
import com.google.gson.annotations.SerializedName

open class DesignTemplate : Sized {
    @SerializedName("id")
    var id: Long = 0L

    @SerializedName("format")
    var format: Long = 0L
        private set

    @SerializedName("name")
    var name: String? = null
        private set

    fun clearName() {
        name = null
    }

    /**
     * The JSON key "cover" is also read into this field.
     */
    @SerializedName(value = "url", alternate = ["cover"])
    var url: String? = null
        private set

    @SerializedName("credits")
    private var credits: Int? = null

    @SerializedName("is_premium")
    var isPremium: Boolean = false
        private set

    @Transient
    private var templateSize: Size? = null

    override fun getSize(): Size? = templateSize

    override fun setSize(size: Size?) {
        templateSize = size
    }

    open fun getUrlForSize(width: Double?, height: Double?, keepAspect: Boolean) = url

    final override fun toString(): String = id.toString()

    final override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as DesignTemplate

        if (id != other.id) return false

        return true
    }

    final override fun hashCode(): Int = id.hashCode()

    /**
     * Without a stored credits value, a format keyed "presentation" or whose campaign is keyed
     * "presentations" costs 2, and any other or null format costs 1.
     */
    fun getCredits(format: Format?) = credits ?: if (format?.key == "presentation" || format?.findByCampaign()?.key == "presentations") 2 else 1

    fun findPage(): Format? = Cache.formatsFlattened.firstOrNull { it.id == format }

    /**
     * Format dimensions come first; without them the project's first page supplies width and
     * height, else null is passed.
     */
    fun formatDimensions(format: Format?, project: Project?, keepAspect: Boolean): String? {
        val width = format?.width?.toDouble() ?: project?.pages?.firstOrNull()?.width
        val height = format?.height?.toDouble() ?: project?.pages?.firstOrNull()?.height
        return getUrlForSize(width, height, keepAspect)
    }
}
