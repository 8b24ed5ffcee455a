/*
 * Switching between illustration and image search changes the marketplace search path, remembers
 * the choice per search key, refreshes the search and closes any open filter dialog.
 */
package app.formats

import android.content.DialogInterface
import android.widget.RadioGroup
import com.dorderio.app.fragments.create.SearchOptions
import com.dorderio.app.utilities.getAppContext
import com.dorderio.certificates.R
import com.dorderio.core.util.dismissSafely
import kotlin.jvm.internal.Ref
import app.util.Prefs

class SearchTypeCheckedListener(
    private val searchOptions: SearchOptions,
    private val filterDialog: Ref.ObjectRef<DialogInterface?>,
    ) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // The illustrations button selects the illustration path; any other id falls back to the
        // image path.
        searchOptions.searchPath = (if (checkedId == R.id.rbIllustrations) "business/marketplace/search/Illustration" else "business/marketplace/search/Image")
        Prefs.set(getAppContext(), "prefsKeyLastSearchTypeFor_${searchOptions.searchKey}", searchOptions.searchPath)
        searchOptions.setSearchFor(null)
        // If no filter dialog is open, the null element skips the dismiss.
        filterDialog.element?.dismissSafely()
    }
}
