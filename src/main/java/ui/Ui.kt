package ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Spanned
import android.util.DisplayMetrics
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import app.search.AppUtils
import app.search.FragmentUtils
import app.util.ThemeUtils
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.Pager
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.findTextInputLayout
import com.dorderio.core.util.showTooltip

//<editor-fold desc="Fragment arguments">
/** The fragment's arguments, created empty if it has none yet. */
val Fragment.args: Bundle
    get() = arguments ?: Bundle().also { arguments = it }

/**
 * Gives 0 when there are no arguments or no "index" argument.
 */
val Fragment.indexArgument: Int
    get() = arguments?.getInt("index") ?: 0

@JvmName("indexArgumentOf")
fun Fragment.indexArgument(): Int = indexArgument

/**
 * Reads what setPreviousFolder stores.
 */
fun Fragment.nameArgument(): String? = arguments?.getString("argFolderName")

/** The folder the user came from, shown as the way back. */
fun Fragment.setPreviousFolder(name: String?) = args.putString("argFolderName", name)

val Fragment.title: String?
    get() = arguments?.getString("argTitle")

/**
 * index shares the "index" key with indexArgument and setMode: after setMode(2), both read 2.
 */
val Fragment.index: Int
    get() = arguments?.getInt("index") ?: 0

fun Fragment.setMode(mode: Int) = args.putInt("index", mode)

fun Fragment.setFormatKey(key: String?) = args.putString("argFormatKey", key)

/**
 * Reads the key that setFormatKey writes.
 */
val Fragment.categoryKey: String?
    get() = arguments?.getString("argFormatKey")

/** The id the dialog reports back with. */
fun Fragment.setDialogId(id: Long) = args.putLong("argRequestId", id)

/**
 * Uses the id from setDialogId, else the hashCode. The Long is cut to its low 32 bits, so
 * 4294967297 gives 1.
 */
fun Fragment.screenTag(): Int =
    (arguments?.takeIf { it.containsKey("argRequestId") }?.getLong("argRequestId") ?: hashCode().toLong()).toInt()

/** The editor state a page fragment restores, kept as JSON in its arguments. */
var Fragment.editorState: String?
    get() = arguments?.getString("argEditorState")
    set(value) = args.putString("argEditorState", value)
//</editor-fold>

//<editor-fold desc="Fragment state">
val Fragment.isActive: Boolean
    get() = FragmentUtils.isActive(this)

/**
 * JvmName is needed because the isActive property getter also compiles to isActive(Fragment).
 */
@JvmName("isActiveFragment")
fun Fragment.isActive(): Boolean = FragmentUtils.isActive(this)

/**
 * Same check as isActive.
 */
fun Fragment.isValid(): Boolean = FragmentUtils.isActive(this)

/**
 * Needs both a view and attachment as FragmentUtils defines it.
 */
fun isViewReady(fragment: Fragment): Boolean = fragment.view != null && FragmentUtils.isAttached(fragment)

/**
 * False while the fragment is being removed, even if its view still exists.
 */
fun Fragment.isViewAlive(): Boolean = view != null && !isDetached && !isRemoving

/**
 * A ScreenFragment reports its own visibility; any other fragment counts as visible while it is
 * resumed.
 */
val Fragment.isVisibleToUser: Boolean
    get() = (this as? ScreenFragment)?.isUserVisible ?: isResumed

/** True when the screen is shown as a step of the account setup, which it can go back from. */
val Fragment.isInSetupFlow: Boolean
    get() = arguments?.getBoolean("argSetupFlow") ?: false

val Fragment.isDarkTheme: Boolean
    get() = isDarkTheme(activity)

/**
 * False without a context, as when the fragment has no activity.
 */
fun isDarkTheme(context: Context?): Boolean = context != null && ThemeUtils.isDarkMode(context)

/**
 * JvmName is needed because the Fragment.isDarkTheme getter also compiles to
 * isDarkTheme(Fragment).
 */
