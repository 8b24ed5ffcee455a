package fonts

import app.model.FontFamily
import com.dorderio.certificates.R

/** The font families the app ships as font resources, found before any downloaded family. */
object DefaultFonts {
    /** Family -> style (Google Fonts variant name) -> font resource. */
    @JvmField
    val resources: Map<String, Map<String, Int>> = mapOf(
        "Nunito" to linkedMapOf(
            "regular" to R.font.nunito,
            "italic" to R.font.nunito_italic,
            "600" to R.font.nunito_semibold,
            "700" to R.font.nunito_bold,
            "700italic" to R.font.nunito_bold_italic
        )
    )

    /** The shipped families; each style maps to its resource file under res/font. */
    @JvmField
    val families: List<FontFamily> = resources.map { (family, styles) ->
        FontFamily(family).apply {
            // The LinkedHashMap keeps the style order of resources. "regular" has no suffix and
            // gives res/font/nunito.ttf; "700" gives res/font/nunito_bold.ttf.
            this.styles = styles.mapValuesTo(LinkedHashMap()) { (style, _) ->
                "res/font/${family.lowercase()}${fileSuffixes[style] ?: ""}.ttf"
            }
        }
    }

    /**
     * This is a getter because families is built during object initialization, before a stored
     * value declared here would be set.
     */
    private val fileSuffixes: Map<String, String>
        get() = mapOf("italic" to "_italic", "600" to "_semibold", "700" to "_bold", "700italic" to "_bold_italic")
}
