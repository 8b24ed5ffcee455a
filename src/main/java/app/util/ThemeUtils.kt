/*
 * Holds process-wide UI state and helpers: it caches the app's Resources, folders, app name and
 * number formats, and resolves colors, dimensions, strings, insets and screen facts from them.
 * init fills these caches from the application context and calls updateResources, and
 * refreshResources repeats that step when resources change. Many getters dereference resources or
 * textResources with !!, so they throw until one of those has run. Color lookups go from a theme
 * attribute of the given context to a resource color fallback, and the accent helpers put values
 * from Config first. Number formats are built on first use and reused after that.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Environment
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.annotation.AttrRes
import androidx.annotation.BoolRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.Dimension
import androidx.annotation.DrawableRes
import androidx.annotation.IntegerRes
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment

import com.dorderio.core.util.logError

import app.resource.AttrIds
import app.resource.ColorIds
import app.resource.DimenIds
import app.search.FragmentUtils

import com.dorderio.core.base.Config
import com.facebook.R
import com.google.gson.Gson

import java.io.File
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat

import kotlin.math.abs

object ThemeUtils {

    @JvmField var enabled = true

    @JvmField var rootDir: File = File("")
    @JvmField var tempDir: File = File("")
    /**
     * Default package name until init replaces it with the application's; toResourceId looks
     * identifiers up under this name.
     */
    @JvmField var packageName = "com.dorderio.core"

    @JvmField var screenWidthCache = 0
    @JvmField var screenHeightCache = 0
    /**
     * Read through the cached resources, so it throws while resources is still null; dpToPx and
     * pxToDp depend on it.
     */
    @JvmStatic val displayMetrics: DisplayMetrics
        get() = resources!!.displayMetrics

    /** Loaded lazily from the toolbar elevation dimension. */
    @JvmStatic var toolbarElevation = 0f
        @Dimension
        get() {
            // Zero marks "not loaded yet", so the dimension is read on the first access. If the
            // dimension is itself 0, it is read again on every access.
            if (field == 0f)
                field = resources!!.getDimension(DimenIds.toolbar_elevation)
            return field
        }
        /**
         * Only this getter can fill the field; shadowElevation returns the same value.
         */
        private set

    @JvmStatic var resources: Resources? = null
    /**
     * Kept separate from resources so that strings can come from a wrapped context; getString,
     * formatString and getQuantityString read from here.
     */
    @JvmStatic var textResources: Resources? = null
    @JvmStatic val configuration: Configuration
        get() = resources!!.configuration

    /**
     * A detached fragment has no resources of its own, so the app-wide cached configuration is
     * used instead.
     */
    @JvmStatic fun getFragmentConfiguration(fragment: Fragment): Configuration =
        if (FragmentUtils.isAttached(fragment)) fragment.resources.configuration else configuration

    @JvmStatic fun getDimensionPixels(@DimenRes idDimension: Int) = resources!!.getDimensionPixelSize(idDimension)
    @JvmStatic fun getInteger(@IntegerRes idInteger: Int) = resources!!.getInteger(idInteger)
    @JvmStatic fun getBoolean(@BoolRes idBoolean: Int) = resources!!.getBoolean(idBoolean)
    /**
     * getIdentifier returns 0 when no resource with this name and type exists in packageName.
     */
    @JvmStatic fun String.toResourceId(type: String?): Int = resources!!.getIdentifier(this, type, packageName)
    /**
     * A dp of 0 returns 0 without touching displayMetrics, so it works before resources is set.
     * With density 2.625, 16 dp gives 42.0 px.
     */
    @Dimension
    @JvmStatic fun dpToPx(dp: Float) = if (dp != 0f) dp * displayMetrics.density else 0f
    /**
     * The result is truncated, not rounded: with density 2.625, 15 dp is 39.375 px and becomes 39.
     */
    @Dimension
    @JvmStatic fun dpToPxInt(dp: Int) = dpToPx(dp.toFloat()).toInt()
    /**
     * Divides by density and truncates: 42 px at density 2.625 gives 16 dp. A px of 0 skips the
     * metrics lookup.
     */
    @Dimension
    @JvmStatic fun pxToDp(px: Int) = (if (px != 0) px / displayMetrics.density else 0f).toInt()

    @JvmField var appName: String? = null
    @JvmStatic var appVersion: String? = null

    /**
     * Uses the context's resources and theme when a context is given, else the cached resources
     * with no theme. The !! throws if the drawable cannot be loaded.
     */
    @JvmStatic fun getDrawable(@DrawableRes idDrawable: Int, context: Context?) =
            ResourcesCompat.getDrawable(context?.resources ?: resources!!, idDrawable, context?.theme)!!

    /**
     * Returns null when the theme does not resolve the attribute. The TypedArray is recycled after
     * the drawable has been read from it.
     */
    @JvmStatic fun getSelectableItemBackground(context: Context): Drawable? {
        val theme = context.theme
        val typedValue = TypedValue()
        return if (theme.resolveAttribute(R.attr.selectableItemBackground, typedValue, true)) {
            val arr = theme.obtainStyledAttributes(typedValue.data, intArrayOf(R.attr.selectableItemBackground))
            val drawable = arr.getDrawable(0)
            arr.recycle()
            drawable
        } else null
    }

    /**
     * Retrieve a color from app res for the specified color's id.
     */
    @ColorInt
    @JvmStatic fun getColor(@ColorRes idColor: Int, context: Context?): Int =
            if (idColor != 0) ResourcesCompat.getColor(context?.resources ?: resources!!, idColor, context?.theme) else 0

    /** Retrieves the configured primary color, or the accent foreground color of the theme. */
    @ColorInt
    @JvmStatic fun getPrimaryColor(context: Context?): Int {
        // A tint set in Config wins; the theme's accent foreground is used only when that tint is
        // null.
        val statusBarTint: Int? = Config.statusBarTint
        return statusBarTint ?: getAccentForegroundColor(context)
    }

    /**
     * With no activity, the lookup goes on with a null context, so theme lookups return their
     * fallback colors.
     */
    val Fragment.accentColor: Int
        @ColorInt
        get() = getDefaultAccentColor(activity)

    val View.accentColor: Int
        @ColorInt
        get() = getDefaultAccentColor(context)

    @ColorInt
    @JvmStatic fun Fragment.getColor(@ColorRes idColor: Int) = getColor(idColor, activity)

    @ColorInt
    @JvmStatic fun View.getColor(@ColorRes idColor: Int) = getColor(idColor, context)

    val View.primaryColor: Int
        @ColorInt
        get() = getPrimaryColor(context)

    val View.surfaceColor: Int
        @ColorInt
        get() = getSurfaceColor(context)

    /**
     * Retrieves the surface color defined in the theme.
     */
    @ColorInt
    @JvmStatic fun getSurfaceColor(context: Context?): Int = getThemeColor(context, AttrIds.colorSurface,
            getColor(ColorIds.backgroundLight, context))

    /**
     * Falls back to the primaryForeground resource color when the theme lacks colorOnPrimary.
     */
    @ColorInt
    @JvmStatic fun getColorOnPrimary(context: Context?): Int = getThemeColor(context, AttrIds.colorOnPrimary,
            getColor(ColorIds.primaryForeground, context))

    /**
     * Retrieve the accent color defined in the theme.
     * Returns the accent color resource, if not in the current theme
     */
    @ColorInt
    @JvmStatic fun getAccentColor(context: Context?): Int {
        return getThemeColor(context, AttrIds.colorAccent, getColor(ColorIds.accent, context))
    }

    /**
     * Returns null when Config has no status bar color, and getDefaultAccentColor then uses the
     * theme accent.
     */
    @JvmStatic fun getBackgroundAccent(context: Context?): Int? {
        val primaryColor = Config.statusBarColor
        // Too close to the window background, so a neutral accent is used instead
        if (primaryColor != null && abs(
                primaryColor.darkness() - getThemeColor(
                    context,
                    android.R.attr.windowBackground,
                    getColor(ColorIds.background, context)
                ).darkness()
            ) < .2
        ) {
            return getAccentColor(context).let {
                // A theme accent that already equals one of the two neutral colors is kept.
                // Otherwise the dark or light neutral is chosen by isDarkMode, and the light one
                // is used when context is null.
                if (it == getColor(ColorIds.lightThemeAccentNeutral, context) || it == getColor(ColorIds.darkThemeAccentNeutral, context))
                    it
                else
                    if (context != null && isDarkMode(context)) getColor(ColorIds.darkThemeAccentNeutral, context) else getColor(ColorIds.lightThemeAccentNeutral, context)
            }
        }

        // The configured color is returned unchanged when it differs enough from the window
        // background.
        return primaryColor
    }

    @ColorInt
    @JvmStatic fun getDefaultAccentColor(context: Context?) = getBackgroundAccent(context) ?: getAccentColor(context)

    /**
     * Retrieve the accent color foreground color defined in the theme.
     * Returns the accent foreground color resource, if not in the current theme.
     */
    @ColorInt
    @JvmStatic fun getAccentForegroundColor(context: Context?) = getThemeColor(context, AttrIds.colorAccentForeground,
            getColor(ColorIds.accentForeground, context))

    /**
     * Retrieve the primary icon color defined in the theme.
     */
    @ColorInt
    @JvmStatic fun getPrimaryIconColor(context: Context): Int {
        // Takes the theme's primary text color as the icon color, with the iconActive resource as
        // fallback.
        return getThemeColor(
                context, android.R.attr.textColorPrimary,
                getColor(ColorIds.iconActive, context)
        )
    }

    /**
     * Retrieve the secondary icon color defined in the theme.
     */
    @ColorInt
    @JvmStatic fun getSecondaryIconColor(context: Context): Int {
        return getThemeColor(
                context,
                android.R.attr.textColorSecondary,
                getColor(ColorIds.iconInactive, context)
        )
    }

    /**
     * Walks the ContextWrapper chain through baseContext until it reaches an Activity. Activity is
     * itself a ContextWrapper, so the check sits inside the loop. A chain that ends in a
     * non-wrapper context, such as the application's base context, yields null.
     */
    @JvmStatic fun getActivity(context: Context): Activity? {
        var context: Context? = context

        while (context is ContextWrapper) {
            if (context is Activity)
                return context

            context = context.baseContext
        }

        return null
    }

    /**
     * The caches are updated first, so AppBridge is notified only after resources and
     * textResources hold the new values.
     */
    @JvmStatic fun refreshResources(context: Context) {
        updateResources(context)
        AppBridge.onResourcesUpdated(context)
    }

    /**
     * Update the resources caches for ThemeUtils from the given context.
     */
    @JvmStatic fun updateResources(context: Context) {
        // Replaces the cache only when the context brings different, non-null resources.
        if (resources != context.resources && context.resources != null) {
            // When the application context replaces an existing cache while night mode is set
            // explicitly, the uiMode of the old cached configuration is copied into the new one.
            // This keeps the chosen day or night mode instead of the system one.
            if (context == context.applicationContext && resources != null && AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                context.resources?.configuration?.uiMode = resources!!.configuration.uiMode

            resources = context.resources
        }

        // For the application context, Config.contextHook may wrap the context first, and the
        // strings then come from the wrapped resources. Any other context supplies its own
        // resources directly.
        val textResources = if (context == context.applicationContext)
            (Config.contextHook?.wrapContext(context) ?: context).resources
        else
            context.resources

        if (this.textResources != textResources)
            this.textResources = textResources

    }

    /**
     * The listener always returns the insets it received, so they still reach the child views.
     */
    @JvmStatic fun setInsetsListener(container: View, onApply: (View, WindowInsetsCompat) -> Unit) {
        // The insets are passed on unchanged, so the listener never consumes them
        ViewCompat.setOnApplyWindowInsetsListener(container) { view, insets -> onApply(view, insets); insets }
    }

    /**
     * True only when the activity's window flags include translucent navigation; a missing
     * activity, window or attributes gives false.
     */
    @JvmStatic fun isTranslucentWindow(fragment: Fragment): Boolean =
            FragmentUtils.getActivity(fragment)?.run {
                (window?.attributes?.flags ?: 0) and WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION != 0
            } ?: false

    /**
     * The paddings are captured now, at install time, and handed to PaddingInsetsListener. Left
     * and right are passed only when vertical is true, and bottom only when includeInBottom is
     * true; otherwise 0 is passed.
     */
    @JvmStatic fun setPaddingOnApplyInsets(
        view: View,
        vertical: Boolean = false,
        includeInBottom: Boolean = true,
        onApply: ((View, WindowInsetsCompat) -> Unit)? = null
    ) {
        val bottomPadding = if (includeInBottom)
            view.paddingBottom
        else
            0

        val left = if (vertical) view.paddingLeft else 0
        val right = if (vertical) view.paddingRight else 0

        ViewCompat.setOnApplyWindowInsetsListener(view,
            PaddingInsetsListener(vertical, left, right, bottomPadding, includeInBottom, onApply))
    }

    /**
     * Captures the current top padding, and left and right only when vertical is true, before
     * installing TopPaddingInsetsListener.
     */
    @JvmStatic fun applyInsetPadding(container: View, vertical: Boolean) {
        val top = container.paddingTop
        val left = if (vertical) container.paddingLeft else 0
        val right = if (vertical) container.paddingRight else 0
        ViewCompat.setOnApplyWindowInsetsListener(container, TopPaddingInsetsListener(left, top, right, vertical))
    }

    /**
     * Reads the bottom inset of tappable elements from the root insets of the decor view. A null
     * fragment, activity, window or insets counts as 0, so the result is false.
     */
    @JvmStatic fun hasBottomInset(fragment: Fragment?): Boolean {
        val bottom = fragment?.activity?.window?.decorView?.let { ViewCompat.getRootWindowInsets(it) }
            ?.getInsets(WindowInsetsCompat.Type.tappableElement())?.bottom ?: 0
        return bottom > 0
    }

    /**
     * Hides the soft keyboard for the window of the given view, or else of the focused view of this context's activity.
     */
    @JvmStatic fun Context.hideKeyboard(view: View?) =
        (view?.windowToken ?: getActivity(this)?.window?.currentFocus?.windowToken)?.let {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(it, 0)
        } ?: false

    @JvmStatic fun View.hideKeyboard() {
        context?.hideKeyboard(this)
    }

    /**
     * Start is the right edge in RTL. isRtl reads the cached app configuration, not the layout
     * direction of the view that received these insets.
     */
    @JvmStatic fun WindowInsetsCompat.getSystemInsetStart(): Int = if (isRtl()) systemWindowInsetRight else systemWindowInsetLeft

    @JvmStatic var numberFormat: NumberFormat? = null
    @JvmStatic var decimalNumberFormat: DecimalFormat? = null
    @JvmStatic var numberFormatSymbols: DecimalFormatSymbols? = null
    /**
     * Triggers lazy setup, so it never returns null after initNumberFormats has run.
     */
    @JvmStatic val decimalFormatSymbols: DecimalFormatSymbols
        get() {
            initNumberFormats()
            return numberFormatSymbols!!
        }

    /**
     * Each format is created only while its field is null. Setting the fields to null makes the
     * next call rebuild them with the default locale at that time.
     */
    @JvmStatic fun initNumberFormats() {

        if (numberFormat == null || numberFormatSymbols == null) {
            // The default-locale NumberFormat is cast to DecimalFormat so that its separator and
            // digit settings can be changed.
            val format = NumberFormat.getInstance() as DecimalFormat
            numberFormat = format
            format.apply {
                isDecimalSeparatorAlwaysShown = false
                isGroupingUsed = false
                // Drops the separator for whole values and keeps up to 4 fraction digits without
                // grouping: 12.0 gives "12", and 1234.56789 gives "1234.5679" with a '.'
                // separator.
                maximumFractionDigits = 4
            }

            // The symbols are taken from the plain format, so decimalFormatSymbols matches the
            // separator of formatNumber.
            numberFormatSymbols = format.decimalFormatSymbols
        }

        if (decimalNumberFormat == null) {
            decimalNumberFormat = NumberFormat.getInstance() as DecimalFormat
            decimalNumberFormat!!.apply {
                isDecimalSeparatorAlwaysShown = true
                isGroupingUsed = false
                // Always shows the separator and keeps one fraction digit: 3.0 gives "3." and 2.75
                // gives "2.8" under the default half-even rounding.
                maximumFractionDigits = 1
            }
        }
    }

    /**
     * Sets the formats up first, because numberFormat may still be null here.
     */
    @JvmStatic fun Double.formatNumber(): String {
        initNumberFormats()
        return numberFormat!!.format(this)
    }

    /** Any number in the plain format, e.g. 12 as "12" and 0.5f as "0.5". */
    @JvmStatic fun formatNumber(number: Number): String = number.toDouble().formatNumber()

    /**
     * Uses the one-digit format, so the separator is always shown.
     */
    @JvmStatic fun Double.formatDecimalNumber(): String {
        initNumberFormats()
        return decimalNumberFormat!!.format(this)
    }

    /**
     * Plain decimal digits with no grouping, formatted with the default locale by String.format.
     */
    @JvmStatic fun Int.formatInteger(): String = "%d".format(this)

    @JvmStatic fun Long.formatLong(): String = "%d".format(this)

    /**
     * Resolves a color attribute from the context's theme, falling back to [defColor].
     */
    @ColorInt
    @JvmStatic fun getThemeColor(context: Context?, @AttrRes attrId: Int, @ColorInt defColor: Int): Int {
        // Starts from defColor, so a null context, a missing theme or an unresolved attribute all
        // return the fallback.
        var color = defColor
        if (context != null && context.theme != null) {
            val typedValue = TypedValue()
            if (context.theme.resolveAttribute(attrId, typedValue, true)) {
                val arr = context.theme.obtainStyledAttributes(typedValue.data, intArrayOf(attrId))
                try {
                    // If reading a plain color throws, the value is read again as a color state
                    // list and its default color is used. Each failure is logged at priority 2,
                    // and the color stays at its last good value.
                    color = arr.getColor(0, color)
                } catch (ex: Throwable) {
                    ex.logError(2)
                    try {
                        color = arr.getColorStateList(0)?.defaultColor ?: color
                    } catch (ex: Throwable) {
                        ex.logError(2)
                    }

                }

                // Recycled after both reads so the TypedArray goes back to the pool.
                arr.recycle()
            }
        }
        return color
    }

    /**
     * Parses a hex color of 3, 6 or 8 digits, with or without a leading '#'.
     */
    @JvmStatic fun parseColor(logPriority: Int, color: String?): Int? {
        // Stays null for null or empty input, for a length other than 3, 6 or 8 digits, and when
        // parsing throws.
        var parsed: Int? = null
        if (!color.isNullOrEmpty()) {
            try {
                // Removes every '#' and then trims, so " #fff " becomes "fff".
                val hex = color.replace("#", "").trim()
                when (hex.length) {
                    // Each digit is doubled: "f0a" becomes "#ff00aa".
                    3 -> parsed = Color.parseColor("#${hex[0]}${hex[0]}${hex[1]}${hex[1]}${hex[2]}${hex[2]}")
                    6 -> parsed = Color.parseColor("#$hex")
                    // Eight digits are read by Color.parseColor as alpha followed by red, green
                    // and blue.
                    8 -> parsed = Color.parseColor("#$hex")
                }
            } catch (ex: Throwable) {
                // Invalid hex digits make Color.parseColor throw. The error is logged at the
                // priority the caller passed in, and null is returned.
                ex.logError(logPriority)
            }
        }
        return parsed
    }

    /**
     * Compares only the night bits of uiMode. A context without resources or a configuration
     * counts as not night.
     */
    @JvmStatic fun isNightMode(context: Context) = context.resources?.configuration?.run {
        (uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    } ?: false

    @JvmStatic fun isDarkMode(context: Context) = isNightMode(context) || !isDarkColor(
            getThemeColor(
                context,
                android.R.attr.windowBackground,
                Color.WHITE
            )
        )

    @JvmStatic fun isDarkTheme(fragment: Fragment): Boolean =
        (getFragmentConfiguration(fragment).uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES ||
            fragment.activity?.let { !isDarkColor(getThemeColor(it, android.R.attr.windowBackground, Color.WHITE)) } ?: false

    /** Darkness of a color from 0 (white) to 1 (black), based on its luma. */
    @JvmStatic fun Int.darkness() = 1 - (Color.blue(this) * .114 + (Color.green(this) * .587 + Color.red(this) * .299)) / 255

    /**
     * Transparent has RGB 0 and so a darkness of 1; it is matched explicitly before the threshold
     * test.
     */
    @JvmStatic fun isDarkColor(@ColorInt color: Int) = color == Color.TRANSPARENT || color.darkness() <= 0.5

    @JvmStatic fun isAndroidNougatOrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    /**
     * Reads the cached configuration, so it throws while resources is null.
     */
    @JvmStatic fun isRtl() = configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

    /**
     * Compares the long side with the short side regardless of orientation. For 1600x2560 the
     * ratio is 1.6, below 16/9 (about 1.78), so true; for 1080x2400 it is about 2.22, so false.
     */
    @JvmStatic fun isTablet(context: Context) = with(context.resources) {
        val screenWidth = minOf(displayMetrics.widthPixels, displayMetrics.heightPixels)
        val screenHeight = maxOf(displayMetrics.widthPixels, displayMetrics.heightPixels)
        screenHeight / screenWidth.toFloat() < 16 / 9f
    }

    /**
     * Works in dp from the configuration. A null orientation keeps the width and height as
     * reported; landscape puts the longer side in width, and any other value puts it in height.
     * For 411x891 dp in landscape, the size is (891, 411).
     */
    @JvmStatic fun getScreenSize(configuration: Configuration, absolute: Boolean, orientation: Int?): Point {
        val w0 = minOf(configuration.screenWidthDp, configuration.screenHeightDp)
        val w1 = maxOf(configuration.screenWidthDp, configuration.screenHeightDp)

        val width = if (orientation == null)
            configuration.screenWidthDp
        else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            w1
        else
            w0

        val height = if (orientation == null)
            configuration.screenHeightDp
        else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            w0
        else
            w1

        // When absolute is true the dp values are returned as they are; otherwise they go through
        // dpToPxInt and come back in pixels.
        val theirWidth = if (absolute) width else dpToPxInt(width)
        val theirHeight = if (absolute) height else dpToPxInt(height)

        return Point(theirWidth, theirHeight)
    }

    /**
     * The quantity is passed both as the plural selector and as the first format argument. The
     * string can refer to it as %1$d, and the extra arguments start at %2.
     */
    @JvmStatic fun getQuantityString(@PluralsRes idQuantityString: Int, quantity: Int, vararg additionalFormatArgs: Any?): String =
            textResources!!.getQuantityString(idQuantityString, quantity, quantity, *additionalFormatArgs)

    @JvmStatic fun getString(@StringRes stringId: Int): String = textResources!!.getString(stringId)

    @JvmStatic fun getString(@StringRes stringId: Int, vararg formatArgs: Any?): String = formatString(stringId, *formatArgs)

    @JvmStatic fun formatString(@StringRes stringId: Int, vararg formatArgs: Any?): String =
            textResources!!.getString(stringId, *formatArgs)

    /**
     * The mask drops the alpha byte, so 0x80FF0000 gives "#FF0000". The result is always six
     * uppercase hex digits.
     */
    @JvmStatic fun Int.toHexColor(): String = String.format("#%06X", 0xFFFFFF and this)

    /**
     * Returns the public external directory of the given type, creating it if needed, with fallbacks to the
     * external storage root and the app's external files directory.
     */
    @JvmStatic fun getPublicDirectory(context: Context, type: String?): File {
        // The result of mkdirs is not checked, so a directory that could not be created is still
        // returned.
        val publicDirectory = try {
            Environment.getExternalStoragePublicDirectory(type)?.also { it.mkdirs() }
        } catch (ex: Throwable) {
            ex.logError()
            null
        }
        if (publicDirectory != null) return publicDirectory

        // The File constructor never returns null, so this step returns unless it throws, for
        // example with a null type. Only then is the app's external files directory tried.
        val storageDirectory = try {
            File(Environment.getExternalStorageDirectory(), type).also { it.mkdirs() }
        } catch (ex: Throwable) {
            ex.logError()
            null
        }
        if (storageDirectory != null) return storageDirectory

        val filesDirectory = try {
            context.getExternalFilesDir(type)?.also { it.mkdirs() }
        } catch (ex: Throwable) {
            ex.logError()
            null
        }

        // The last fallback builds the same storage path again without creating it.
        return filesDirectory ?: File(Environment.getExternalStorageDirectory(), type)
    }

    @JvmStatic var gson = Gson()

    /**
     * True when the device name has "cheets" as a suffix or prefix, or when the package manager
     * reports the feature. Any exception is logged, and false is returned.
     */
    @JvmStatic fun isChromeOs(context: Context): Boolean {
        return try {
            Build.DEVICE.matches(Regex(".+_cheets|cheets_.+")) || context.packageManager.hasSystemFeature("org.chromium.arc.device_management")
        } catch (ex: Throwable) {
            ex.logError()
            false
        }
    }

    // Set up by Dorderio.onCreate and init.
    @JvmStatic var startedActivityCount = 0
    @JvmStatic var resumedActivityCount = 0
    @JvmStatic var is24HourFormat = false
    @JvmStatic var deviceId: String? = null
    @JvmStatic var carrierName: String? = null
    @JvmStatic var baseResources: Resources? = null
    @JvmStatic var filesDir: File = File("")
    @JvmStatic var cacheDir: File = File("")

    /** Where the app keeps its documents: the internal files folder. */
    @JvmStatic val documentsDir: File
        get() = filesDir

    /** The root of the app's own storage. */
    @JvmStatic val storageRoot: File
        get() = rootDir

    private var appContext: Context? = null

    /**
     * Caches what the app reads without a context: resources, folders, package name, app name and
     * version, and number formats. Called by the application once it is set up.
     */
    @JvmStatic
    fun init(context: Context) {
        // Prefers the application context, so no activity is kept in appContext.
        val app = context.applicationContext ?: context
        appContext = app
        packageName = app.packageName
        // A non-empty path means filesDir was already set before init, and that value is kept. The
        // same holds for cacheDir.
        if (filesDir.path.isEmpty()) filesDir = app.filesDir
        if (cacheDir.path.isEmpty()) cacheDir = app.cacheDir
        // rootDir and tempDir are always overwritten from filesDir and cacheDir, including values
        // set earlier.
        rootDir = filesDir
        tempDir = cacheDir
        // Set only once, so calling init again keeps the first resources.
        if (baseResources == null) baseResources = app.resources
        // Fills resources and textResources, which the name, version and string lookups after it
        // need.
        updateResources(app)
        try {
            // A failing label or package lookup is logged at priority 5 and leaves the earlier
            // values in place; init still goes on to build the number formats.
            appName = app.applicationInfo.loadLabel(app.packageManager).toString()
            appVersion = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        } catch (t: Throwable) {
            t.logError(5)
        }
        initNumberFormats()
    }

    @JvmStatic
    fun getAppContext(): Context = appContext ?: throw IllegalStateException("ThemeUtils.init was not called")

    @JvmStatic
    fun getResourceId(name: String, type: String?): Int = name.toResourceId(type)

    @JvmStatic
    @ColorInt
    fun getColor(@ColorRes idColor: Int, view: View): Int = getColor(idColor, view.context)

    @JvmStatic
    @ColorInt
    fun getFragmentColor(fragment: Fragment, @ColorRes idColor: Int): Int = getColor(idColor, fragment.activity)

    @JvmStatic
    @ColorInt
    fun getViewPrimaryColor(view: View): Int = getPrimaryColor(view.context)

    @JvmStatic
    @ColorInt
    fun getViewAccentColor(view: View): Int = getDefaultAccentColor(view.context)

    /** The window background color of the theme. */
    @JvmStatic
    @ColorInt
    fun backgroundColor(context: Context?): Int =
        getThemeColor(context, android.R.attr.windowBackground, getColor(ColorIds.background, context))

    @JvmStatic
    @ColorInt
    fun backgroundColor(view: View): Int = backgroundColor(view.context)

    @JvmStatic
    @ColorInt
    fun getSecondaryTextColor(context: Context): Int =
        getThemeColor(context, android.R.attr.textColorSecondary, getColor(ColorIds.iconInactive, context))

    /** Relative luminance of a color, from 0 (black) to 1 (white). */
    @JvmStatic
    fun getLuminance(@ColorInt color: Int): Double = androidx.core.graphics.ColorUtils.calculateLuminance(color)

    /** Elevation of a toolbar shadow shown over scrolled content. */
    @JvmStatic
    fun shadowElevation(): Float = toolbarElevation

    @JvmStatic
    fun formatInt(value: Int): String = value.formatInteger()

    @JvmStatic
    fun formatDecimal(value: Double): String = value.formatDecimalNumber()

    /** Whether notifications show the app name by themselves (Android 7 and later). */
    @JvmStatic
    fun notificationsShowAppName(): Boolean = isAndroidNougatOrLater()

    @JvmStatic
    fun getScreenSize(context: Context, absolute: Boolean, orientation: Int?): Point =
        getScreenSize(context.resources.configuration, absolute, orientation)

    @JvmStatic
    fun hideViewKeyboard(view: View) = view.hideKeyboard()

    /** Calls [block] on [view] with the window insets each time they are applied, and keeps them. */
    @JvmStatic
    fun setOnApplyWindowInsets(view: View, block: View.(WindowInsetsCompat) -> Unit) {
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            v.block(insets)
            insets
        }
    }

    /** Moves [view] down by [distance] pixels, with a margin when it has one, else a translation. */
    @JvmStatic
    fun translateDown(distance: Int, view: View) {
        // Views whose layout params cannot hold margins are moved by translation instead, which
        // changes only where the view is drawn.
        val params = view.layoutParams as? android.view.ViewGroup.MarginLayoutParams
        if (params != null)
            params.topMargin += distance
        else
            view.translationY += distance
    }

    /**
     * Unlike dpToPxInt, this keeps the fraction: 15 dp at density 2.625 gives 39.375.
     */
    @JvmStatic
    fun dpToPx(dp: Int): Float = dpToPx(dp.toFloat())
}
