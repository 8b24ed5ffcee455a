/*
 * Runs the account setup flow. On a fresh start it opens the first setup screen, which is the PDF
 * user-type screen in the PDF flavor and the standard user-type screen otherwise. It also fills in
 * the welcome texts and wires the Next button to an ActionClickListener. Fragments enable or
 * disable Next through an event that carries this instance's hash code. Every exit goes through
 * finish, which calls runSetup first.
 */
package com.dorderio.app.activity

import app.listeners2.ActionClickListener
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import app.util.ThemeUtils.formatString
import app.util.ThemeUtils.getString
import com.dorderio.app.Screen
import com.dorderio.app.fragments.tour.AccountSetupBase
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.isPdfFlavor
import com.dorderio.app.utilities.userFirstName
import com.dorderio.certificates.R
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.onLayoutChanges
import com.dorderio.core.view.Button
import com.dorderio.core.view.TextView
import com.dorderio.core.util.logThrowable
import shared.pdfAppName

class AccountSetupActivity : ContainerActivity(), AccountSetupBase {

    /**
     * Caches lookups by view id. A null result is looked up again on the next call, because
     * getOrPut treats a stored null as missing.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    fun findViewCached(id: Int) = viewCache.getOrPut(id) { findViewById(id) }

    override fun onCreateView(savedInstanceState: Bundle?) {
        // The title's tag picks the format: a tag equal to the single_line string gives the
        // one-line welcome, and anything else gives the split-lines variant. A failure while
        // setting the texts is logged and does not stop the button wiring below.
        try {
            (findViewCached(R.id.tvTitle) as TextView?)?.text = formatString(
                if ((findViewCached(R.id.tvTitle) as TextView?)?.tag == getString(R.string.single_line))
                    R.string.welcome_s
                else
                    R.string.welcome_s_split_lines,
                userFirstName
            )
            (findViewCached(R.id.tvMessage) as TextView?)?.text = formatString(
                R.string.customize_s_to_your_needs_by_answering_a_few_questions,
                pdfAppName
            )
        } catch (e: Throwable) {
            logThrowable(e, 6)
        }

        (findViewCached(R.id.bNext) as Button).setOnClickListener(ActionClickListener(this, 0))

        // With a coordinator layout, the container's bottom margin follows the button bar's height
        // on each layout change, so a 120-pixel bar gives a 120-pixel margin. requestLayout then
        // applies the new margin.
        if (coordinatorLayout != null) {
            (findViewCached(R.id.llButtons) as LinearLayout).onLayoutChanges {
                ((findViewCached(R.id.container) as FragmentContainerView).layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = it.height
                (findViewCached(R.id.container) as FragmentContainerView).requestLayout()
            }
        }
    }

    /**
     * Stays true until hideProgress is first called.
     */
    override val isSetupRequired: Boolean
        get() = firstRun

    override val toolbarActivity: ToolbarActivity get() = this

    override val fragment: Fragment?
        get() = null

    override fun hideProgress() {
        firstRun = false
    }

    override fun onSetupComplete() {
    }

    private var firstRun = true

    override val toolbarMode get() = ToolbarMode.TRANSPARENT_TOOLBAR

    override fun getLayoutRes() = R.layout.activity_account_setup

    /**
     * A menu resource of 0 means the PDF flavor gets no skip menu.
     */
    override fun getMenuRes() = if (isPdfFlavor()) 0 else R.menu.skip

    override fun onBackStackChanged() {
        super.onBackStackChanged()

        // The up arrow shows only while fragments are on the back stack: it appears at a count of
        // 1 and hides again at 0.
        if (!isPdfFlavor())
            supportActionBar?.setDisplayHomeAsUpEnabled(supportFragmentManager.backStackEntryCount > 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state restores the existing screens, so the first screen is opened only on a fresh
        // creation.
        if (savedInstanceState == null) {
            val screen = if (isPdfFlavor()) Screen.SETUP_PDF_USER_TYPE else {
                supportActionBar?.setDisplayHomeAsUpEnabled(false)
                Screen.SETUP_USER_TYPE
            }
            openScreen(this, screen)
        }

        if (isPdfFlavor())
            title = null
    }

    /**
     * Skip finishes the activity, and finish runs setup first.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.skip -> {
            finish()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * runSetup runs before the activity closes on every path that finishes it, skip included.
     */
    override fun finish() {
        runSetup()
        super.finish()
    }

    /**
     * The number must match this instance's hashCode, so events meant for another instance are
     * ignored; a null enabled value disables the button.
     */
    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdSetNextEnabled" -> if (event.number == hashCode())
                (findViewCached(R.id.bNext) as Button).isEnabled = event.enabled == true
        }
    }
}
