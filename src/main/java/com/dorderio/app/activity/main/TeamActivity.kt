/*
 * Shows the members of the active team workspace as a recycler list, topped by up to two header
 * rows that offer an invite form or an upgrade, and, when a project comes in the intent, a
 * per-member checkbox that shares that project. Members are fetched into Cache.tagCache keyed by
 * workspace id, and the list reads them back by flattening that map. refreshFromNetwork runs
 * workspace, membership and project-permission requests side by side, and only reloads the list
 * once each one has reported back. Invites, revocations and unlock events all call refresh(),
 * which repeats that load.
 */
package com.dorderio.app.activity.main

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import com.dorderio.app.utilities.preferences
import app.util.ThemeUtils.formatString
import app.util.ThemeUtils.getQuantityString
import app.util.ThemeUtils.getString
import app.util.string
import com.dorderio.app.Dorderio
import com.dorderio.app.model.BrandKitField
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.model.updateProject
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.isNetworkFailureCode
import com.dorderio.app.network.batchApiRequest
import com.dorderio.app.utilities.activeCompanyIdBase
import com.dorderio.app.utilities.activeTeamId
import com.dorderio.app.utilities.asJsonBody
import com.dorderio.app.utilities.fetchCompanyPermissions
import com.dorderio.app.utilities.hasTeamAccess
import com.dorderio.app.utilities.isValidEmail
import com.dorderio.app.utilities.languageCode
import com.dorderio.app.utilities.loadWorkspaces
import com.dorderio.app.utilities.offerSupport
import com.dorderio.app.utilities.sharedWorkspaceIds
import com.dorderio.app.utilities.showUpgrade
import com.dorderio.app.utilities.workspaces
import com.dorderio.certificates.R
import com.dorderio.core.activity.RecyclerActivity
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.alertCompatMessage
import com.dorderio.app.utilities.showOnlineCheckToast
import com.dorderio.core.util.fromJson
import com.dorderio.core.util.getJson
import com.dorderio.core.util.onImeAction
import com.dorderio.core.util.onTextChanged
import com.dorderio.core.util.setVisibilityOf
import com.dorderio.core.util.showCompat
import com.dorderio.core.util.textString
import com.dorderio.core.util.toJson
import com.dorderio.core.util.toast
import com.google.gson.reflect.TypeToken
import limits.TeamPlan
import org.json.JSONArray
import org.json.JSONObject
import app.resources.EnvironmentConfig
import app.model.User
import app.model.ProjectPermission
import com.dorderio.app.utilities.hideKeyboard
import ui.showErrorRes
import ui.showErrorText
import kotlin.math.max

class TeamActivity : RecyclerActivity<User>() {

    /**
     * Null when the activity was opened without "argProject". It decides whether share checkboxes
     * appear and whether project permissions are requested during a refresh.
     */
    var project: Project? = null

    /**
     * Joins every cached workspace's member list into one list, so members of all shared
     * workspaces appear, not only the active team's.
     */
    override val cache: List<User> get() = Cache.tagCache.values.asSequence().flatten().toList()

    /**
     * Position 0 gets the invite header (-2) unless there is exactly one header. Every other
     * header slot gets the add row (10) with team access, or the upgrade row (11) without it.
     * Example: with two headers and access, positions 0 and 1 become -2 and 10. With one header
     * and no access, position 0 becomes 11.
     */
    override fun getHeaderViewType(position: Int): Int =
        if (position <= 0 && headerCount != 1) -2 else if (hasTeamAccess) 10 else 11

    override val headerCount: Int
        get() {
            val teamId = activeTeamId
            if (hasTeamAccess) {
                // Returns 0 when there is no team id, when a non-zero team has no cached members
                // yet, or when team id 0 is paired with existing workspaces.
                if (teamId == null || (if (teamId != 0L) !Cache.tagCache.containsKey(teamId) else workspaces.isNotEmpty())) {
                    return 0
                }
                // Example: with maxUsers() of 5 and five cached members, only one header shows. It
                // is the add row, and its onBind then hides the input because the team is full.
                if (teamId == 0L || Cache.tagCache.getValue(teamId).size >= TeamPlan.maxUsers()) {
                    return 1
                }
            }
            // Also reached without team access, so both the invite header and the upgrade row are
            // shown.
            return 2
        }

    // The invites, removals and unlocks refresh the members from the server
    override fun refresh() = refreshFromNetwork()

