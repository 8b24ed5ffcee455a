/*
 * Base for setup dialog screens that show placeholder details: starting the screen shows cached
 * user details, or fetches placeholders when none are cached, and toggles the progress, results
 * and loading views around that request. Subclasses supply those views and decide how the
 * placeholder map is rendered, while moving on to the next screen first clears generated files.
 */
package com.dorderio.app.fragments.tour

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.dorderio.app.DialogScreen
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Cache
import com.dorderio.app.utilities.loadPlaceholders
import com.dorderio.app.utilities.showError
import com.dorderio.certificates.R
import app.setup.AccountSetupDialog
import app.setup.SetupFlowDialog

abstract class PlaceholderDetailsSetup : SetupFlowDialog() {
    init {
        BrandKitContext.preload()
    }

    final override fun showNextScreen(secondaryCount: Int, flow: List<DialogScreen>) {
        // Generated files are cleared before the base class moves on, so the next screen starts
        // without them.
        Cache.clearGeneratedFiles()

        super.showNextScreen(secondaryCount, flow)
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        AccountSetupDialog.Helpers.bindIndicators(this)

        view?.findViewById<View>(R.id.bRefresh)?.setOnClickListener { refresh() }

        // Use cached placeholders when available, otherwise fetch them
        Cache.getUserDetails()?.let { setPlaceholders(it) } ?: refresh()
    }

    /**
     * Hides both the loading view and the results while the request runs; a null response shows an
     * error and brings the loading view back, otherwise the results are filled and shown.
     */
    fun refresh() {
        getLoadingView()?.visibility = View.GONE
        getResultsLayout()?.visibility = View.GONE
        setProgressVisible(View.VISIBLE)

        activity?.loadPlaceholders { _, response ->
            setProgressVisible(View.GONE)

            if (response != null) {
                setPlaceholders(response)
                getResultsLayout()?.visibility = View.VISIBLE
            } else {
                showError(activity)
                getLoadingView()?.visibility = View.VISIBLE
            }
        }
    }

    abstract fun getLoadingView(): View?

    abstract fun getResultsLayout(): LinearLayout?

    abstract fun setPlaceholders(placeholders: Map<String, Collection<String>?>)

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        items.clear()
    }

    val items = LinkedHashMap<Any?, Any?>()
}
