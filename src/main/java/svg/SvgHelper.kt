package svg

import android.view.View
import com.pixplicity.sharp.SharpDrawable

/** Setup of views that show SVG pictures. */
object SvgHelper {
    /** SVG drawables are Pictures, which draw fully only on a software layer. */
    @JvmStatic
    fun prepareSvgForShowing(view: View) = SharpDrawable.prepareView(view)
}