    /**
     * Without team access no request is made and the refresh ends at once.
     */
    override fun refreshFromNetwork() {
        if (!hasTeamAccess) {
            onRefreshFinished()
            return
        }

        // Each flag turns true when its branch has finished, whether it succeeded or not.
        // userPermissionsLoaded starts true when there is no project, so that branch is skipped.
        var sharedWorkspacesLoaded = false
        var workspaceUsersLoaded = false
        var userPermissionsLoaded = project == null
        // Keeps the status of the last failed request. Any failure stops the list from being
        // reloaded.
        var lastErrorStatus: Int? = null

        // Called from every callback, but it acts only once all three flags are set. A network
        // failure shows a connection toast, and any other error offers support with the status in
        // its tag. Only a clean run reloads the items and the adapter. onRefreshFinished runs in
        // every case.
        fun onDataRequestFinished() {
            if (sharedWorkspacesLoaded && workspaceUsersLoaded && userPermissionsLoaded) {
                if (lastErrorStatus?.isNetworkFailureCode() == true)
                    toast(R.string.please_check_your_connection)
                else
                    if (lastErrorStatus != null)
                        offerSupport("team_sharing_load_$lastErrorStatus")
                    else {
                        reloadItems()
                        refreshAdapter()
                    }

                onRefreshFinished()
            }
        }

        fun loadWorkspaceUsers(workspaceIds: List<Long>) {
            // Asks for one more membership than the plan allows. For example, maxUsers() of 5
            // sends limit=6.
            val limit = TeamPlan.maxUsers() + 1
            val requests = workspaceIds.map {
                Triple(String.format("brand/companies/%s/memberships", it) + "?limit=" + limit, MethodType.GET, null)
            }

            // Each result is matched to its workspace by index, so this relies on results coming
            // back in request order. A workspace whose response fails to parse keeps its old
            // cached list and records the status.
            batchApiRequest(this@TeamActivity, ArrayList(requests)) { results, _ ->
                results.forEachIndexed { index, membershipsResult ->
                    val members = (membershipsResult.result as JSONArray?)?.toString()?.let {
                        fromJson(it, object : TypeToken<List<User>>() {}, "")
                    }

                    if (members != null)
                        Cache.tagCache[workspaceIds[index]] = members.toMutableList()
                    else
                        lastErrorStatus = membershipsResult.status
                }

                workspaceUsersLoaded = true

                onDataRequestFinished()
            }
        }

        if (!sharedWorkspacesLoaded) {
            // When shared workspaces exist, their memberships load next. When there are none, a
            // request to brand/companies names the active company as parent. Both workspace flags
            // are then set together, because no membership load follows.
            loadWorkspaces(refresh = true) { success, status, _ ->
                if (success) {
                    val workspaceIds = sharedWorkspaceIds
                    sharedWorkspacesLoaded = workspaceIds.isNotEmpty()

                    if (sharedWorkspacesLoaded)
                        loadWorkspaceUsers(workspaceIds)
                    else {
                        val body = JSONObject().put("parent_companies", JSONArray().put(activeCompanyIdBase)).asJsonBody()

                        FirestarterK<Any>(this@TeamActivity, "brand/companies", body, EnvironmentConfig.getApiUrl()) { companiesResult ->
                            if (companiesResult.result == null)
                                lastErrorStatus = companiesResult.status

                            sharedWorkspacesLoaded = true
                            workspaceUsersLoaded = true

                            onDataRequestFinished()
                        }
                    }
                } else {
                    // Both workspace flags are set on failure so that the completion check can
                    // still be reached.
                    lastErrorStatus = status
                    sharedWorkspacesLoaded = true
                    workspaceUsersLoaded = true

                    onDataRequestFinished()
                }
            }
        }

        if (!userPermissionsLoaded) {
            // project is non-null here, because userPermissionsLoaded starts false only when
            // project was non-null.
            val url = String.format("brand/companies/%1\$s/designs/%2\$d/permissions", activeCompanyIdBase, project!!.id)

            FirestarterK<Any>(this, url, env = EnvironmentConfig.getApiUrl()) { permissionsResult ->
                val permissions = (permissionsResult.result as JSONArray?)?.toString()?.let {
                    fromJson(it, object : TypeToken<List<ProjectPermission>>() {}, "")
                }

                if (permissions != null) {
                    // The permissions are cached with the project so that a later initial refresh
                    // can skip this request (see needsRefresh).
                    project?.permissions = permissions.toMutableList()

                    project?.let { updateProject(it) }
                } else
                    lastErrorStatus = permissionsResult.status

                userPermissionsLoaded = true

                onDataRequestFinished()
            }
        }
    }

