package fragments

import android.os.Bundle
import com.dorderio.app.Screen
import com.dorderio.app.utilities.MicroApp
import com.dorderio.certificates.R
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.withArgs

/**
 * The photo book tab of the photo book app: the create screen opened straight on the photo book
 * format, so a book is started in one tap.
 */
class QuickBooksFragment : ScreenFragment() {

    override val screen get() = Screen.QUICK_BOOKS

    override fun getLayoutId() = R.layout.fragment_container

    override fun loadData(savedInstanceState: Bundle?) {
        // After recreation the child manager restores the create screen itself; adding another
        // would stack a second one.
        if (childFragmentManager.findFragmentById(R.id.container) != null)
            return

        val create = Screen.CREATE.create().apply {
            // first() throws if the photo book app lists no format.
            withArgs("argFormatToOpen" to MicroApp.PHBK.formatIds.first())
        }

        // replace removes anything else already in the container.
        childFragmentManager.beginTransaction().replace(R.id.container, create).commit()
    }
}
