/*
 * Shows a grid of color swatches for choosing or managing colors. The list comes from an
 * "argColors" argument, or else from recent or default colors depending on colorsType, which
 * onCreate sets from the index argument before anything reads it. In picker or placeholder-setup
 * contexts, a tap hands the color back to the host activity as "item" and finishes it. Otherwise a
 * popup menu offers copy, add to palette or remove, or the hex value is copied to the clipboard.
 * Palette events keep brandKitPalette and the "argPalette" argument in step.
 */
package com.dorderio.app.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.cardview.widget.CardView
import com.dorderio.app.Screen
import com.dorderio.app.fragments.editor.ColorsType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitPalette
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.addToRecentColors
import com.dorderio.app.utilities.hasPermission
import com.dorderio.app.utilities.recentColors
import com.dorderio.app.utilities.test.colorPicker
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.RecyclerScreenFragment
import ui.indexArgument
import ui.args
import org.json.JSONObject
import app.menu.TintedPopupMenu
import util.copyToClipboard
import app.util.ThemeUtils.getDimensionPixels
import resources.dpToPxInt
import app.util.ThemeUtils.formatString
import com.dorderio.core.util.toHexColor

class Colors : RecyclerScreenFragment<Int>() {
    companion object {
        const val defaultIndex = 0
    }

    override val isSwipeRefreshEnabled: Boolean
        get() = true

    override val screen: Screen
        get() = Screen.COLORS

    private var addToRecent = true
    var colorsType = ColorsType.RECENT
    private var brandKitContext = BrandKitContext.defaultContext()
    var brandKitPalette: BrandKitPalette? = null
    private var isRecent = true

    /**
     * An "argColors" list takes precedence; only RECENT reads recentColors, and every other type
     * falls back to ColorsType.defaultColors.
     */
    override val cache: List<Int>
        get() = (args.getIntegerArrayList("argColors")
            ?: if (colorsType == ColorsType.RECENT) recentColors else ColorsType.defaultColors)

    /**
     * This is the screen width minus the 12dp left and right padding set in loadData2, divided by
     * one circle plus a margin on each side. For example, 1000px left over with 120px per circle
     * gives 8 columns after integer division.
     */
    override val spanCount: Int
        get() = ((screenSize.x - 24.dpToPxInt()) / (getDimensionPixels(R.dimen.color_circle_diameter) + getDimensionPixels(R.dimen.color_circle_margin) * 2))

    override fun getLayoutId(): Int = R.layout.fragment_static_list

    override fun loadData2(earlierResult: Bundle?) {
        super.loadData2(earlierResult)
        when (colorsType) {
            // Picks the colorPicker list entry for the current type and passes recyclerView to its
            // set; unmapped types yield null, so set is not called.
            ColorsType.DESIGN, ColorsType.EXTRACTED -> colorPicker.colorList.inDesign
            ColorsType.RECENT -> colorPicker.colorList.recent
            ColorsType.DEFAULT -> colorPicker.colorList.more
            else -> null
        }?.set(recyclerView)

        recyclerView.setPadding(
            12.dpToPxInt(),
            8.dpToPxInt(),
            12.dpToPxInt(),
            8.dpToPxInt()
        )
    }

    override fun getLayoutRes(viewType: Int) = R.layout.item_color

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The current value (true) is the fallback when the argument is absent.
        addToRecent = args.getBoolean("argShowBrandKitAndAddToRecent", addToRecent)
        // indexArgument is used directly as an index into values(), so an out-of-range index
        // throws.
        colorsType = ColorsType.values()[indexArgument]

        // The containsKey guard keeps the default context instead of taking getInt's 0 for a
        // missing key.
        if (args.containsKey("argBrandKitContext"))
            brandKitContext = BrandKitContext.values()[args.getInt("argBrandKitContext")]

        // The palette arrives as a JSON string; malformed JSON makes the JSONObject constructor
        // throw.
        brandKitPalette = args.getString("argPalette")?.let { BrandKitPalette(JSONObject(it)) }

