/*
 * Runs a brand kit setup wizard of four fragment screens, optionally starting past the welcome
 * screen. The back stack depth plus a skip offset picks both the current screen, for the button
 * text and layout, and the next screen to show. Reaching the end stores a setup flag in user
 * prefs, sets RESULT_OK and finishes.
 */
package com.dorderio.app.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.userPrefs
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.Transition
import helpers.isDarkMode
import common.put
import kotlinx.android.synthetic.main.activity_setup_brand_kit.*
import com.dorderio.core.util.logError
class SetupBrandKitActivity : ToolbarActivity() {
    override fun getLayoutRes(): Int = R.layout.activity_setup_brand_kit

    companion object {
        val screensByIndex = mapOf(
            0 to Screen.BRAND_KIT_WELCOME,
            1 to Screen.BRAND_KIT_CATEGORY,
            2 to Screen.BRAND_KIT_DETAILS,
            3 to Screen.BRAND_KIT_LIBRARY
        )

        /**
         * step is the index of the screen after the current one. Example without skip: two back
         * stack entries give step 3, the library screen; three give 4, which equals the map size
         * and finishes setup; four or more give a larger step and pop back to the
         * BRAND_KIT_LIBRARY_0 entry, keeping it on top, with failures logged.
         */
        fun advanceStep(activity: SetupBrandKitActivity) {
            val step = activity.supportFragmentManager.backStackEntryCount + if (activity.skipWelcome) 2 else 1

            val screen = screensByIndex[step]

            if (screen != null) {
                activity.updateButtons(screen)
                activity.showScreen(screen, R.id.container, Transition.RIGHT, true)
            } else if (step > screensByIndex.size) {
                try {
                    activity.supportFragmentManager.popBackStackImmediate("${screensByIndex.values.last().name}_0", 0)
                } catch (e: Throwable) {
                    logError(e, 6)
                }
            } else {
                userPrefs().put("prefsKeyIsBrandKitSetup", true)
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
        }
    }

    var skipWelcome = false

    /**
     * Both position rules are cleared first so the welcome and later layouts never stack; indexes
     * outside the map arrive as null and show the finish-editing label, while any other screen not
     * listed throws.
     */
    fun updateButtons(screen: Screen?) {
        (bNext.layoutParams as RelativeLayout.LayoutParams).apply {
            removeRule(RelativeLayout.ABOVE)
            removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            if (screen == Screen.BRAND_KIT_WELCOME) {
                bSkip.visibility = View.VISIBLE
                addRule(RelativeLayout.ABOVE, R.id.bSkip)
            } else {
                bSkip.visibility = View.GONE
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
        }

        bNext.setText(
            when (screen) {
                Screen.BRAND_KIT_WELCOME -> R.string.set_up_brand_kit
                Screen.BRAND_KIT_CATEGORY,
                Screen.BRAND_KIT_DETAILS -> R.string.next
                Screen.BRAND_KIT_LIBRARY -> R.string.finish
                null -> R.string.finish_editing
                else -> throw IllegalArgumentException()
            }
        )
    }

    override fun onBackStackChanged() {
        super.onBackStackChanged()

        // The offset is one less than in advanceStep, so this indexes the screen now shown rather
        // than the next one.
        updateButtons(screensByIndex[supportFragmentManager.backStackEntryCount + if (skipWelcome) 1 else 0])
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // True if either the saved state or the launching intent sets it.
        skipWelcome = savedInstanceState?.getBoolean("skip_welcome") == true || intent.getBooleanExtra("skip_welcome", false)

        // Only on first creation; after recreation the fragment manager restores the screens.
        if (savedInstanceState == null) {
            showScreen(screensByIndex.getValue(if (skipWelcome) 1 else 0), R.id.container)
        }

        updateButtons(screensByIndex[supportFragmentManager.backStackEntryCount + if (skipWelcome) 1 else 0])

        if (isDarkMode)
            vgBackground.setBackgroundResource(R.color.darkThemeBackground)

        // Next may wait on the active screen's completion, while Skip advances at once.
        bNext.setOnClickListener {
            ActiveScreenListener(this).invoke(emptyMap<Any?, Any?>())
        }

        bSkip.setOnClickListener {
            advanceStep(this)
        }
    }

    fun onEventMainThread(event: Event) {
        if (event.key == "cmdFontSelected" && event.value == true) {
            // Return to the brand kit texts screen once a font has been selected
            try {
                supportFragmentManager.popBackStackImmediate("BRAND_KIT_TEXTS_0", 0)
            } catch (e: Throwable) {
                logError(e, 6)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Saved so onCreate keeps the same index offset after recreation.
        outState.putBoolean("skip_welcome", skipWelcome)
    }
}
