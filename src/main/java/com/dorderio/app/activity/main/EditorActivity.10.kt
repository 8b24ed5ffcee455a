package com.dorderio.app.activity.main

import app.model.ElementActionItem
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dorderio.app.model.EditorElement
import com.dorderio.app.utilities.test.editor
import com.dorderio.app.widget.NestedScrollViewBehavior
import com.dorderio.certificates.R
import com.dorderio.core.activity.RecyclerActivity
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.fragment.Transition
import com.dorderio.core.util.inflateView
import com.dorderio.core.util.onGlobalLayout
import com.dorderio.core.util.toKey
import helpers.colorOf
import helpers.dpToPx
import helpers.dpToPxInt
import helpers.getString
import helpers.isChromeOs
import helpers.isDarkMode
import kotlinx.android.synthetic.main.activity_editor.rlEditorView
import app.search.ViewListenerHolder
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue

abstract class EditorActivity : RecyclerActivity<ElementActionItem>() {

    data class PullOutPickerState(
        var expanded: Boolean = false,
        var locked: Boolean = false,
        var shown: Boolean = false,
        var fullscreen: Boolean = false,
        var forceHeight: Boolean = false,
        var offsetFromKeyboard: Int? = null,
        var desiredHeight: Int? = null,
        var lockedHeight: Int? = null
    ) : NestedScrollViewBehavior.ScrollLock {

        /**
         * The picker counts as locked whenever a keyboard offset is set, regardless of the locked
         * flag.
         */
        override fun isLocked() = offsetFromKeyboard != null
    }

    val pullOutState = PullOutPickerState()

    private var finishCallback: (() -> Unit)? = null

    var editorOverlayHelper: ViewListenerHolder? = null

    val toolList: ArrayList<Any> = arrayListOf()

    fun initializeKeyboardHeightObserver() {
        val runsArc = isChromeOs

        var lastHeight = bottomBarHeight

        coordinatorLayoutListener = coordinatorLayout?.onGlobalLayout(keepListening = true) {
            val bottomBarHeight = bottomBarHeight

            // Only a change in bottom bar height re-lays out the picker or app bar. An unchanged
            // height on later layout passes is ignored.
            if (bottomBarHeight != lastHeight) {
                lastHeight = bottomBarHeight

                if (pullOutState.shown)
                    // Reapplies the picker's stored height and flags so it follows the new bottom
                    // bar height.
                    togglePullOutPicker(true, pullOutState.desiredHeight, true, pullOutState.fullscreen, pullOutState.forceHeight)
                else
                    setAppBarExpanded(true)
            }
        }

        editorOverlayHelper = rlEditorView.onGlobalLayout(keepListening = true) {
            val r = Rect()
            window.decorView.getWindowVisibleDisplayFrame(r)

            val curPage = r.height()

            // Reacts only when the visible frame height changes, so repeated layout passes with no
            // keyboard change do nothing.
            if (curPage != currentPage) {
                val h = window.decorView.height
                // Keyboard height is the decor view height minus the visible frame. For example,
                // 2000 minus 1200 gives 800, and 0 means no keyboard.
                val keyboardHeight = h - r.height()

                // On Chrome OS with a locked picker, the picker is placed above the keyboard at
                // its remembered offset plus the keyboard height.
                if (runsArc && pullOutState.isLocked()) {
                    // Keyboard open
                    if (keyboardHeight > 0) {
                        actionsVisible = false
                        appBarLayout?.let { e3.l_2.M2(0, it) }
                        if (pullOutState.isLocked())
                            togglePullOutPicker(true, pullOutState.offsetFromKeyboard?.plus(keyboardHeight), true)
                    }
                    // Keyboard closed + height of keyboard remembered
                    else if (lastKeyboardHeight > 0) {
                        window?.currentFocus?.clearFocus()
                        togglePullOutPicker(false)
                    }
                }
                else if (pullOutState.isLocked())
                    togglePullOutPicker(true, pullOutState.desiredHeight, true, pullOutState.fullscreen, pullOutState.forceHeight)

                // Stored after the branches so the next pass can compare with the previous
                // keyboard height.
                lastKeyboardHeight = keyboardHeight
                currentPage = curPage
            }
        }
    }

    final override fun show(id: Int, screen: ScreenFragment, animation: Transition?, animate: Boolean, addToBackStack: Boolean, chained: Boolean) {
        // Deferred until the activity is running, so fragment transactions are not committed while
        // it is stopped.
        doWhenRunning { super.show(id, screen, animation, animate, addToBackStack, chained) }
    }

    open fun onScreenChanged(fragment: ScreenFragment) { }

    abstract fun onEditorReady()
    abstract fun onElementsLoaded()
    abstract fun onToolsLoaded()
    abstract fun onPickerOpened()
    abstract fun onPickerClosed()
    abstract fun onSaveStarted()
    abstract fun onSaveFinished()
    open fun onPostShow() { }

    final override fun onInitialized() { }

    abstract fun onBackPressedInEditor()

    abstract fun onPageChanged()

    abstract fun onSelectionChanged()

    final override val emptyTextResId: Int
        get() = 0

    final override fun isLiftOnScroll() = true

    final override fun getItemLayout(viewType: Int) = R.layout.item_element_action

    open fun getFragment2(first: Boolean): ScreenFragment? = null

    /**
     * Dark mode uses a non-opaque window background.
     */
    final override fun hasOpaqueWindowBackground() = !isDarkMode()

    /**
     * Touches outside these two text fields are left unhandled by the base activity.
     */
    final override fun shouldHandleTouchOutside(v: EditText) =
            v.id != R.id.editText && v.id != R.id.etText