    fun revokeInvitation(member: User) {
        // Nothing happens when showOnlineCheckToast() returns true. Otherwise the membership is
        // deleted in the member's own shared workspace, and the list is refreshed however the
        // request ends.
        if (!showOnlineCheckToast()) {
            FirestarterK<Any>(
                this,
                String.format("brand/companies/%1\$s/memberships/%2\$s", member.sharedWorkspaceId, member.memberId),
                env = EnvironmentConfig.getApiUrl(),
                method = MethodType.DELETE
            ) {
                refresh()
            }
        }
    }

    /**
     * For admins, tapping the row flips the enabled checkbox, which fires the share listener set
     * up in ViewHolder. For pending invitees of the active team, it opens a dialog with a revoke
     * button. The title falls back from nickname to email to member id.
     */
    override fun onItemClick(position: Int, v: View) {
        val user = items[position]

        if (user.isAdmin) {
            val checkBox = v.findViewById<View>(R.id.cbShared) as? CompoundButton
            if (checkBox != null && checkBox.isEnabled)
                checkBox.isChecked = !checkBox.isChecked
        } else if (user.invitationLink != null) {
            if (user.sharedWorkspaceId == activeTeamId) {
                val title = user.nickname ?: user.email ?: user.memberId.toString()

                alertCompatMessage(title, getString(R.string.pending)) {
                    positiveButton(formatString(R.string.revoke_invitation_to, title)) { revokeInvitation(user) }
                }.showCompat()
            }
        }
    }

    /**
     * No refresh is needed only when the cache is current, a team id is known, every shared
     * workspace has cached members, and there is either no project or its permissions are already
     * loaded.
     */
    override val needsRefresh: Boolean
        get() {
            if (!hasTeamAccess) return false

            if (!isCacheOutdated(dataKey) && activeTeamId != null) {
                val workspaceMissing = sharedWorkspaceIds.any { !Cache.tagCache.containsKey(it) }

                if (!workspaceMissing) {
                    val project = project
                    if (project == null || project.permissions != null) return false
                }
            }

            return true
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The project arrives as JSON in the extras. When the extra is missing, the screen works
        // without project sharing.
        project = intent.extras?.getJson("argProject", object : TypeToken<Project>() {})

        setTitle(R.string.team_up)
    }

    @Suppress("unused")
    fun onEventMainThread(event: Event) {
        // "cmdNotifyProUnlocked" reloads the members only if access is now granted.
        // "cmdUpdateProject" is applied only to the project this screen holds.
        when (event.command) {
            "cmdNotifyProUnlocked" -> {
                if (hasTeamAccess)
                    refresh()
            }
            "cmdEditorCloseAndGo" -> {
                finish()
            }
            "cmdUpdateProject" -> {
                if (event.project == project) {
                    project = event.project
                    // Writing the new project back into the intent means a recreated activity
                    // reads the updated permissions in onCreate.
                    intent.putExtra("argProject", project?.toJson())
                }
            }
        }
    }

    /**
     * The view types match getHeaderViewType. Any other type is a member row.
     */
    override fun createViewHolder(viewType: Int, v: View): RecyclerViewHolder<User> = when (viewType) {
        -2 -> InviteHeaderViewHolder(v)
        10 -> AddUserViewHolder(v)
        11 -> UpgradeViewHolder(v)
        else -> ViewHolder(v)
    }

    override fun getLayoutRes(viewType: Int) = when (viewType) {
        -2 -> R.layout.item_team_header
        10 -> R.layout.item_team_add
        11 -> R.layout.item_team_upgrade
        else -> R.layout.item_user
    }

    override val isLoading: Boolean
        get() = false

