/*
 * Activity that shares either a local image or a link to Facebook through a ShareDialog, chosen
 * from its intent extras, and finishes when there is nothing to share or sharing fails. One
 * CallbackManager, created with the activity, is registered on the dialog, fed from
 * onActivityResult and unregistered in onDestroy.
 */
package com.dorderio.app.utilities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.facebook.CallbackManager
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog
import androidx.core.net.toUri
import com.dorderio.core.util.Logger2
import app.billing2.FacebookShareCallback

class FacebookShareActivity : ToolbarActivity() {
    override fun getLayoutRes(): Int = R.layout.activity_container_no_toolbar

    /**
     * Shared by the dialog registration, onActivityResult and onDestroy, so it must be one
     * instance for the activity's life.
     */
    val callbackManager = CallbackManager.Factory.create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val imageUri: Uri? = intent.getParcelableExtra(Intent.EXTRA_STREAM)
        val imageUrl = imageUri?.toString()
        val argUrlString = intent.getStringExtra("argUrlString")
        val shareDialog = ShareDialog(this)
        shareDialog.registerCallback(callbackManager, FacebookShareCallback(this))

        try {
            when {
                imageUrl?.contains("http", false) != true && imageUri != null ->
                    shareDialog.show(
                        SharePhotoContent.Builder()
                            .addPhoto(
                                SharePhoto.Builder()
                                    .setImageUrl(imageUri)
                                    .build()
                            )
                            .build()
                    )

                // Link share uses the image URI when present, otherwise parses argUrlString; with
                // neither the activity just closes.
                imageUri != null || argUrlString != null ->
                    shareDialog.show(
                        ShareLinkContent.Builder()
                            .setContentUrl(imageUri ?: argUrlString!!.toUri())
                            .build()
                    )

                else -> finish()
            }
        } catch (t: Throwable) {
            // Any failure building or showing the dialog is logged, shown as a generic error, and
            // ends the activity.
            Logger2.log(t, 6)

            showGenericError()
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        handleActivityResult(callbackManager, requestCode, resultCode, data)
    }

    override fun onDestroy() {
        unregisterLoginCallback(callbackManager)

        super.onDestroy()
    }
}
