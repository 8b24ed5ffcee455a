package app.model

import com.google.android.gms.common.annotation.KeepName

/**
 * A Facebook photo album: the id "me" stands for the photos the user is tagged in; [picture] is
 * the cover photo URL.
 */
data class FacebookAlbum(
    @KeepName val id: String,
    @KeepName val name: String,
    @KeepName val picture: String
)
