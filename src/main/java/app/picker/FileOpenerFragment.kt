/*
 * Lists files in a dialog from paths passed in the fragment arguments and opens the tapped one.
 * onCreate reads the paths under the key item using StringListToken, cache hands them to the list,
 * and each row shows only the file name. The dialog has one OK button that dismisses it, and the
 * list is never loaded from the network or paged.
 */
package app.picker

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.FixedRecyclerView
import com.dorderio.app.utilities.openFile
import com.dorderio.app.utilities.test.openDownloadedFile
import com.dorderio.app.utilities.test.popup
import com.dorderio.certificates.R
import com.dorderio.core.fragment.RecyclerFragment
import com.dorderio.core.util.getFromBundle
import ui.args
import fragments.argumentTitle
import helpers.addVerticalSpacing
import resources.dpToPx
import java.io.File

class FileOpenerFragment : RecyclerFragment<String>() {
    override val screenName = "File Opener"

    override val dialogTitle: CharSequence?
        get() = argumentTitle

    override val isLoadMoreEnabled = false

    lateinit var paths: List<String>

    inner class FileViewHolder(v: View): BaseRecyclerViewHolder(v, 0) {
        val nameView = v.findViewById<TextView>(android.R.id.text1)

        override fun bind(position: Int, item: String) {
            // File(...).name keeps only the last path segment, so /a/b/report.pdf shows as
            // report.pdf.
            val name = File(item).name
            openDownloadedFile.button.set(itemView, name)
            nameView.text = name
        }
    }

    override fun onItemClick(position: Int, v: View) {
        // Nothing opens while the fragment has no activity.
        activity?.let { openFile(it, File(items[position])) }
    }

    override val layoutRes get() = R.layout.fragment_static_list

    override fun getLayoutRes(viewType: Int) = R.layout.item_simple

    override fun onAlertDialogShown(dialog: AlertDialog) {
        popup.button.ok.set(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
    }

    override fun configureBuilder(builder: AlertDialog.Builder) {
        builder.setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)

        addVerticalSpacing(dpToPx(8), recyclerView as FixedRecyclerView)
    }

    override fun createViewHolder(viewType: Int, v: View) = FileViewHolder(v)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The double bang throws if the arguments hold no list under this key, so callers must
        // always provide it.
        paths = args.getFromBundle("item", StringListToken())!!
    }

    override val cache: List<String>
        get() = paths

    override fun refreshFromNetwork() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
