/*
 * Tour page for the app review screen that, after the base loads its data, recolours the content
 * card in dark theme.
 */
package app.setup

import android.os.Bundle
import androidx.cardview.widget.CardView
import com.dorderio.app.Screen
import app.util.ThemeUtils
import com.dorderio.certificates.R
import com.dorderio.core.fragment.TourPage

class AppReviewTourPage : TourPage() {
  override val screen = Screen.TOUR_APP_REVIEW
  override val screenName = "App Review"

  override fun loadData(savedInstanceState: Bundle?) {
    super.loadData(savedInstanceState)

    // This requires the view to exist by the time loadData runs.
    if (ThemeUtils.isDarkTheme(this))
      view!!.findViewById<CardView>(R.id.cvContent).setCardBackgroundColor(ThemeUtils.getFragmentColor(this, R.color.gray7))
  }

}
