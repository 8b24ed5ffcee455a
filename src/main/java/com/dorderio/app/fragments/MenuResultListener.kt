/*
 * Sends popup-menu clicks and one-off activity results back to the object that created this
 * listener, and each path reads the constructor fields differently. On a menu click, kind 0 treats
 * owner as a ProjectFolders screen and argument as a Folder. Any other kind passes owner,
 * argument, position and the item to BrandKitElements.onItemMenuClick. On an activity result,
 * owner must be a CallbackManager, position acts as the request code, and argument holds the
 * launcher reference.
 */
package com.dorderio.app.fragments

import android.content.Intent
import android.util.Pair
import android.view.MenuItem
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.widget.PopupMenu
import com.dorderio.app.fragments.library.BrandKitElements
import com.dorderio.certificates.R
import com.dorderio.core.util.*
import com.facebook.CallbackManager
import androidx.activity.result.ActivityResultLauncher
import app.model.BrandKitAsset
import app.model.Folder
import helpers.isAttached
import kotlin.jvm.internal.Ref

class MenuResultListener(
    val position: Int,
    val owner: Any,
    val argument: Any,
    val kind: Int,
) : PopupMenu.OnMenuItemClickListener, ActivityResultCallback<Any?> {
    /**
     * Sets kind to 1, so clicks take the brand-kit branch.
     */
    constructor(elements: BrandKitElements<*>, asset: BrandKitAsset, position: Int) : this(position, elements, asset, 1)
    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (kind != 0) {
            val c = owner as BrandKitElements<*>
            val d = argument as BrandKitAsset

            BrandKitElements.onItemMenuClick(c, d, position, item)
        } else {
            val c = owner as ProjectFolders
            val b = position
            val d = argument as Folder

            // Item ids other than delete and edit_name do nothing, but the click is still reported
            // as handled.
            when (item.itemId) {
                R.id.delete -> {
                    alertCompatResourceFragment(
                        c,
                        R.string.are_you_sure_you_would_like_to_remove_this_resource_q,
                        null,
                        c.RemoveFolderCallback(d)
                    )?.showAlertDialog()
                }
                R.id.edit_name -> {
                    // Edit mode starts only if the fragment is attached and the row at position b
                    // is currently bound; an unbound row gives null and nothing happens.
                    if (c.isAttached) {
                        (c.recyclerView.findViewHolderForAdapterPosition(c.toAdapterPosition(b)) as? ProjectFolders.ViewHolder)?.setEditMode(true)
                    }
                }
            }
        }

        return true
    }

    @Suppress("UNCHECKED_CAST")
    override fun onActivityResult(result: Any?) {
        val (resultCode, data) = (result as Pair<Int, Intent>).let { it.first to it.second }
        (owner as CallbackManager).onActivityResult(position, resultCode, data)
        // The launcher was registered for this one result, so it is released once it arrives.
        val launcher = argument as Ref.ObjectRef<ActivityResultLauncher<*>?>
        launcher.element?.unregister()
        // Clearing the shared reference means a later result finds null and skips unregister.
        launcher.element = null
    }
}
