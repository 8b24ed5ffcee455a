package app.callbacks

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.billing2.AnalyticsLogger
import com.dorderio.app.utilities.openUpgrade
import app.search.FragmentUtils

/**
 * The upgrade button of the upgrade carousel: opens the upgrade screen, logging how many free
 * trial days ([trialDays], 0 for none) the button offered.
 */
class UpgradeClickListener(private val fragment: UpgradeCarouselFragment, private val trialDays: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A click arriving after the fragment is no longer active is dropped before anything is
        // logged or its activity is used.
        if (!FragmentUtils.isActive(fragment)) return

        // Sent as text; 0 means the button offered no trial.
        AnalyticsLogger.logEvent("Upgrade carousel upgrade", mapOf("trial_days" to trialDays.toString()))
        fragment.activity.openUpgrade("Upgrade carousel")
    }
}

/** The explore button of the carousel's first page: moves on from [page] to the next page. */
class ExploreClickListener(private val page: Int) : View.OnClickListener {
    /**
     * findFragment throws when the view is in no fragment; that click, or one from another
     * fragment, is ignored.
     */
    override fun onClick(v: View?) {
        // The carousel is the fragment whose view holds the button
        val fragment = v?.let { runCatching { FragmentManager.findFragment<Fragment>(it) }.getOrNull() } as? UpgradeCarouselFragment ?: return
        // Page 0 moves to page 1. The bound of the page count is not checked here.
        fragment.selectPage(page + 1)
    }
}
