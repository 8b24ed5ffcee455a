/*
 * Screen fragment for Screen.BLANK that inflates fragment_blank, loads no data, and calls
 * clearCache after the superclass tears down its view.
 */
package app.callbacks

import android.os.Bundle
import com.dorderio.app.Screen
import com.dorderio.certificates.R
import com.dorderio.core.fragment.ScreenFragment

/**
 * A screen fragment that shows an empty layout.
 */
class BlankFragment : ScreenFragment() {

    override val screen get() = Screen.BLANK

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }


  override fun getLayoutId() = R.layout.fragment_blank

  override fun loadData(args: Bundle?) {
  }
}
