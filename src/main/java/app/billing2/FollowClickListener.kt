package app.billing2

import android.view.View

/**
 * Follow buttons of the share-your-love dialog: index 0 likes the Facebook page (in the Facebook
 * app when it is installed), any other index follows the Twitter account. The work is done by
 * SocialLinkClickListener, the dialog's click handler for these two buttons; the like or follow is
 * recorded when the user comes back (ShareYourLoveDialog.onStart).
 */
class FollowClickListener(dialog: ShareYourLoveDialog, index: Int) :
    View.OnClickListener by SocialLinkClickListener(dialog, index)
