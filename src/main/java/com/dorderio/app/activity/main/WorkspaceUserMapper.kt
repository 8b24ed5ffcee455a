/*
 * Turns one workspace-member JSON object into a User tied to the given workspace id.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.BrandKitField
import com.dorderio.app.utilities.toFieldMap
import com.dorderio.core.util.optStringOrDefault
import app.model.User
import org.json.JSONObject

internal class WorkspaceUserMapper(private val id: Long) : (@ParameterName("obj") JSONObject) -> User {
    override fun invoke(obj: JSONObject): User {
        val joUser = obj.optJSONObject("user")

        // A missing top-level id, or a nested user without an id, throws from getLong. With no
        // nested user, its id, nickname and picture are null. A missing status gives 0, and the
        // email is the first value of the EMAIL field in details, or null.
        return User(
            obj.getLong("id"),
            id,
            joUser?.getLong("id"),
            (obj.optJSONArray("details")?.toFieldMap()?.get(BrandKitField.EMAIL.key) as Collection<*>?)?.firstOrNull() as String?,
            joUser?.let { optStringOrDefault("nickname", null, it) },
            joUser?.let { optStringOrDefault("profile_picture", null, it) },
            obj.optInt("status"),
            optStringOrDefault("invite_link", null, obj)
        )
    }
}