    inner class ViewHolder(v: View) : BaseRecyclerHolder(v, 0) {

        val shareCheckbox: CompoundButton = v.findViewById(R.id.cbShared)
        val removeButton: View = v.findViewById(R.id.bRemove)
        val avatarView: ImageView = v.findViewById(R.id.ivAvatar)
        val emailView: TextView = v.findViewById(R.id.tvEmail)
        val nameView: TextView = v.findViewById(R.id.tvName)
        val statusView: TextView = v.findViewById(R.id.tvStatus)

        init {
            // The listener is attached once per holder and captures the project as it was at that
            // moment. It finds its member through recyclerPosition rather than a bound item.
            val project = project

            if (project == null) {
                shareCheckbox.visibility = View.GONE
            } else {
                shareCheckbox.setOnCheckedChangeListener { _, isChecked ->
                    val member = items.getOrNull(recyclerPosition) ?: return@setOnCheckedChangeListener

                    // bind sets isChecked in code, which also fires this listener. Comparing
                    // against the member's current permission turns that into a no-op, so only a
                    // real change updates and saves the project.
                    if (isChecked != (member.findPermission(project) != null)) {
                        member.setShared(project, isChecked)
                        this@TeamActivity.updateProject(project)
                    }
                }
            }

            setOnItemClickListener(removeButton) { position ->
                revokeInvitation(items[position])
            }
        }

        override fun bind(position: Int, item: User) {
            // Only admin rows get an enabled checkbox and a visible name. Other rows show the
            // status view instead. The remove button shows only for members of the active team.
            val isAdmin = item.isAdmin

            shareCheckbox.isEnabled = isAdmin
            emailView.isEnabled = isAdmin

            shareCheckbox.isChecked = item.findPermission(project) != null
            loadImage(item.profilePicture, avatarView, resize = { it.fit().centerCrop() })
            emailView.text = item.email
            nameView.text = item.nickname
            nameView.visibility = if (isAdmin) View.VISIBLE else View.GONE
            statusView.visibility = if (!isAdmin) View.VISIBLE else View.GONE
            removeButton.visibility = if (item.sharedWorkspaceId == activeTeamId) View.VISIBLE else View.GONE
        }
    }

    inner class InviteHeaderViewHolder(v: View) : HeaderViewHolder(v) {

        val inviteText: TextView = v.findViewById(R.id.tvInvite)

        init {
            // Uses the count from the remote config, and shows at least 1 when the value is
            // missing or zero.
            val shutterstockCount = Dorderio.config?.optJSONObject("shutterstock")?.optInt("million_images_included_in_pro_plus") ?: 0
            v.findViewById<TextView>(R.id.tvShutterstock).text = formatString(
                R.string.share_access_to_d_million_shutterstock_images_and_vectors,
                max(1, shutterstockCount)
            )
        }

        override fun onBind(position: Int) {
            inviteText.text = getQuantityString(R.plurals.p_invite_up_to_d_users, TeamPlan.maxUsers())
        }
    }

