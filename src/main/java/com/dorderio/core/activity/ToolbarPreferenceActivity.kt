/*
 * Hosts a preference screen under a toolbar, built from the XML resource that the subclass
 * supplies through getPreferencesXml. On create, the activity reuses the fragment it finds by TAG
 * after a restore, or else adds a new one with the XML id as its "item" argument. Once its
 * activity is created, the fragment calls onPreferencesCreated, and from then on
 * findPreferenceWithTitle and the helpers can look up and change preferences. The fragment
 * attaches a ToolbarScrollListener to its list, and refreshToolbarState replays that listener.
 * Edit-text, list and multi-select dialogs are shown by the fragment itself unless the activity
 * handles them first.
 */
package com.dorderio.core.activity

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.annotation.XmlRes
import androidx.preference.DialogPreference
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.MultiSelectListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.certificates.R
import com.dorderio.core.util.removeScrollListener
import com.dorderio.core.view.CheckBox
import com.dorderio.core.view.CheckedTextView
import com.dorderio.core.view.RadioButton
import com.dorderio.core.view.Switch
import com.dorderio.core.view.TextView
import com.google.android.material.textfield.TextInputEditText
import com.dorderio.core.util.withArgs
import app.search.ToolbarScrollListener
import helpers.argumentBundle
import resources.getString

abstract class ToolbarPreferenceActivity : ToolbarActivity() {
    class ToolbarPreferenceFragment : PreferenceFragmentCompat() {
        companion object {
            /** Used to get the current preference fragment or create a new one */
            const val TAG = "PREFERENCE_FRAGMENT"
        }