        isRecent = colorsType == ColorsType.RECENT
    }

    @Suppress("UNUSED")
    fun onEventMainThread(event: Event) {
        // Only fragments opened with a palette react, and only to updates for the same palette id.
        if (event.command == "cmdBrandKitPaletteUpdated" && arguments?.containsKey("argPalette") == true) {
            (event.payload as? BrandKitPalette)?.let {
                if (it.id == brandKitPalette?.id) {
                    // When enabled is true, the palette and its argument are dropped. Otherwise
                    // the updated JSON is written back into arguments, so a recreated fragment
                    // restores the newer palette.
                    brandKitPalette = if (event.enabled == true) {
                        arguments?.remove("argPalette")
                        null
                    } else {
                        arguments?.putString("argPalette", it.toJsonWithId().toString())
                        it
                    }
                }
            }
        }
    }

    // The palette takes new colors while it has fewer than 6 and the user may manage its assets
    fun canEditPalette() = brandKitPalette?.colors?.size?.let { size -> size < 6 && !(brandKitContext.isCompany && !hasPermission("assets_manage")) } == true

    override fun createViewHolder(viewType: Int, v: View): RecyclerViewHolder<Int> = ColorViewHolder(v)

    inner class ColorViewHolder(v: View) : BaseRecyclerHolder(v, 0) {
        val cardView: CardView = v.findViewById(R.id.cvCircle)

        override fun bind(position: Int, item: Int) {
            // Each item is a packed color int used directly as the card color.
            cardView.setCardBackgroundColor(item)
        }
    }

    fun onItemClick(v: View, position: Int, longClick: Boolean) {
        items[position].let { color ->
            if (!longClick && (brandKitContext.isPlaceholderSetup || brandKitContext.isPicker)) {
                // The color is recorded as recent before it is returned, unless the launch
                // argument turned this off.
                if (addToRecent)
                    addToRecentColors(color)

                activity?.run {
                    setResult(Activity.RESULT_OK, Intent().putExtra("item", color))
                }
                activity?.finish()
            } else if (canEditPalette() || isRecent) {
                val hexColor = color.toHexColor()

                activity?.let { activity ->
                    TintedPopupMenu(activity, v).apply {
                        // Relabels the delete entry with the "remove" string from Stripe's
                        // resources.
                        setTitleOverrides(R.id.delete to com.stripe.android.R.string.remove)
                        tintedIconIds = intArrayOf(R.id.copy, R.id.add_to_brand_kit, R.id.delete)

                        inflate(R.menu.color)

                        menu.findItem(R.id.copy).let { item ->
                            colorPicker.button.copy.set(item)
                            item.title = hexColor
                        }

                        // Rechecked here to hide the add entry. When canEditPalette is true,
                        // brandKitPalette is known to be non-null, which the !! below relies on.
                        if (canEditPalette()) {
                            menu.findItem(R.id.add_to_brand_kit).let { item ->
                                colorPicker.button.addToBrandKit.set(item)
                                item.title =
                                    formatString(R.string.add_to_s, brandKitPalette!!.name ?: brandKitPalette!!.id)
                            }
                        } else {
                            menu.removeItem(R.id.add_to_brand_kit)
                        }

                        // Removal is offered only for the recent list.
                        if (isRecent) {
                            colorPicker.button.remove.set(menu.findItem(R.id.delete))
                        } else {
                            menu.removeItem(R.id.delete)
                        }

                        // The listener gets both the hex text and the raw int, so its actions need
                        // not convert again.
                        setOnMenuItemClickListener(FragmentViewListener(this@Colors, hexColor, color))
                    }.show()
                }
            } else {
                // When nothing can be edited, any tap or long-press just copies the hex value.
                activity?.let { copyToClipboard(it, color.toHexColor()) }
            }
        }
    }

    /**
     * Both click overrides route to the three-argument handler and differ only in the longClick
     * flag.
     */
    override fun onItemLongClick(position: Int, v: View) {
        onItemClick(v, position, true)
    }

    override fun onItemClick(position: Int, itemView: View) {
        onItemClick(itemView, position, false)
    }

    /**
     * The items come only from cache, so a network refresh has nothing to load.
     */
    override fun refreshFromNetwork() = Unit

    override val isPageLoading: Boolean
        get() = false

    override val dividerSize: Int
        get() = 2.dpToPxInt()
}
