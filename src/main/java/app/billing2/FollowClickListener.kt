package app.billing2

import android.content.Intent
import android.net.Uri
import android.view.View

/**
 * Follow buttons of the share-your-love dialog: index 0 likes the Facebook page, any other index
 * follows the Twitter account. The page opens outside the app; the like or follow is recorded when
 * the user comes back (ShareYourLoveDialog.onStart), as InviteClickListener does for Instagram.
 */
class FollowClickListener(private val dialog: ShareYourLoveDialog, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val (url, key) = if (index == 0)
            "https://www.facebook.com/sampleapp" to "prefsKeyFacebookLiked"
        else
            "https://twitter.com/sampleapp" to "prefsKeyTwitterFollowing"

        dialog.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        dialog.pendingKey = key
    }
}
