/*
 * Keeps three views of the page's layers: elements (all of them, bottom first, as the editor sent
 * them), items (this tab's filtered rows, reversed) and elementsById (groups only, for walking up
 * parents). The editor pushes lists with cmdShowLayers and selections with cmdSelectElements. This
 * fragment answers with cmdMoveLayer, cmdSelectElements and cmdReloadLayer, and tags its own
 * selection posts with its hashCode so their echo is ignored. Rows and selection compare elements
 * by id, so objects from an older list still match rows of a newer one.
 */
package com.dorderio.app.fragments.editor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.util.ThemeUtils
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.FormTouchListener
import com.dorderio.app.fragments.FocusChangeListener
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Event
import com.dorderio.app.model.LayerType
import com.dorderio.app.utilities.CropTransformation
import com.dorderio.app.utilities.Fonts
import com.dorderio.certificates.R
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.onTextChanged
import kotlin.math.roundToInt
import com.dorderio.core.util.doAsyncDefault
import com.dorderio.core.view.TextInputEditText
import java.io.File

/**
 * One tab of the layers panel: the elements of the open page of one [LayerType], the top one
 * first. A row shows the element's thumbnail, or its text for a text layer, and a check box that
 * adds it to the selection; dragging the handle moves the layer, and text layers are renamed in
 * place. The list follows the editor through the cmdShowLayers / cmdReloadLayer events.
 */
class Layers : RecyclerScreenFragment<EditorElement>() {
    companion object {
        const val DEFAULT_FLAGS = 0
        const val DEFAULT_INDEX = 0
    }

    override val screen = Screen.LAYERS

    /**
     * Set from the page index in onCreate; ALL shows every element type.
     */
    var layerType = LayerType.ALL

    /** All layers of the page, groups included, whatever this tab shows. */
    var elements: List<EditorElement> = ArrayList()

    /**
     * Holds element objects as last received; membership is always checked by id, not by instance.
     */
    @JvmField val selectedElements = ArrayList<EditorElement>()

    /**
     * True only while a selection from the editor has more than one element; selectOnly resets it.
     */
    @JvmField var multiSelect = false

    /** Groups by id, to find an element's parents. */
    @JvmField val elementsById = HashMap<String, EditorElement>()

    var itemTouchHelper: ItemTouchHelper? = null

    override fun getLayoutRes(viewType: Int) = R.layout.item_layer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The tab's page index picks the type by enum order; an index past the last type falls
        // back to ALL.
        layerType = LayerType.values().getOrNull(pageIndex) ?: LayerType.ALL
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        // Drags go up or down only, and there are no swipe directions. Long-press drag is off, so
        // a drag has to be started from code.
        itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            override fun isLongPressDragEnabled() = false

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                // Adapter positions go through toItemPosition before items is indexed, while
                // notifyItemMoved below still takes the raw adapter positions.
                val from = toItemPosition(viewHolder.adapterPosition)
                val to = toItemPosition(target.adapterPosition)
                if (from !in items.indices || to !in items.indices)
                    return false

                val element = items[from]
                val targetElement = items[to]
                // Moving from 3 to 1 removes the element at 3 and reinserts it at 1; the rows that
                // were at 1 and 2 shift down by one.
                items.add(to, items.removeAt(from))
                notifyItemMoved(viewHolder.adapterPosition, target.adapterPosition)