        /**
         * Kept so that onDestroyView can detach it and refreshToolbarState can replay it; it stays
         * null until the list view is created.
         */
        var scrollListener: ToolbarScrollListener? = null

        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)
            (activity as ToolbarPreferenceActivity).onPreferencesCreated()
        }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            // The XML resource id is read from the "item" argument that the activity's onCreate
            // puts on a new fragment.
            addPreferencesFromResource(argumentBundle().getInt("item"))
        }

        override fun onCreateRecyclerView(
            inflater: LayoutInflater,
            parent: ViewGroup,
            savedInstanceState: Bundle?
        ): RecyclerView {
            val recyclerView = super.onCreateRecyclerView(inflater, parent, savedInstanceState)

            recyclerView.itemAnimator = null
            recyclerView.layoutAnimation = null

            val scrollListener = ToolbarScrollListener(this)
            recyclerView.addOnScrollListener(scrollListener)
            scrollListener.onScrolled(recyclerView, 0, 0) // Apply the initial scroll state
            this.scrollListener = scrollListener

            return recyclerView
        }

        override fun onDestroyView() {
            // This runs before super.onDestroyView, while the view is still reachable, so the list
            // can be found by R.id.recycler_view and the listener removed.
            removeScrollListener(view?.findViewById<View>(R.id.recycler_view) as? RecyclerView, scrollListener)

            super.onDestroyView()
        }

        override fun onDisplayPreferenceDialog(preference: Preference) {
            // An activity that implements the display-dialog callback gets the first chance, and
            // its result decides whether this fragment builds a dialog itself.
            val handled = (activity as? PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback)?.onPreferenceDisplayDialog(this, preference) ?: false

            // When the activity handled it, or a fragment already exists under the dialog tag, the
            // call goes to the superclass instead, so a second dialog is not shown on top of the
            // first.
            if (!handled && parentFragmentManager.findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG") == null) {
                when (preference) {
                    is EditTextPreference ->
                        androidx.preference.EditTextPreferenceDialogFragmentCompat()
                    is ListPreference ->
                        androidx.preference.ListPreferenceDialogFragmentCompat()
                    is MultiSelectListPreference ->
                        androidx.preference.MultiSelectListPreferenceDialogFragmentCompat()
                    else -> {
                        // Other dialog preference types go to the superclass, and the return skips
                        // the apply block, so nothing is shown here for them.
                        super.onDisplayPreferenceDialog(preference)
                        return
                    }
                }.apply {
                    // The dialog fragment reads the preference key from the "key" argument and
                    // finds the preference through its target fragment, so both must be set before
                    // show.
                    withArgs("key" to preference.key)
                    setTargetFragment(this@ToolbarPreferenceFragment, 0)
                    show(parentFragmentManager, "androidx.preference.PreferenceFragment.DIALOG")
                }
            } else {
                super.onDisplayPreferenceDialog(preference)
            }
        }
    }

    /**
     * Null until onCreate, where it is set to the restored fragment or the newly added one.
     */
    private var preferenceFragment: ToolbarPreferenceFragment? = null

    /**
     * Called once the activity of the preference fragment has been created, so that preferences can be looked up
     * and altered.
     */
    abstract fun onPreferencesCreated()

    /**
     * The preference is looked up by using the string of titleRes as its key. For example,
     * findPreferenceWithTitleRes(a, b) finds the preference keyed by a's text and sets b's text as
     * its title, and also as the dialog title for a DialogPreference. The result is null when
     * there is no fragment or no matching key, and a null title leaves the preference unchanged.
     */
    fun findPreferenceWithTitle(@StringRes titleRes: Int, title: String?): Preference? =
        preferenceFragment?.findPreference<Preference>(titleRes.getString())?.also {
            if (title != null) {
                it.title = title
                (it as? DialogPreference)?.dialogTitle = title
            }
        }

    fun findPreferenceWithTitleRes(@StringRes titleRes: Int, @StringRes stringRes: Int): Preference? =
        findPreferenceWithTitle(titleRes, stringRes.getString())

    /**
     * The resource ID of a preference XML
     */
    @XmlRes
    abstract fun getPreferencesXml(): Int

    @LayoutRes override fun getLayoutRes(): Int = R.layout.activity_container_toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val preferenceFragment =
            if (savedInstanceState != null)
                // Only after a restore can the fragment manager already hold the fragment, and the
                // nullable cast lets a missing one fall through to a new fragment.
                supportFragmentManager.findFragmentByTag(ToolbarPreferenceFragment.TAG) as ToolbarPreferenceFragment?
            else
                null

        // A new fragment is added under TAG so that a later restore finds it by that tag instead
        // of adding a duplicate.
        this.preferenceFragment = preferenceFragment ?: ToolbarPreferenceFragment().apply {
            withArgs("item" to getPreferencesXml())

            supportFragmentManager.beginTransaction()
                .add(R.id.container, this, ToolbarPreferenceFragment.TAG)
                .commit()
        }
    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        // Fall back to the core widgets for views the default inflation does not provide
        return super.onCreateView(name, context, attrs) ?: when (name) {
            "Switch" -> Switch(this, attrs)
            "CheckedTextView" -> CheckedTextView(this, attrs)
            "TextView" -> TextView(this, attrs)
            "RadioButton" -> RadioButton(this, attrs)
            "CheckBox" -> CheckBox(this, attrs)
            "EditText" -> TextInputEditText(this, attrs)
            else -> null
        }
    }

    /**
     * Replays a zero scroll against the current list, so the toolbar matches the list's present
     * scroll position; this is skipped if the fragment, the listener or the list is missing.
     */
    override fun refreshToolbarState() {
        super.refreshToolbarState()
        preferenceFragment?.run {
            scrollListener?.let { scrollListener ->
                (view?.findViewById<View>(R.id.recycler_view) as? RecyclerView)?.let { recyclerView ->
                    scrollListener.onScrolled(recyclerView, 0, 0)
                }
            }
        }
    }

    /** Removes [preference] from this group; a preference that was not found is ignored. */
    fun PreferenceGroup.removePreferenceFrom(preference: Preference?) = removePreference(this, preference)

    companion object {
        @JvmStatic
        fun setPreferenceClickAction(preference: Preference?, action: () -> Unit) {
            // The listener returns true, so the click counts as handled after the action runs; a
            // null preference gets no listener.
            preference?.setOnPreferenceClickListener {
                action()
                true
            }
        }

        @JvmStatic
        fun removePreference(group: PreferenceGroup, preference: Preference?) {
            if (preference != null)
                group.removePreference(preference)
        }
    }
}
