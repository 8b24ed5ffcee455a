/*
 * Parses one scheduled-post JSON object into a ScheduledPost with a single target, time and
 * optional board. The target is the known SocialAccount whose string form matches the post's
 * network type and id, or one built from those fields. Any failure while reading is logged, and
 * null is returned.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.Size
import com.dorderio.core.util.DateSerialization
import com.dorderio.core.util.optStringOrNull
import com.dorderio.core.util.toUpperUs
import com.dorderio.core.util.Logger2
import app.model.ScheduledPost
import app.model.SocialAccount
import org.json.JSONObject

internal class ScheduledPostParser(socialTargets: List<SocialAccount>) : (JSONObject) -> ScheduledPost? {

    private val socialTargets = socialTargets

    override fun invoke(response: JSONObject): ScheduledPost? {
        try {
            val id = response.getString("id")
            val designId = response.getLong("design_id")
            // App.valueOf throws for a name that is not a constant, so an unknown network ends the
            // parse with null.
            val socialNetworkType = response.getString("social_network_type").toUpperUs()
            // A missing id becomes an empty string, so the lookup key then ends with a space.
            val socialNetworkId = optStringOrNull("social_network_id", null, response) ?: ""
            // a target that is not among the known ones is built from the post's own network data
            val target = socialTargets.find { it.toString() == "$socialNetworkType $socialNetworkId" } ?: SocialAccount(
                App.valueOf(socialNetworkType),
                socialNetworkId,
                socialNetworkId,
                "",
                "",
                null,
                0L,
                false,
                // secret, expiry and page flag keep their defaults
                32 or 128 or 256
            )
            // An unparseable time throws, and a null result fails the !! check; either way the
            // method returns null.
            val scheduleTime = DateSerialization.dateTimeFormat.parse(response.getString("schedule_time"))!!
            val additionalData = response.getJSONObject("additional_data")
            val map = additionalData.optJSONObject("design_dimensions")
            // Entries are keyed by the design id as text, so design 42 reads key "42"; a missing
            // map or entry leaves the size null.
            val designSize = map?.optJSONObject(designId.toString())?.let {
                // optInt gives 0 for a missing side, so any non-positive side drops the size.
                Size(it.optInt("width"), it.optInt("height")).takeIf { it.width > 0 && it.height > 0 }
            }

            val boardId = optStringOrNull("board_id", null, additionalData)
            // The board's name falls back to its id.
            val board = boardId?.let {
                ScheduledPost.Board(
                    boardId,
                    additionalData.optString("board_name", boardId),
                    socialNetworkId
                )
            }

            // posted 1 sets the posted flag below and posted 2 sets postingFailed.
            val dueTimes: MutableMap<Pair<SocialAccount, java.util.Date>, String> = linkedMapOf((target to scheduleTime) to id)

            // Arguments: ids, targets, times, boards, link, caption, text, modified, imageUrl,
            // projectId, designId, dimensions, posted, postingFailed
            return ScheduledPost(
                dueTimes,
                mutableSetOf(target),
                mutableSetOf(scheduleTime),
                board?.let { mutableSetOf(it) } ?: mutableSetOf(),
                additionalData.optString("link"),
                additionalData.optString("caption"),
                additionalData.optString("text"),
                response.optLong("modified_at"),
                response.getString("post_image"),
                response.getString("project_id"),
                designId,
                designSize,
                response.optInt("posted") == 1,
                response.optInt("posted") == 2
            )
        } catch (t: Throwable) {
            // Errors are caught too, so callers see only null.
            Logger2.logException(t)
        }

        return null
    }
}
