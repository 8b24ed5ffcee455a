/*
 * Runs when a fetch for one folder ends, but only if that folder is still shown. Success ends the
 * refresh state and reloads items. Failure reports the error and ends the refresh state only while
 * the user can see the list.
 */
package com.dorderio.app.fragments.library

import app.model.BrandKitAsset

internal class FetchItemsFolderAction(
  internal val folderId: Long,
  internal val elements: BrandKitElements<BrandKitAsset>
) : (Boolean) -> Unit {

  override fun invoke(it: Boolean) {
    if (folderId == elements.currentFolderId) {
      if (it) {
        elements.onRefreshFinished()
        elements.reloadItems()
      } else {
        if (elements.isUserVisible) {
          elements.onRequestFailed(false)
          elements.onRefreshFinished()
        }
      }
    }
  }

}
