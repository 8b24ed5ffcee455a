/*
 * Restyles the text field inside an appcompat SearchView once, at construction.
 * setupSearchAutoComplete finds the SearchAutoComplete child, stores it for the autoComplete
 * getter and clears its parent's background. It then gives the field a state-tinted underline when
 * ThemeUtils.getColorOnPrimary differs from the theme's colorOnPrimary, and the stock appcompat
 * background otherwise. Finally it maps the typeface to an AppUtils font, applies whitelabeled
 * text colors and sets the completion threshold; an exception is logged and stops the remaining
 * steps.
 */
package com.dorderio.core.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.R
import com.dorderio.core.util.applyTextColors
import com.dorderio.core.util.logError
import com.dorderio.core.util.withAlpha
import app.resource.AttrIds as AttrRes
import app.resource.ColorIds as ColorRes
import androidx.appcompat.R.drawable as DrawableRes
import app.ui.popup.IdRes
import app.search.AppUtils
import app.util.ThemeUtils

/**
 * Whitelabel-aware SearchView that adjusts the tint color for background drawables and text fields
 */
open class SearchView : androidx.appcompat.widget.SearchView {

    /**
     * Null until setupSearchAutoComplete finds the field. It stays null when the search_src_text
     * view is missing or is not a SearchAutoComplete.
     */
    private var searchAutoComplete: SearchAutoComplete? = null
        get() = field
        private set

    /**
     * Read-only access to the field found during construction.
     */
    val autoComplete: SearchAutoComplete?
        get() = searchAutoComplete

    constructor(context: Context) : super(context) {
        setupSearchAutoComplete(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setupSearchAutoComplete(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setupSearchAutoComplete(context)
    }

    @SuppressLint("PrivateResource", "RestrictedApi")
    fun setupSearchAutoComplete(context: Context) {
        try {
            // Runs after the superclass constructor, whose inflated layout must already contain
            // search_src_text for any of the steps below to happen.
            findViewById<View>(IdRes.search_src_text)?.let { it as? SearchAutoComplete }
                ?.also { searchAutoComplete ->
                    this.searchAutoComplete = searchAutoComplete

                    (searchAutoComplete.parent as View).setBackgroundResource(0)

                    // Records whether a custom drawable was set, so the stock background is
                    // applied only as a fallback.
                    var setBackground = false

                    if (!searchAutoComplete.isInEditMode) {
                        // Yields the color only when it differs from colorOnPrimary resolved from
                        // the theme, with primaryForeground as the fallback. An equal color gives
                        // null, which skips the custom drawable.
                        ThemeUtils.getColorOnPrimary(context)
                            .let { searchTextColor ->
                                val defaultSearchTextColor = ThemeUtils.getThemeColor(
                                    context,
                                    AttrRes.colorOnPrimary,
                                    ThemeUtils.getColor(ColorRes.primaryForeground, context)
                                )

                                if (searchTextColor != defaultSearchTextColor)
                                    searchTextColor
                                else
                                    null
                            }
                            ?.let { searchIconColor ->
                                StateListDrawable().apply {
                                    // StateListDrawable uses the first entry whose states all
                                    // match. That is why the focused and activated entries come
                                    // before the plain enabled one, and the empty set comes last
                                    // to catch every remaining state, such as disabled.
                                    addState(
                                        intArrayOf(
                                            android.R.attr.state_enabled,
                                            android.R.attr.state_focused
                                        ),
                                        AppUtils.tint(
                                            ThemeUtils.getDrawable(
                                                DrawableRes.abc_textfield_search_activated_mtrl_alpha,
                                                context
                                            ),
                                            searchIconColor
                                        )
                                    )
                                    addState(
                                        intArrayOf(
                                            android.R.attr.state_enabled,
                                            android.R.attr.state_activated
                                        ),
                                        AppUtils.tint(
                                            ThemeUtils.getDrawable(
                                                DrawableRes.abc_textfield_search_activated_mtrl_alpha,
                                                context
                                            ),
                                            searchIconColor
                                        )
                                    )
                                    // Enabled but neither focused nor activated: the default
                                    // underline is tinted iconInactive.
                                    addState(
                                        intArrayOf(
                                            android.R.attr.state_enabled
                                        ),
                                        AppUtils.tint(
                                            ThemeUtils.getDrawable(
                                                DrawableRes.abc_textfield_search_default_mtrl_alpha,
                                                context
                                            ),
                                            ThemeUtils.getColor(ColorRes.iconInactive, context)
                                        )
                                    )
                                    // All other states use iconInactive passed through withAlpha
                                    // 31.
                                    addState(
                                        intArrayOf(),
                                        AppUtils.tint(
                                            ThemeUtils.getDrawable(
                                                DrawableRes.abc_textfield_search_default_mtrl_alpha,
                                                context
                                            ),
                                            ThemeUtils.getColor(ColorRes.iconInactive, context) withAlpha 31
                                        )
                                    )
                                }.let {
                                    searchAutoComplete.background = it
                                }

                                setBackground = true
                            }
                    }

                    // Reached in edit mode, or when the text color equals the theme default.
                    if (!setBackground)
                        searchAutoComplete.setBackgroundResource(R.drawable.abc_textfield_search_material)

                    AppUtils.applyFont(
                        AppUtils.instance,
                        searchAutoComplete,
                        searchAutoComplete.typeface.let {
                            // Bold and italic together is checked before either one alone, so a
                            // bold-italic face gets boldItalicFont; a null typeface gets
                            // defaultFont.
                            when {
                                it == null -> AppUtils.defaultFont
                                it.isBold && it.isItalic -> AppUtils.boldItalicFont
                                it.isBold -> AppUtils.boldFont
                                it.isItalic -> AppUtils.italicFont
                                else -> AppUtils.defaultFont
                            }
                        }
                    )

                    searchAutoComplete.applyTextColors(context, whitelabeled = true)

                    // Reduce threshold for auto-completion triggering and number of characters required
                    searchAutoComplete.threshold = 1
                }
        } catch (t: Throwable) {
            // Catches Throwable, so a failed cast or lookup is only logged; steps after the
            // failure are not run.
            logError(t, 6)
        }
    }
}
