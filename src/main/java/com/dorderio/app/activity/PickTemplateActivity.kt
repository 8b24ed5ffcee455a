/*
 * Hosts template browsing for an optional layout format passed in the intent. onCreate titles the
 * screen from that format, then on first creation picks the grid, create or templates screen and
 * passes it the intent extras plus a format or a format key. The activity closes on an OK result
 * for request 9200 or on the editor close event.
 */
package com.dorderio.app.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.handleEvent
import com.dorderio.app.utilities.hasWorkspace
import com.dorderio.app.utilities.locale
import com.dorderio.certificates.R
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.putJson
import app.model.DesignFormat as LayoutFormat
import app.model.Document as RestrictedTemplate
import app.util.ThemeUtils
import app.search.FragmentUtils
import java.util.Locale

class PickTemplateActivity : ContainerActivity() {
    override fun shouldShowNavigation(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val cachedFormat = intent.extras?.getFromBundle<LayoutFormat>("argLayoutFormat")

        // Logo formats and non-English locales show only the format's name, or its size text when
        // the name is empty. In English the templates string is appended, so a format named Poster
        // gets Poster, a space, then that string.
        when {
            cachedFormat == null -> setTitle(R.string.select_a_template)
            cachedFormat.key == "logo" || locale.language != Locale.ENGLISH.language ->
                setTitle(cachedFormat.displayName.takeIf { it.isNotEmpty() } ?: cachedFormat.sizeText)
            else -> setTitle((cachedFormat.displayName.takeIf { it.isNotEmpty() } ?: cachedFormat.sizeText) + " " + ThemeUtils.getString(R.string.templates))
        }

        appBarLayout?.let { ThemeUtils.applyInsetPadding(it, false) }

        // Guarded so that a recreated activity does not open a second fragment.
        if (savedInstanceState == null) {
            val showSet = intent.getBooleanExtra("argShowSet", false)
            val screen = when {
                // Example: a format with id 5 and a campaign goes to TEMPLATES even without a
                // workspace, while a format with id 0 and no workspace goes to the grid.
                cachedFormat != null && !hasWorkspace() && !(cachedFormat.id != 0L && cachedFormat.campaign != null) -> Screen.GRID_TEMPLATES
                !showSet && cachedFormat == null -> Screen.CREATE
                else -> Screen.TEMPLATES
            }.create()

            // The intent extras become the fragment's arguments, and the keys below are added on
            // top of them.
            screen.arguments = intent.extras

            if (cachedFormat != null) FragmentUtils.getOrCreateArguments(screen).putJson("argLayoutFormat", cachedFormat)
            else if (showSet) {
                // With showSet, the restricted template's page format takes priority over the
                // project's layout format; if neither exists, no format is passed.
                val layoutFormat = intent.extras?.getFromBundle<RestrictedTemplate>("argRestrictedTemplate")?.findPage() ?:
                        intent.extras?.getFromBundle<Project>("argProject")?.layoutFormat

                if (layoutFormat != null)
                    FragmentUtils.getOrCreateArguments(screen).putJson("argLayoutFormat", layoutFormat)
            } else { // Open the format of the restricted template or the project
                val format = intent.extras?.getFromBundle<RestrictedTemplate>("argRestrictedTemplate")?.format?.toString() ?:
                        intent.extras?.getFromBundle<Project>("argProject")?.format

                if (format != null)
                    FragmentUtils.getOrCreateArguments(screen).putString("argFormatToOpen", format)
            }

            openFragment(screen)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 9200 && resultCode == Activity.RESULT_OK)
            finish()
    }

    fun onEventMainThread(event: Event) {
        // The close event ends this screen; every other event goes to the shared handler.
        if (event.command == "cmdEditorCloseAndGo")
            finish()
        else
            handleEvent(event)
    }
}
