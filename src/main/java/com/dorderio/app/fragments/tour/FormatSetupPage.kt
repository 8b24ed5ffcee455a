/*
 * Builds a page of tappable circles, one for each configured entry that matches a cached format,
 * and tracks which format keys the user has enabled. onCreate fills the lateinit configuration
 * from the arguments and seeds enabledFormats from saved state or from each entry's isHeavy flag.
 * Both must be in place before the layout callback in onCreateView reads them. Each circle's click
 * goes to a FormatToggleListener that receives this page and the circle's two overlays. Events
 * either ask for a count of entries with an enabled format or commit the choices to the matched
 * formats. Each reply is posted on the UI thread once the background work finishes.
 */
package com.dorderio.app.fragments.tour

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.certificates.R
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.doAsync
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.inflateView
import com.dorderio.core.util.loadAsap
import com.dorderio.core.util.onLaidOut
import com.dorderio.core.util.placeholderAndError
import com.google.gson.reflect.TypeToken
import app.search.CircleTransformation
import com.dorderio.app.utilities.tintDrawable
import kotlin.math.sqrt
import kotlinx.android.synthetic.main.fragment_format_setup_page.*
import app.model.DesignFormat
import app.model.WeightedId
import org.jetbrains.anko.find
import org.jetbrains.anko.uiThread
import app.picker.CircleLayout
import app.picker.CircleLayout.Circle
import app.setup.FormatToggleListener
import theme.backgroundAccent
import app.util.ThemeUtils.getDrawable as drawable

class FormatSetupPage : ScreenFragment(), CircleLayout {
    override val screen = Screen.FORMAT_SETUP_PAGE
    override fun getLayoutId(): Int = R.layout.fragment_format_setup_page
    /**
     * Required by CircleLayout; placeCircle receives this page as its first argument.
     */
    override val circles = ArrayList<Circle>()

    lateinit var configuration: List<WeightedId>
    @JvmField
    val enabledFormats = linkedMapOf<String, Boolean>()

    override fun onCreateView(bundle: Bundle?) {
        // Clears circles from an earlier call so they are not added twice.
        container.removeAllViews()

        container.onLaidOut(this) { layout ->
            val allWeightsAreUnitary = configuration.all { it.weight == 1 }

            configuration.forEach {
                // Takes the first cached format whose key is the entry's id or one of its
                // alternates. An entry with no match gets no circle.
                val format = Cache.getFormats().distinct().firstOrNull { f -> f.key == it.id || (it.alternates?.contains(f.key) == true) } ?: return@forEach

                // The size factor is sqrt(weight) divided by 4.5, or by 6 on tablets, so circle
                // area grows with weight. For example, weight 4 gives 2 / 4.5 ≈ 0.44 on a phone.
                val circle = CircleLayout.CirclePacker.placeCircle(this, layout, sqrt(if (allWeightsAreUnitary) 2.0 else it.weight.toDouble()) / (if (isTablet) 6.0 else 4.5))
                val flFormatCircle = layout.inflateView(R.layout.item_format_circle, false)
                circle.applyLayout(flFormatCircle.layoutParams as ViewGroup.MarginLayoutParams)
                flFormatCircle.find<View>(R.id.vSelector).layoutParams.apply {
                    (circle.radius * CircleLayout.CircleDefaults.sqrt2).toInt().let {
                        height = it
                        width = it
                    }
                }

                flFormatCircle.find<TextView>(R.id.tvName).let { tvName ->
                    tvName.maxLines = format.displayName.count { it.toString() == " " } + 1
                    tvName.text = format.displayName.replace(' ', '\n')
                }

                flFormatCircle.find<ImageView>(R.id.ivImage).let { ivImage ->
                    val path = if (format is DesignFormat) format.url else format.formats.firstOrNull()?.url
                    val creator = path.loadAsap()
                            .fit()
                            .centerCrop()
                    val backgroundAccent = layout.context?.backgroundAccent

                    // The accent circle is only used as placeholder when it cannot be tinted
                    if (backgroundAccent == null || drawable(R.drawable.circle_accent, layout.context).tintDrawable(backgroundAccent) == null)
                        creator.placeholderAndError(R.drawable.circle_accent)
                    creator
                            .transform(CircleTransformation("format_${format.key}"))
                            .into(ivImage)
                }

                flFormatCircle.find<View>(R.id.vOverlay).let { vOverlay ->
                    flFormatCircle.find<View>(R.id.vOverlaySelected).let { vOverlaySelected ->
                        val enabled = enabledFormats[format.key] == true

                        // An enabled format hides the dark overlay and shows the selected overlay
                        // at half alpha. A disabled one shows the dark overlay at 0.9.
                        vOverlay.alpha = if (enabled) 0f else 0.9f
                        vOverlaySelected.alpha = if (enabled)0.5f else 0f

                        flFormatCircle.setOnClickListener(FormatToggleListener(this@FormatSetupPage, format, vOverlay, vOverlaySelected))
                    }
                }

                container.addView(flFormatCircle)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no argument, the configuration is empty and the page shows no circles.
        configuration = arguments?.getFromBundle("item", object : TypeToken<List<WeightedId>>() {}) ?: listOf()

        // Only enabled keys were saved, so every restored key becomes true. The run block below
        // runs only when there is no saved list.
        savedInstanceState?.getStringArrayList("enabled_formats")?.forEach {
            enabledFormats[it] = true
        } ?: run {
            configuration.forEach {
                // By default, heavy entries start enabled, and so do all of their alternate ids.
                val heavy = it.isHeavy
                enabledFormats[it.id] = heavy
                it.alternates?.forEach { id ->
                    enabledFormats[id] =  heavy
                }
            }
        }
    }

    fun onEventMainThread(event: Event) {
        if (event.command == "cmdRequestEnabledFormatsCount") {
            doAsync {
                // Counts configuration entries, not formats. An entry counts as 1 if any matching
                // cached format is enabled, so an entry whose id is off but whose alternate is on
                // still counts. The local name shadows the field, hence the explicit this@ below.
                val enabledFormats = configuration.sumBy {
                    if (Cache.getFormats().distinct().any { f -> (f.key == it.id || (it.alternates?.contains(f.key) == true)) && this@FormatSetupPage.enabledFormats[f.key] == true }) {
                        1
                    } else {
                        0
                    }
                }

                uiThread {
                    Event("cmdProvideEnabledFormatsCount", enabledFormats).post(0)
                }
            }
        } else if (event.command == "cmdCommitFormatConfiguration") {
            doAsync {
                configuration.forEach {
                    // The entry is on if its id or any alternate is enabled, and the result is
                    // applied only to the first matching cached format.
                    val enableAny = enabledFormats[it.id] == true || it.alternates?.any { enabledFormats[it] == true } == true

                    Cache.getFormats().distinct().firstOrNull { f -> f.key == it.id || (it.alternates?.contains(f.key) == true) }?.setMenuSectionEnabled(enableAny)
                }

                uiThread {
                    // Posted after the loop has set every section.
                    Event("cmdCommittedFormatConfiguration").post(0)
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Saves only the enabled keys, and onCreate restores each of them as true.
        outState.putStringArrayList(
                "enabled_formats",
                enabledFormats.filter { it.value }.entries.mapTo(ArrayList()) { it.key }
        )
    }
}
