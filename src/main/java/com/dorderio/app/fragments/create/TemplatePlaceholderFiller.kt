/*
 * Shows one section's placeholders as a recycler list, with one layout and holder per
 * TemplateAssetType, and writes the user's input into each item's value in place. Text rows get a
 * CounterTextWatcher that knows this fragment and the row position; colour rows return through
 * onActivityResult with REQUEST_COLOR, and image rows through cmdMediaSelected and
 * cmdPhotoUploaded events. Both picks record their row in pendingPosition before leaving the
 * screen, and the value is saved across re-creation; a second pick replaces the first. showEmpty,
 * set from outside, makes later binds mark empty entries, and hasOverlongText reports text over
 * its limit.
 */
package com.dorderio.app.fragments.create

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.listeners2.ActionClickListener
import app.model.TemplatePlaceholder
import com.dorderio.app.Screen
import com.dorderio.app.activity.ActivityClickListener
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.activity.PhotoPickerActivity
import com.dorderio.app.activity.main.ColorPickerActivity
import com.dorderio.app.fragments.ViewClickDispatcher
import com.dorderio.app.model.Event
import com.dorderio.app.model.TemplateAssetType
import com.dorderio.app.network.EditorUploader
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.fromJson
import com.dorderio.core.util.loadPath
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.reflect.TypeToken
import com.dorderio.core.util.FragmentArgs

/**
 * One page of the template automation: the placeholders of one section, each filled in by the
 * user (text typed in, colour and image picked). TemplateAutomationActivity owns the values; this
 * page edits its [items] in place.
 */
class TemplatePlaceholderFiller : RecyclerScreenFragment<TemplatePlaceholder>() {
    /**
     * A named subclass keeps the full List<TemplatePlaceholder> type at runtime for parsing the
     * argOptions JSON.
     */
    private class PlaceholderListType : TypeToken<List<TemplatePlaceholder>>()

    override val screen = Screen.TEMPLATE_PLACEHOLDER_FILLER

    /** Set once the page was validated: empty entries are then marked. */
    @JvmField
    var showEmpty = false

    /** Index of this page's section in the activity. */
    val sectionIndex: Int get() = arguments?.getInt("index") ?: 0

