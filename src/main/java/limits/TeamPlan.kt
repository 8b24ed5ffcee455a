package limits

import com.dorderio.app.Dorderio

/** Limits of the team (shared workspace) plan. */
object TeamPlan {
    /** How many members a team may have, from the remote config; 5 until it says otherwise. */
    @JvmStatic
    fun maxUsers(): Int = Dorderio.config?.optJSONObject("team")?.optInt("max_users", 5) ?: 5
}