    open fun hasToolbarMenu(): Boolean = false

    private var finishing = false

    // Data storage
    var elements: List<EditorElement> = ArrayList()
    private var elements2: List<EditorElement> = ArrayList()

    var restrictionsJson: JSONObject? = null

    fun markFinishing() {
        finishing = true
    }

    open fun needsBottomMenuToggle(): Boolean = false

    final override val layoutRes: Int
        get() = R.layout.activity_editor

    open val toolsFragment: ScreenFragment?
        get() = null

    private var actionsVisible = false
    private var elementActionsPending = false
    private var lastKeyboardHeight = 0
    open val defaultHeight: Int = 0
    private var currentPage = 0
    var selectedElement: EditorElement? = null

    final override val hasSections: Boolean
        get() = false

    private var pendingText: String? = null
    var editable = false
    var coordinatorLayoutListener : ViewListenerHolder? = null
    open fun isFullscreen() = false


    val pendingActions: ConcurrentLinkedQueue<Any> = ConcurrentLinkedQueue()

    abstract fun sendError(uiErrorMessage: String? = null, shouldLogError: String? = null, errorObj: JSONObject? = null)

    abstract fun handleElementAction(item: ElementActionItem, position: Int, force: Boolean, elements: List<EditorElement>, callback: () -> Unit): Boolean

    inner class ActionViewHolder(v: View) : BaseRecyclerHolder(v, 0) {

        val image: ImageView = v.findViewById(R.id.ivActionImage)
        val text: TextView = v.findViewById(R.id.tvActionText)

        init {
            (v.layoutParams as ViewGroup.MarginLayoutParams).apply {
                // Subtracts each margin twice from the inflated size, so a 4dp side margin on both
                // sides narrows the item by 16dp. Fixed sizes only; wrap/match constants are
                // negative and would be changed too.
                width -= leftMargin * 2 + rightMargin * 2
                height -= topMargin * 2 + bottomMargin * 2
            }
        }

        override fun bind(position: Int, item: ElementActionItem) {
            val action = item.action

            editor.toolMenu.set(itemView, action.name.toKey())

            bindElementAction(item, image, text)
        }
    }

    fun getSelectedTag(): String? {
        // Returns the pending text, or null when none is set.
        return pendingText
    }

    override fun onEventMainThread(locale: Locale) { }

    open fun isSaving(): Boolean = false

    class DashArrayAdapter(ctx: Context, dashArrays: List<String>) : ArrayAdapter<String>(ctx, 0, dashArrays){

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {

            // Set the view type
            val viewType = if (position == 0) ITEM_TYPE_NORMAL else ITEM_TYPE_ON_TOP
            val dashArray  = getItem(position)
            // A recycled view is reused only when its tag matches this row's type, because the two
            // types inflate different layouts.
            val view = convertView?.takeIf { it.tag == viewType }
                    ?: parent.inflateView(if (viewType == ITEM_TYPE_NORMAL) R.layout.item_spinner_dropdown else R.layout.item_stroke_type, false)

            view.tag = viewType

            if (viewType == ITEM_TYPE_NORMAL) {
                val tvText = view.findViewById<TextView>(android.R.id.text1)
                tvText.text = dashArray
            } else {
                val ivDashArray = view.findViewById<ImageView>(R.id.ivImage)
                // Draws each preset in a fixed black 5dp stroke so the rows differ only in dash
                // pattern. The color set below replaces the ARGB value.
                val strokePaint = Paint().apply {
                    setARGB(255, 0, 0, 0)
                    style = Paint.Style.STROKE
                    if (!dashArray.isNullOrBlank()) {
                        // Each comma-separated entry becomes one dash or gap length in dp,
                        // converted to pixels. "15, 10, 5, 10" gives dash 15, gap 10, dash 5, gap
                        // 10, repeating. Entries are trimmed, so a non-numeric entry throws here,
                        // and the blank preset draws a solid line.
                        pathEffect = DashPathEffect(dashArray.split(",").map { it.toFloat().dpToPx }.toFloatArray(), 0f)
                    }
                    isAntiAlias = true
                    isDither = true
                    color = colorOf(R.color.iconActive, context)
                    strokeWidth = 5f.dpToPx
                }

                // The preview is 220dp wide to match the path end point below, and 2dp tall, so
                // only part of the 5dp stroke centred on y = 0 is visible.
                val bitmap = Bitmap.createBitmap(220.dpToPxInt, 2.dpToPxInt, Bitmap.Config.ARGB_8888)

                val canvas = Canvas(bitmap)

                val path = Path()
                path.moveTo(0f, 0f)
                path.lineTo(220f.dpToPx, 0f)
                // The bitmap is drawn onto its own canvas before the path; the visible result is
                // the dashed line drawn next.
                canvas.drawBitmap(bitmap, 0f, 0f, strokePaint)
                canvas.drawPath(path, strokePaint)

                ivDashArray.setBackgroundDrawable(BitmapDrawable(context.resources, bitmap))
            }
            return view
        }

        /**
         * The closed spinner shows the same view as the drop-down. Position 0 therefore appears as
         * text and all others as line previews.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            return getDropDownView(position, convertView, parent)
        }

        companion object {
            private const val ITEM_TYPE_NORMAL = 0
            private const val ITEM_TYPE_ON_TOP = 1

            fun getPresets(): List<String> {
                return listOf(
                        R.string.select_an_option.getString(),
                        "",
                        "5, 5",
                        "5, 10",
                        "10, 5",
                        "5, 1",
                        "1, 5",
                        "0.9, 0.9",
                        "15, 10, 5, 10",
                        "5, 5, 1, 5"
                )
            }
        }
    }
}