    /** Position whose colour or image is being picked. */
    private var pendingPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // -1 means no pick is pending; restoring the saved value lets a result that arrives after
        // re-creation still find its row.
        pendingPosition = savedInstanceState?.getInt("argPendingPosition", -1) ?: -1
    }

    /** The section's entries come with the arguments; later changes arrive through setItems. */
    override fun loadData(savedInstanceState: Bundle?) {
        super.loadData(savedInstanceState)
        // Arguments are parsed only while the list is empty, so values already set are not
        // replaced by the original JSON.
        if (items.isEmpty())
            fromJson(arguments, "argOptions", PlaceholderListType())?.let { setItems(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("argPendingPosition", pendingPosition)
    }

    fun setItemText(position: Int, text: String) {
        // An out-of-range position is ignored, and the adapter is not notified.
        items.getOrNull(position)?.value = text
    }

    /** Whether a text entry is longer than its placeholder allows; the page cannot be left then. */
    fun hasOverlongText(): Boolean = items.any { item ->
        val max = item.config.maxLength
        // Only TEXT entries with a maxLength count, and a null value counts as length 0; e.g.
        // maxLength 20 with a 21-character value gives true.
        item.config.assetType == TemplateAssetType.TEXT && max != null && (item.value?.length ?: 0) > max
    }

    /**
     * The view type is the asset type's ordinal; getLayoutRes and createViewHolder turn it back
     * into the enum with values()[viewType].
     */
    override fun getItemViewType(position: Int): Int = items[position].config.assetType.ordinal

    override fun getLayoutRes(viewType: Int): Int = when (TemplateAssetType.values()[viewType]) {
        TemplateAssetType.TEXT -> R.layout.item_template_placeholder_text
        TemplateAssetType.COLOR -> R.layout.item_template_placeholder_color
        // IMAGE and LOGO share a layout and holder; only the picking flow tells them apart, see
        // flowFor.
        TemplateAssetType.IMAGE, TemplateAssetType.LOGO -> R.layout.item_template_placeholder_image
        TemplateAssetType.SECTION -> R.layout.item_template_placeholder_section
    }

    override fun createViewHolder(viewType: Int, itemView: View): RecyclerViewHolder<TemplatePlaceholder> =
        when (TemplateAssetType.values()[viewType]) {
            TemplateAssetType.TEXT -> TextPlaceholderViewHolder(itemView)
            TemplateAssetType.COLOR -> ColorPlaceholderViewHolder(itemView)
            TemplateAssetType.IMAGE, TemplateAssetType.LOGO -> ImagePlaceholderViewHolder(itemView)
            TemplateAssetType.SECTION -> SectionViewHolder(itemView)
        }

    /**
     * requireContext throws when detached; here it is only called from bind.
     */
    private fun color(id: Int) = ContextCompat.getColor(requireContext(), id)

    /**
     * Besides choosing the picker's flow, this is how onEventMainThread tells whether an event
     * belongs to the pending row.
     */
    private fun flowFor(item: TemplatePlaceholder) =
        if (item.config.assetType == TemplateAssetType.LOGO) MediaPickingFlow.TEMPLATE_PLACEHOLDER_LOGO
        else MediaPickingFlow.TEMPLATE_PLACEHOLDER_IMAGE

    private fun pickColor(position: Int) {
        val activity = activity ?: return
        // Recorded before leaving so onActivityResult knows which row the colour is for.
        pendingPosition = position

        // The current value is offered as the starting colour when it parses, e.g. "#FF8800"; null
        // or unparsable values pass null.
        startActivityForResult(
            FragmentArgs.createIntent(
                activity, ColorPickerActivity::class.java,
                "argDisableNoColorOption" to true,
                "argShowBrandKitAndAddToRecent" to false,
                "item" to items[position].value?.let { runCatching { android.graphics.Color.parseColor(it) }.getOrNull() }
            ),
            REQUEST_COLOR
        )
    }

    private fun pickImage(position: Int) {
        val activity = activity ?: return
        pendingPosition = position

        // No request code is used: the chosen image comes back as events carrying this flow.
        startActivity(FragmentArgs.createIntent(activity, PhotoPickerActivity::class.java, "argMediaPickingFlow" to flowFor(items[position]).name))
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_COLOR && resultCode == Activity.RESULT_OK && data != null) {
            // A missing extra reads as 0.
            val color = data.getIntExtra("item", 0)
            // Alpha is masked off and the rest written as six hex digits, e.g. 0xFF3366CC becomes
            // "#3366CC"; a pendingPosition of -1 matches no item.
            items.getOrNull(pendingPosition)?.value = String.format("#%06X", 0xFFFFFF and color)
            notifyItemChanged(toAdapterPosition(pendingPosition))
        }
    }

    fun onEventMainThread(event: Event) {
        val flow = event.flow
        val item = items.getOrNull(pendingPosition)

        // Events are dropped unless the flow is a template automation flow, a row is pending, the
        // flow matches that row's type and the fragment is attached; e.g. a logo pick never fills
        // a pending IMAGE row.
        if (flow == null || !flow.isTemplateAutomation() || item == null || flow != flowFor(item) || !isAdded)
            return

        when (event.command) {
            "cmdMediaSelected" -> {
                val media = event.media ?: return

                // Uploadable media goes through EditorUploader at original size; other media posts
                // cmdPhotoUploaded directly with the same flow, which the branch below handles.
                if (media.isUploadable())
                    EditorUploader(requireActivity(), listOf(media), EditorUploader.PhotoResizingLogic.Original, null, flow).startUploads()
                else
                    Event("cmdPhotoUploaded", flow = flow, media = media).post(0L)
            }
            "cmdPhotoUploaded" -> {
                // A cmdPhotoUploaded without media clears the value.
                item.value = event.media?.url
                notifyItemChanged(toAdapterPosition(pendingPosition))
            }
        }
    }

    /** Label, tooltip and the stroke that marks an entry as empty, filled or invalid. */
    abstract inner class PlaceholderViewHolder(v: View) : BaseRecyclerHolder(v, 0) {
        val label: TextView = v.findViewById(R.id.tvLabel)
        val bInfo: View = v.findViewById(R.id.bInfo)

        @JvmField
        val closeTooltip: View = v.findViewById(R.id.bCloseTooltip)

        @JvmField
        val tooltipText: TextView = v.findViewById(R.id.tvTooltip)

        // Getter forms of the two fields above, for Java callers that use them (ActivityClickListener).
        fun getCloseTooltip(): View = closeTooltip

        fun getTooltipText(): TextView = tooltipText

        override fun bind(position: Int, item: TemplatePlaceholder) {
            label.text = item.config.label
            tooltipText.text = item.config.tooltip
            bInfo.visibility = if (item.config.tooltip.isNullOrEmpty()) View.GONE else View.VISIBLE
            // Every bind closes the tooltip, so a recycled row never shows one left open from
            // another item.
            closeTooltip.visibility = View.GONE
            tooltipText.visibility = View.GONE
        }
    }

    /** Colour and image entries: a bubble with the tooltip replaces the pick button while open. */
    abstract inner class PickPlaceholderViewHolder(v: View) : PlaceholderViewHolder(v) {
        @JvmField
        val tooltip: View = v.findViewById(R.id.vTooltip)

        @JvmField
        val pickButton: View = v.findViewById(R.id.bPick)

        // Getter forms of the two fields above, for Java callers that use them (ActivityClickListener).
        fun getTooltip(): View = tooltip

        fun getPickButton(): View = pickButton

        val vStroke: View = v.findViewById(R.id.vStroke)

        override fun bind(position: Int, item: TemplatePlaceholder) {
            super.bind(position, item)

            // Likewise the pick button is restored and the tooltip bubble hidden on every bind.
            tooltip.visibility = View.GONE
            pickButton.visibility = View.VISIBLE
            // The stroke is marked only after validation has set showEmpty and the value is still
            // null or empty.
            vStroke.isActivated = showEmpty && item.value.isNullOrEmpty()
        }
    }

    inner class TextPlaceholderViewHolder(v: View) : PlaceholderViewHolder(v) {
        @JvmField
        val editText: EditText = v.findViewById(R.id.etValue)

        @JvmField
        val counter: TextView = v.findViewById(R.id.tvCounter)

        val inputLayout: TextInputLayout = v.findViewById(R.id.tilValue)

        /**
         * Kept so the next bind can detach it before setText; otherwise a watcher made for an
         * earlier position would react to the new row's text.
         */
        private var watcher: CounterTextWatcher? = null

        init {
            bInfo.setOnClickListener(ActivityClickListener(this, 14))
            closeTooltip.setOnClickListener(ActionClickListener(this, 13))
        }

        fun setStrokeColor(color: Int) {
            inputLayout.boxStrokeColor = color
        }

        override fun bind(position: Int, item: TemplatePlaceholder) {
            super.bind(position, item)

            watcher?.let { editText.removeTextChangedListener(it) }

            val max = item.config.maxLength
            counter.visibility = if (max != null) View.VISIBLE else View.GONE
            // Orange marks a still-empty entry once showEmpty is on; otherwise the stroke uses the
            // accent colour.
            setStrokeColor(color(if (showEmpty && item.value.isNullOrEmpty()) R.color.orange else R.color.accent))

            // Runs after the old watcher is removed and before the new one is added, so filling
            // the field triggers no watcher.
            editText.setText(item.value)

            // Without a maxLength the limit passed is Int.MAX_VALUE, which no text length can
            // exceed.
            watcher = CounterTextWatcher(this, max ?: Int.MAX_VALUE, color(R.color.error), this@TemplatePlaceholderFiller,
                color(R.color.orange), color(R.color.accent), position).also {
                editText.addTextChangedListener(it)
                // Draws the counter and stroke for the bound text.
                it.onTextChanged(editText.text ?: "", 0, 0, 0)
            }
        }
    }

    inner class ColorPlaceholderViewHolder(v: View) : PickPlaceholderViewHolder(v) {
        val ivColor: ImageView = v.findViewById(R.id.ivColor)

        init {
            bInfo.setOnClickListener(ViewClickDispatcher(this, 7))
            closeTooltip.setOnClickListener(ActivityClickListener(this, 13))
            // A click whose recyclerPosition is outside items.indices is ignored.
            pickButton.setOnClickListener { recyclerPosition.takeIf { it in items.indices }?.let { pickColor(it) } }
        }

        override fun bind(position: Int, item: TemplatePlaceholder) {
            super.bind(position, item)

            // Values that parseColor rejects, e.g. "blue-ish", hide the swatch instead of
            // throwing.
            val color = item.value?.let { runCatching { android.graphics.Color.parseColor(it) }.getOrNull() }
            ivColor.visibility = if (color != null) View.VISIBLE else View.GONE
            color?.let { ivColor.setColorFilter(it) }
        }
    }

    inner class ImagePlaceholderViewHolder(v: View) : PickPlaceholderViewHolder(v) {
        val ivImage: ImageView = v.findViewById(R.id.ivImage)

        init {
            bInfo.setOnClickListener(ActionClickListener(this, 12))
            closeTooltip.setOnClickListener(ViewClickDispatcher(this, 8))
            pickButton.setOnClickListener { recyclerPosition.takeIf { it in items.indices }?.let { pickImage(it) } }
        }

        override fun bind(position: Int, item: TemplatePlaceholder) {
            super.bind(position, item)

            // With a null or empty value the view is hidden, though loadPath is still called.
            ivImage.visibility = if (item.value.isNullOrEmpty()) View.GONE else View.VISIBLE
            loadPath(item.value).fit().centerInside().into(ivImage)
        }
    }

    /**
     * Section rows only show a title: no tooltip, stroke or pick button.
     */
    inner class SectionViewHolder(v: View) : BaseRecyclerHolder(v, 0) {
        val title: TextView = v.findViewById(R.id.tvTitle)

        override fun bind(position: Int, item: TemplatePlaceholder) {
            title.text = item.config.label
        }
    }

    private companion object {
        /**
         * onActivityResult ignores results with any other request code.
         */
        const val REQUEST_COLOR = 9105
    }
}
