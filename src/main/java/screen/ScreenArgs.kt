package screen

import androidx.fragment.app.Fragment
import com.dorderio.core.activity.ToolbarActivity

/** Where the screen was opened from, as analytics name it ("argAnalyticsSource"); null when not given. */
fun Fragment.getEventSourceArg(): String? = arguments?.getString("argAnalyticsSource")

/** Whether the fragment is shown in one of the app's toolbar activities. */
val Fragment.hasToolbarActivity: Boolean
    get() = activity is ToolbarActivity
