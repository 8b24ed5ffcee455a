/*
 * Screen fragment that lets CardListBuilder create its view and forwards the view lifecycle to it.
 * onCreateView finds the card list, attaches a ToolbarScrollListener and fires it once at zero
 * offset. notifyScrollChanged fires it again, and onDestroyView detaches it before the builder is
 * torn down.
 */
package app.callbacks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.Screen
import com.mikepenz.aboutlibraries.LibsFragmentCompat as CardListBuilder
import app.search.ToolbarScrollListener
import com.dorderio.certificates.R
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.removeScrollListener

/**
 * Open-source licence list built by CardListBuilder, which creates the view itself, so layoutId is
 * 0 and loadData does nothing.
 */
class OpenSourceLicensesFragment : ScreenFragment() {
    private val listBuilder = CardListBuilder()
    private var scrollListener: ToolbarScrollListener? = null

    override fun getLayoutId() = 0

    override fun loadData(savedInstanceState: Bundle?) {}
    override val screen = Screen.OPEN_SOURCE_LICENSES

    override fun notifyScrollChanged() {
        // When the card list is absent this returns early, and super.notifyScrollChanged is
        // skipped as well.
        scrollListener?.onScrolled(view?.findViewById<View>(R.id.cardListView) as? RecyclerView ?: return, 0, 0)
        super.notifyScrollChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Screen state is set up here because this override does not call the base onCreateView.
        initScreenState(savedInstanceState)
        return listBuilder.onCreateView(inflater.context, inflater, container, savedInstanceState, arguments).also<View> {
            (it.findViewById<View>(R.id.cardListView) as? RecyclerView)?.let { cardList ->
                scrollListener = ToolbarScrollListener(this).also { listener ->
                    cardList.addOnScrollListener(listener)
                    // Zero deltas let the listener apply the list's current position before any
                    // scrolling.
                    listener.onScrolled(cardList, 0, 0)
                }
            }
        }
    }

    override fun onDestroyView() {
        // The listener is removed while the view still exists, before the builder's teardown.
        removeScrollListener(view?.findViewById<View>(R.id.cardListView) as? RecyclerView, scrollListener)
        // Stop loading the list if it is still running
        listBuilder.onDestroyView()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The builder works on the view its own onCreateView returned.
        listBuilder.onViewCreated(view)
    }
}