@JvmName("isDarkThemeOf")
fun isDarkTheme(fragment: Fragment): Boolean = isDarkTheme(fragment.activity)

/**
 * False without an activity.
 */
val Fragment.isTablet: Boolean
    get() = activity?.let { ThemeUtils.isTablet(it) } ?: false

fun Context.isTablet(): Boolean = ThemeUtils.isTablet(this)

fun Context.isChromeOs(): Boolean = ThemeUtils.isChromeOs(this)

fun Fragment.findToolbarActivity(): ToolbarActivity? = activity as? ToolbarActivity

fun Context.getActivity() = ThemeUtils.getActivity(this)

/**
 * A null tab layout counts as not shown.
 */
fun Pager.isTabLayoutShown(): Boolean = tabLayout?.visibility == View.VISIBLE
//</editor-fold>

//<editor-fold desc="Resources and sizes">
val isRtl: Boolean
    get() = ThemeUtils.isRtl()

fun displayMetrics(): DisplayMetrics = ThemeUtils.displayMetrics

fun getDisplayMetrics(): DisplayMetrics = ThemeUtils.displayMetrics

fun getToolbarElevation(): Float = ThemeUtils.toolbarElevation

fun formatInt(number: Int): String = with(ThemeUtils) { number.formatInteger() }

fun Int.toLocalizedString(): String = formatInt(this)

/**
 * JvmName is needed because the top-level formatInt(Int) has the same JVM signature.
 */
@JvmName("formatIntOf")
fun Int.formatInt(): String = formatInt(this)

fun Int.res2String(): String = ThemeUtils.getString(this)

val Int.dpPx: Int
    get() = ThemeUtils.dpToPxInt(this)

val Int.dpAsPx: Int
    get() = ThemeUtils.dpToPxInt(this)

val Float.dpAsPxF: Float
    get() = ThemeUtils.dpToPx(this)

/**
 * Reads the color without a theme.
 */
@ColorInt
fun colorInt(colorRes: Int): Int = ThemeUtils.getColor(colorRes, null)

val Context.primaryIconColor: Int
    get() = ThemeUtils.getPrimaryIconColor(this)

val Context.secondaryIconColor: Int
    get() = ThemeUtils.getSecondaryIconColor(this)

@ColorInt
fun Context.themeColor(@AttrRes attr: Int, @ColorInt default: Int = 0): Int = ThemeUtils.getThemeColor(this, attr, default)

/**
 * The activity is null when the fragment is detached.
 */
@ColorInt
fun Fragment.themeColor(@AttrRes attr: Int, @ColorInt default: Int = 0): Int = ThemeUtils.getThemeColor(activity, attr, default)

/**
 * Legacy mode separates block elements such as <p> with blank lines.
 */
fun html(text: String): Spanned = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
//</editor-fold>

//<editor-fold desc="Views and insets">
/** Calls [block] on the view with the window insets each time they are applied. */
fun <V : View> V.setOnApplyWindowInsets(block: V.(WindowInsetsCompat) -> Unit) {
    // The insets are returned unconsumed, so child views still receive them.
    ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
        block(insets)
        insets
    }
    // Asks for a new pass now, so block runs even if the insets were dispatched before the
    // listener was set.
    ViewCompat.requestApplyInsets(this)
}

fun View.setInsetsListener(onApply: (View, WindowInsetsCompat) -> Unit) = ThemeUtils.setInsetsListener(this, onApply)

fun View.setPaddingOnApplyInsets(vertical: Boolean = false) = ThemeUtils.setPaddingOnApplyInsets(this, vertical)

fun View.applyInsetPadding(vertical: Boolean) = ThemeUtils.applyInsetPadding(this, vertical)

fun startInset(insets: WindowInsetsCompat): Int = with(ThemeUtils) { insets.getSystemInsetStart() }