    inner class AddUserViewHolder(v: View) : HeaderViewHolder(v) {

        val emailsLayout: View = v.findViewById(R.id.tilEmails)
        val emailsInput: TextView = v.findViewById(R.id.etEmails)
        val inviteButton: View = v.findViewById(R.id.bInvite)
        val collaborateText: TextView = v.findViewById(R.id.tvCollaborate)
        val progressView: View = v.findViewById(R.id.progressMain)

        init {
            project?.let {
                collaborateText.text = formatString(R.string.choose_who_you_want_to_collaborate_with_on_s, it.title)
            }

            emailsInput.onTextChanged { _: CharSequence ->
                emailsInput.error = null
            }

            emailsInput.onImeAction {
                inviteClicked()
            }

            inviteButton.setOnClickListener {
                inviteClicked()
            }
        }

        override fun onBind(position: Int) {
            val teamId = activeTeamId
            // With team access, the team counts as full when the team id is null or 0, or when its
            // cached size has reached maxUsers(). Without access it is never full, so the input
            // stays visible and inviteClicked leads to the upgrade screen instead.
            val teamFull = if (hasTeamAccess) {
                if (teamId != null && teamId != 0L)
                    (Cache.tagCache[teamId]?.size ?: 0) >= TeamPlan.maxUsers()
                else
                    true
            } else
                false

            emailsInput.hideKeyboard()
            emailsLayout.visibility = if (!teamFull) View.VISIBLE else View.GONE
            inviteButton.visibility = if (!teamFull) View.VISIBLE else View.GONE
            // The collaborate line needs both a project and at least one cached member.
            collaborateText.visibility = if (project != null && cache.isNotEmpty()) View.VISIBLE else View.GONE
        }

        fun inviteClicked() {
            val tagId = activeTeamId
            val brandKit = Cache.defaultPermissions

            val entered = emailsInput.textString().split(",", " ", "\n").map { it.trim() }.toMutableList()
            entered.removeAll { it.isEmpty() }
            val alreadySharedTo = items.mapNotNull { it.email }
            // Leaves out emails already in the list and the user's own email. It is computed
            // before the checks below change entered.
            val invitable = entered - alreadySharedTo - preferences(null).string("user_email")

            // A visible progress view means an invite is still running, so further taps are
            // ignored.
            if (progressView.visibility != View.VISIBLE && !showOnlineCheckToast()) {
                if (!hasTeamAccess) {
                    showUpgrade(if (project != null) "Share design" else "Share Pro+", finishOnSuccess = true)
                } else if (tagId != null && tagId != 0L && Cache.tagCache.containsKey(tagId)) {
                    if (entered.isEmpty()) {
                        emailsInput.showErrorRes(R.string.please_enter_valid_emails_separated_by_comma)
                    } else if (entered.size != entered.filter { it.isValidEmail }.size) {
                        emailsInput.showErrorRes(R.string.please_enter_valid_emails_separated_by_comma)
                    } else if (entered.remove(preferences(null).string("user_email")) && entered.isEmpty()) {
                        emailsInput.showErrorRes(R.string.forever_alone)
                    } else if (invitable.size > TeamPlan.maxUsers() - Cache.tagCache.getValue(tagId).size) {
                        emailsInput.showErrorText(
                            getQuantityString(R.plurals.p_invite_up_to_d_more_users, TeamPlan.maxUsers() - Cache.tagCache.getValue(tagId).size)
                        )
                    } else if (invitable.isEmpty()) {
                        emailsInput.text = null
                    } else {
                        setVisibilityOf(View.VISIBLE, progressView)

                        // Uses the cached default permissions if present. Otherwise it fetches
                        // them quietly, and hides the progress view if the fetch fails or still
                        // yields nothing.
                        if (brandKit != null) {
                            invite(tagId, brandKit, invitable)
                        } else {
                            fetchCompanyPermissions(
                                quiet = true,
                                onFailure = {
                                    progressView.visibility = View.GONE
                                }
                            ) {
                                val permissions = Cache.defaultPermissions

                                if (permissions != null)
                                    invite(tagId, permissions, invitable)
                                else
                                    progressView.visibility = View.GONE
                            }
                        }
                    }
                }
            }
        }

        fun invite(tagId: Long, brandKit: JSONObject, invitable: List<String>) {
            val language = languageCode
            val url = String.format("brand/companies/%s/memberships", tagId)
            // Copied through toString so that switching values off does not change
            // Cache.defaultPermissions.
            val inviteePermissions = JSONObject(brandKit.toString())
            val keys = inviteePermissions.keys()

            // Invitees start with every permission switched off
            while (keys.hasNext()) {
                val key = keys.next()

                // Only values that are true are set to false. Non-boolean entries are copied
                // unchanged.
                if (inviteePermissions.optBoolean(key))
                    inviteePermissions.put(key, false)
            }

            // Sends one membership request per invitable email. The callback ignores the results:
            // it clears the input and refreshes, so the list shows whatever the server now holds.
            batchApiRequest(this@TeamActivity, ArrayList(
                invitable.map {
                    Triple(
                        url,
                        MethodType.POST,
                        JSONObject()
                            .put("is_admin", false)
                            .put("permissions", inviteePermissions)
                            .put("details", JSONArray().apply {
                                put(
                                    JSONObject()
                                        .put("type", BrandKitField.EMAIL.key)
                                        .put("content", it)
                                )

                                // The language detail is added only when a language code is known.
                                if (language != null) {
                                    put(
                                        JSONObject()
                                            .put("type", "language_code")
                                            .put("content", language)
                                    )
                                }
                            })
                    )
                }
            )) { _, _ ->
                progressView.visibility = View.GONE
                emailsInput.text = null
                refresh()
            }
        }
    }

    inner class UpgradeViewHolder(v: View) : HeaderViewHolder(v) {

        init {
            // Uses the same upgrade source label as inviteClicked, based on whether a project is
            // being shared.
            v.findViewById<View>(R.id.bUpgrade).setOnClickListener {
                showUpgrade(if (project != null) "Share design" else "Share Pro+", finishOnSuccess = true)
            }
        }
    }
}