                // The list is topmost first, the editor counts from the bottom among all layers.
                val fromIndex = elements.indexOfFirst { it.id == element.id }
                val toIndex = elements.indexOfFirst { it.id == targetElement.id }
                // An element missing from elements leaves that list as it is.
                if (fromIndex >= 0 && toIndex >= 0)
                    elements = elements.toMutableList().apply { add(toIndex, removeAt(fromIndex)) }
                // The event carries the target's index in elements (bottom first), the moved
                // element's id and the element itself.
                Event("cmdMoveLayer", element.id, toIndex, payload = element).post(0L)
                return true
            }

            // The swipe flags are zero, so no swipe reaches this.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
        }).also { it.attachToRecyclerView(recyclerView) }

    }

    /** The editor answers with cmdShowLayers. */
    override fun loadData(savedInstanceState: Bundle?) {
        Event("cmdRequestLayers", enabled = true).post(0L)
    }

    fun getSelectedElements(): List<EditorElement> = selectedElements

    fun selectOnly(element: EditorElement?) {
        // The old selection is copied first, so its rows can be redrawn unchecked after the clear.
        val previous = selectedElements.toList()
        multiSelect = false
        selectedElements.clear()
        // A null element just clears the selection.
        element?.let { selectedElements += it }

        (previous + selectedElements).distinct().forEach { updateItem(it) }
    }

    /** Selects [element] alone and tells the editor. */
    fun selectElement(element: EditorElement) {
        selectOnly(element)
        // number carries this fragment's hashCode so that onEventMainThread skips the echo; the
        // group map goes along with the selection.
        Event("cmdSelectElements", number = hashCode(), payload = selectedElements, extra = elementsById, enabled = false).post(0L)
    }

    override fun updateItem(element: EditorElement) {
        // Looked up by id among the shown rows; an element this tab does not show is not found and
        // nothing is redrawn.
        val index = items.indexOfFirst { it.id == element.id }
        if (index >= 0)
            notifyItemChanged(index)
    }

    /** The rotation of [element] with that of every group it is in. */
    fun cumulativeRotation(element: EditorElement): Float {
        var rotation = element.rotation
        // Only groups are in elementsById, and a parent id not found there ends the walk. Example:
        // rotation 10 inside a group at 20, itself inside one at 30, gives 60.
        var parent = element.parentId?.let(elementsById::get)

        while (parent != null) {
            rotation += parent.rotation
            parent = parent.parentId?.let(elementsById::get)
        }

        return rotation
    }

    /** A renamed or edited layer changes the look of the groups around it. */
    fun reloadParentGroups(element: EditorElement, andItself: Boolean) {
        if (andItself)
            Event("cmdReloadLayer", element.id, enabled = true).post(0L)

        // Every enclosing group known in elementsById is reloaded, from the nearest outwards.
        var parent = element.parentId?.let(elementsById::get)
        while (parent != null) {
            Event("cmdReloadLayer", parent.id, enabled = true).post(0L)
            parent = parent.parentId?.let(elementsById::get)
        }
    }

    private fun showLayers(layers: List<EditorElement>) {
        elements = layers
        // Groups are indexed even on tabs that do not show them, so parents resolve on every tab.
        layers.filter { it.type == ElementType.group }.forEach { elementsById[it.id] = it }

        // Reversed so that the topmost layer, which is last in the editor's list, becomes the
        // first row.
        val shown = layers
            .filter { layerType == LayerType.ALL || it.type in layerType.elementTypes }
            .reversed()

        // Selected elements that this tab no longer shows are dropped from the selection.
        selectedElements.retainAll { selected -> shown.any { it.id == selected.id } }
        setItems(shown)
    }

    inner class ViewHolder(v: View) : ItemRecyclerHolder(v) {
        @JvmField val box: View = v.findViewById(R.id.rlLayer)
        val imageView: ImageView = v.findViewById(R.id.ivLayer)
        val textField: TextInputEditText = v.findViewById(R.id.etName)
        val etName: TextInputEditText get() = textField
        val progressBar: ProgressBar = v.findViewById(R.id.progressBar)
        private val checkBox: CheckBox = v.findViewById(R.id.cbSelected)
        private val handle: View = v.findViewById(R.id.ivDrag)

        /** Set while the check box is changed from code, so the change is not a user's pick. */
        @JvmField var suppressCheckListener = false

        /**
         * Example: a 1080 px wide list at 3 px per dp gives 1080 - 288 = 792 px; a list narrower
         * than 144 dp gets the 48 dp minimum.
         */
        val availableWidth: Float
            get() = (recyclerView.width - ThemeUtils.dpToPx(96f)).coerceAtLeast(ThemeUtils.dpToPx(48f))

        /**
         * recyclerPosition is NO_POSITION while the holder is not bound to an adapter position,
         * and null is returned then.
         */
        fun getPositionOrNull(): Int? = recyclerPosition.takeIf { it != RecyclerView.NO_POSITION }

        /**
         * Also null for a position past the end of items.
         */
        fun validPosition(): Int? = recyclerPosition.takeIf { it in items.indices }

        init {
            // The listeners are created once per holder, not on each bind, so bind only has to
            // change the row's state.
            checkBox.setOnCheckedChangeListener(LayerCheckListener(this, this@Layers))
            handle.setOnTouchListener(FormTouchListener(this, this@Layers, 2))
            textField.onFocusChangeListener = FocusChangeListener(this, this@Layers, 1)
            textField.onTextChanged(TextChangeListener(this, this@Layers))
        }

        fun setEditable(editable: Boolean) {
            textField.isFocusable = editable
            textField.isFocusableInTouchMode = editable
            textField.isEnabled = editable
        }

        override fun bind(position: Int, item: EditorElement) {
            val selected = selectedElements.any { it.id == item.id }

            suppressCheckListener = true
            checkBox.isChecked = selected
            suppressCheckListener = false

            if (selected)
                box.setBackgroundResource(R.drawable.selected_layer_background)
            else
                box.background = null

            // Plain text and text inside a sticker both get the editable name field instead of a
            // thumbnail.
            val isText = item.type == ElementType.text || item.type == ElementType.textInsideSticker
            textField.visibility = if (isText) View.VISIBLE else View.GONE
            imageView.visibility = if (isText) View.GONE else View.VISIBLE

            if (isText) {
                // A locked text layer can be neither focused nor edited.
                setEditable(!item.locked)
                // A layer without text shows the double-tap prompt as its text.
                textField.setText(item.text ?: ThemeUtils.getString(R.string.double_tap_on_text_to_edit))

                item.textSettings?.font?.let { font ->
                    progressBar.visibility = View.VISIBLE
                    activity?.let { Fonts.loadTypeface(it, font.fontFamily, font.style, TypefaceApplied(this, position)) }
                }
            } else
                requestThumbnailIfNeeded(position, item)
        }

        /**
         * The element's picture: a thumbnail the editor sent (a data URL is decoded into the
         * thumbnail file first), the file saved before, or else the placeholder of its type.
         */
        fun requestThumbnailIfNeeded(position: Int, item: EditorElement) {
            val thumbnail = item.thumbUrl
            val file = item.thumbFile

            // The branches are tried in order: a data URL, then a saved file marked by the literal
            // "<data>", then any other URL except the "failed" marker, and otherwise the
            // placeholder. A "<data>" value whose file no longer exists falls through to the third
            // branch.
            when {
                thumbnail != null && thumbnail.startsWith("data:") ->
                    doAsyncDefault(DecodeThumbnailTask(thumbnail, file, item, position))
                thumbnail == "<data>" && file.exists() -> showThumbnail(position, item, file)
                thumbnail != null && thumbnail != "failed" ->
                    loadImage(thumbnail, imageView, BindImageTransform(this, item))
                else -> showImagePlaceholder(position, item)
            }
        }

        fun showThumbnail(position: Int, item: EditorElement, file: File) {
            // The alpha is set on every bind because a recycled view keeps the previous row's
            // value.
            imageView.alpha = item.thumbState.divideByOpacity(item.opacity)
            loadImage(file.path, imageView, ThumbnailTransform(this, item, item.thumbState, this@Layers))
        }

        fun showImagePlaceholder(position: Int, item: EditorElement) {
            // Reset to full opacity, since a recycled view may still carry the alpha that
            // showThumbnail set.
            imageView.alpha = 1f
            imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE

            val url = item.url
            // Without a url, or after a "failed" thumbnail, the row gets the broken-image icon.
            if (url != null && item.thumbUrl != "failed")
                loadImage(url, imageView, PlaceholderTransform(item, this))
            else
                imageView.setImageResource(R.drawable.ic_broken_image_gray_24dp)
        }

        /** Crops the picture to the element's crop area, with the flips and turn given. */
        fun createCropTransformation(
            item: EditorElement,
            flipHorizontally: Boolean = item.flippedHorizontally,
            flipVertically: Boolean = item.flippedVertically,
            rotation: Float = cumulativeRotation(item),
            placeholder: Boolean = false
        ): CropTransformation? {
            // No crop area, no original bounds, or bounds with no area give no transformation.
            val crop = item.cropArea ?: return null
            val bounds = item.originalBounds ?: return null
            if (bounds.width() <= 0f || bounds.height() <= 0f)
                return null

            // Crop values become fractions of the original bounds. Example: bounds starting at x
            // 100 with width 200 and a crop starting at x 150 with width 100 give left 0.25 and
            // width 0.5.
            return CropTransformation(
                (crop.left - bounds.left) / bounds.width(),
                (crop.top - bounds.top) / bounds.height(),
                crop.width() / bounds.width(),
                crop.height() / bounds.height()
            ).apply {
                // A placeholder only gets the crop. Otherwise the rotation is rounded to whole
                // degrees, e.g. 44.6 becomes 45, and the flips are applied after the crop and the
                // turn.
                if (!placeholder) {
                    rotate(rotation.roundToInt())
                    flip(flipHorizontally, flipVertically, CropTransformation.FlipMode.AFTER_CROP_AND_ROTATE)
                }
            }
        }
    }

    override fun createViewHolder(viewType: Int, v: View) = ViewHolder(v)

    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdShowLayers" -> (event.payload as? List<*>)?.filterIsInstance<EditorElement>()?.let(::showLayers)
            "cmdSelectElements" -> if (event.number != hashCode()) {
                val selection = (event.payload as? List<*>)?.filterIsInstance<EditorElement>().orEmpty()
                val previous = selectedElements.toList()

                selectedElements.clear()
                selectedElements += selection
                // A selection from the editor replaces the local one, and more than one element
                // turns multiSelect on.
                multiSelect = selection.size > 1
                (previous + selection).distinct().forEach(::updateItem)
            }
            "cmdReloadLayer" -> event.text?.let { id ->
                items.firstOrNull { it.id == id }?.let { element ->
                    element.thumbUrl = null
                    // The thumbnail URL and file are dropped, so the rebind below finds no
                    // thumbnail and shows the placeholder.
                    element.thumbFile.delete()
                    updateItem(element)
                }
            }
        }
    }
}