/**
 * A sum of left and right, so layout direction does not matter.
 */
fun WindowInsetsCompat.getSideInsets(): Int = systemWindowInsetLeft + systemWindowInsetRight

fun ImageView.setImageTint(@ColorInt color: Int) = AppUtils.setImageTint(this, color)

/** Tints the view's drawable, or its background when it has no drawable of its own. */
fun applyTintColor(@ColorInt color: Int, view: View) {
    // An ImageView without a drawable is tinted through its background.
    if (view is ImageView && view.drawable != null)
        AppUtils.setImageTint(view, color)
    else
        AppUtils.setBackgroundTint(color, view)
}

/** Shows [message] as the field's error, on its text input layout when it has one. */
fun TextView.showErrorText(message: CharSequence?) {
    // Only an EditText looks for a TextInputLayout; any other TextView shows the error on itself.
    val layout = (this as? EditText)?.findTextInputLayout()
    if (layout != null) {
        layout.error = message
        // A null message turns the layout's error display off again.
        layout.isErrorEnabled = message != null
    } else
        error = message
    if (message != null)
        // Focus moves to the field only when an error is shown, not when it is cleared.
        requestFocus()
}

fun TextView.showErrorRes(@StringRes messageRes: Int) = showErrorText(context.getString(messageRes))

/** Static padding helpers of the insets listeners. */
object ViewHelpers {
    // Keeps the other three paddings.
    @JvmStatic
    fun setBottomOffset(bottom: Int, view: View) = view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bottom)

    @JvmStatic
    fun setTopOffset(top: Int, view: View) = view.setPadding(view.paddingLeft, top, view.paddingRight, view.paddingBottom)
}

/** Shows [messageRes] as a hint above the view when it is long pressed. */
class TooltipLongClickListener(@StringRes private val messageRes: Int, private val view: View) : View.OnLongClickListener {
    /**
     * The tooltip goes on the view given at construction, not on v.
     */
    override fun onLongClick(v: View): Boolean = view.showTooltip(messageRes)
}

/** Closes [dialog] when clicked; [which] is the dialog button it stands for. */
class DialogClickListener(private val dialog: android.content.DialogInterface?, private val which: Int) : View.OnClickListener {
    /**
     * A null dialog makes the click do nothing.
     */
    override fun onClick(v: View) {
        dialog?.dismiss()
    }
}

/** Fonts, tints and keyboard of the app's views. */
object UiUtils {
    /**
     * These are getters, so they are read again from AppUtils on every access.
     */
    val REGULAR: Int get() = AppUtils.defaultFont
    val BOLD: Int get() = AppUtils.boldFont
    val ITALIC: Int get() = AppUtils.italicFont
    val BOLD_ITALIC: Int get() = AppUtils.boldItalicFont

    /** Applies the app font [fontRes] (one of the constants above) to the view. */
    fun setFont(view: TextView, fontRes: Int) = AppUtils.applyFont(AppUtils.instance, view, fontRes)

    fun tint(drawable: Drawable?, @ColorInt color: Int): Drawable? = AppUtils.tint(drawable, color)

    fun styleDialog(dialog: AlertDialog) = AppUtils.styleAppCompatDialog(dialog)

    fun isHttpUrl(url: String?): Boolean = AppUtils.isHttpUrl(url)

    /** The URL without its "scheme://" prefix. */
    fun withoutScheme(url: String): String = url.substringAfter("://", url)

    fun hideKeyboard(view: View) = with(ThemeUtils) { view.hideKeyboard() }

    /** Hides the keyboard and takes the focus from [field], for a tap on [target] outside it. */
    fun hideKeyboard(target: View?, field: View?) {
        // Hides the keyboard through the field when there is one, else through the target.
        field?.let { hideKeyboard(it) } ?: target?.let { hideKeyboard(it) }
        field?.clearFocus()
    }
}
//</editor-fold>
