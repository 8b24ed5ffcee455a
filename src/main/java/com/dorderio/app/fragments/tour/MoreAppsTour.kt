/*
 * Shows a tour page that promotes an app. If isWattMicroApp is true, or the PromoApp from the
 * arguments has neither an id nor a packageName, the page uses a generic layout whose buttons go
 * to setup action 0 and action 24. Otherwise it fills an ad layout with the PromoApp's texts and
 * images. The same condition picks both the layout and the bindings, so the two must stay in step.
 * The lateinit ad is set in onCreate and read by getLayoutId, onCreateView and
 * onUserVisibilityChanged.
 */
package com.dorderio.app.fragments.tour

import app.billing2.AnalyticsLogger
import android.os.Bundle
import com.dorderio.app.Screen
import com.dorderio.app.fragments.ViewClickDispatcher
import com.dorderio.app.utilities.isWattMicroApp
import com.dorderio.certificates.R
import com.dorderio.core.fragment.TourPage
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.into
import com.dorderio.core.util.loadAsap
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.fragment_tour_more_apps_ad.*
import app.listeners2.ActionClickListener
import app.model.PromoApp
import setup.SetupClickListener

class MoreAppsTour : TourPage() {
    override val screen = Screen.TOUR_MORE_APPS
    /**
     * The id is preferred over packageName. An ad with a null id but a set packageName still gets
     * the ad layout.
     */
    override fun getLayoutId(): Int = if (isWattMicroApp || (ad.id ?: ad.packageName) == null)
            R.layout.fragment_tour_more_apps
        else {
            R.layout.fragment_tour_more_apps_ad
        }

    override fun getFallbackLayoutId(): Int = R.layout.fragment_fallback

    lateinit var ad: PromoApp
    override val screenName: String = "More Apps"

    override fun onCreateView(bundle: Bundle?) {
        super.onCreateView(bundle)

        if (isWattMicroApp || (ad.id ?: ad.packageName) == null) {
            bShare.setOnClickListener(SetupClickListener(this, 0))
            bDownload.setOnClickListener(ActionClickListener(this, 24))
        } else {
            tvTitle.text = ad.title
            tvDescription.text = ad.description
            tvAppName.text = ad.name
            tvCaption.text = ad.subtitle
            // The button keeps its layout text when cta is null.
            ad.cta?.let { text ->
                bDownload.text = text
            }
            ad.header.loadAsap().fit().centerCrop().into(ivImage)
            // The small logo is loaded only after the icon loads successfully, and only if
            // ivAppLogo is present in this layout.
            ad.logo.loadAsap().fit().centerInside().into(ivIcon, this) { isSuccess ->
                if (isSuccess) {
                    ivAppLogo?.let { ivAppLogo ->
                        ad.logo.loadAsap().into(ivAppLogo)
                    }
                }
            }
            bShare.setOnClickListener(ViewClickDispatcher(this, 25))
            bDownload.setOnClickListener(SetupClickListener(this, 1))
        }
    }

    override fun onUserVisibilityChanged(isVisible: Boolean) {
        // Logs an ad view each time the page becomes visible, but only for ads that have an id or
        // packageName.
        if (isVisible) {
            (ad.id ?: ad.packageName)?.let { id ->
                AnalyticsLogger.log("App ad view", "id" to id)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument falls back to PromoApp(), whose id and packageName then decide the
        // layout like any other ad.
        ad = arguments?.getFromBundle("item", object : TypeToken<PromoApp>() {}) ?: PromoApp()
    }
}
