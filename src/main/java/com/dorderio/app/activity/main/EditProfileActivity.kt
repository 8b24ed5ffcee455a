/*
 * Lets the user edit their profile (name, description, email, password, language, country and
 * picture) and save the changes to the server. On create, the form is filled from cached details,
 * and a details request then refreshes it. The back path (tryPopScreen) checks the form and starts
 * the save chain. The chain uploads a newly cropped picture first and reports it to the server,
 * then sends the details, but only when something differs. If details were never loaded, it
 * refetches them with updateFlow=true, and that fetch resumes the chain. profilePicture and
 * userDetailsLoaded carry state between these steps, and the progress dialog's dismiss listener is
 * attached or removed so that dismissing it closes the screen only while work is pending.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import com.dorderio.app.model.BrandKitField
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Country
import com.dorderio.app.model.Event
import com.dorderio.app.model.Language
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.CropImageActivity
import com.dorderio.app.utilities.FileUpload
import com.dorderio.app.utilities.fetchCountry
import com.dorderio.app.utilities.fetchLanguage
import com.dorderio.app.utilities.fullName
import com.dorderio.app.utilities.handleActivityResult
import com.dorderio.app.utilities.hashedPassword
import com.dorderio.app.utilities.isEmailLogin
import com.dorderio.app.utilities.isGoogleLogin
import com.dorderio.app.utilities.isSocialLogin
import com.dorderio.app.utilities.isValidEmail
import com.dorderio.app.utilities.locale
import com.dorderio.app.utilities.onProfileUpdated
import com.dorderio.app.utilities.requestUserDetails
import com.dorderio.app.utilities.showFeedbackForm
import com.dorderio.app.utilities.showOfflineError
import com.dorderio.app.utilities.storePendingLocale
import com.dorderio.app.utilities.test.editProfile
import com.dorderio.app.utilities.test.feedback
import com.dorderio.app.utilities.unregisterLoginCallback
import com.dorderio.app.utilities.updateUserDetailsRequest
import com.dorderio.app.utilities.uploadFileToS3Defaults
import com.dorderio.app.utilities.userCountryCode
import com.dorderio.app.utilities.userLanguageCode
import com.dorderio.app.utilities.userPrefs
import com.dorderio.app.utilities.userPrefsName
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.ImageProvider
import com.dorderio.core.util.MediaProvider
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.alertCompatMessage
import com.dorderio.app.DialogScreen
import com.dorderio.core.util.showCompat
import com.dorderio.core.util.lacksPermission
import com.dorderio.core.util.loadUri
import com.dorderio.core.util.loadUrl
import com.dorderio.core.util.nullIfEmpty
import com.dorderio.core.util.onImeAction
import com.dorderio.core.util.showToastRes
import com.dorderio.core.util.trimmedText
import com.dorderio.core.util.setProgress
import com.facebook.CallbackManager
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.dorderio.app.utilities.appName
import de.greenrobot.event.EventBus
import helpers.clearError
import com.dorderio.core.util.logError
import ui.showErrorRes
import ui.showErrorText
import base.editor
import com.dorderio.app.utilities.prefs
import helpers.readBoolean
import app.util.readString
import app.util.string
import helpers.stringFormat
import base.writeString
import kotlinx.android.synthetic.main.activity_edit_profile.*
import okhttp3.FormBody
import org.json.JSONObject
import tools.hashPassword
import app.networkcheck.ApiResponse
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

class EditProfileActivity : ToolbarActivity() {
    override fun getLayoutRes() = R.layout.activity_edit_profile

    /**
     * Uri of the picture cropped in this session, or null when no new picture was picked. A
     * non-null value sends saving through the upload branch, and it survives recreation under
     * "PROFILE_PICTURE".
     */
    private var profilePicture: Uri? = null

    /**
     * Set only after a successful details fetch. While it is false, both save steps refetch
     * details first, so that comparisons use loaded data.
     */
    private var userDetailsLoaded = false

    /**
     * Escalation flag for onError: the first error in this activity instance only shows a toast,
     * and every later one opens the support dialog.
     */
    private var errorShown = false

    /**
     * Builds a new listener on each read. It is attached to the progress dialog while work runs,
     * so dismissing the dialog finishes the screen. Steps that end the work set the listener to
     * null before dismissing, so a normal dismiss keeps the screen open.
     */
    private val dismissListener: DialogInterface.OnDismissListener
        get() = DialogInterface.OnDismissListener { finish() }

    /**
     * Gives a toast first (none if messageRes is null), then a dialog on later calls. Cancel
     * finishes through dismissListener, and the contact button opens the feedback form before
     * finishing. Example: a failed upload/success call with status 400 and suffix "picture_resize"
     * gives reason "update_profile_picture_resize_400".
     */
    private fun onError(result: ApiResponse<*>?, @StringRes messageRes: Int?, reasonSuffix: String?) {
        if (!errorShown) {
            errorShown = true
            if (messageRes != null)
                showToastRes(messageRes)
        } else
            alertCompatMessage(stringFormat(R.string.please_try_again_later_or_contact_support_at_s, string(R.string.support_at_app_com)), string(messageRes ?: R.string.terrible_failure)) {
                negativeButton(android.R.string.cancel) {
                    dismissListener.onDismiss(null)
                }

                positiveButton(stringFormat(R.string.contact_s, appName())) { _ ->
                    showFeedbackForm {
                        it.put("reason", "update_profile" + (if (reasonSuffix != null) "_$reasonSuffix" else "") + (if (result != null) "_${result.status}" else ""))
                        if (result != null)
                            // HTTP fields are added only when a response exists. Upload failures
                            // pass null, so their reason has no status part.
                            it.put("http_status", result.status).put("http_result", result.result)
                    }

                    finish()
                }
            }.showCompat(testKey = feedback.button.contact.key)
    }

    /**
     * Login callback manager. Activity results with codes other than 99 and 203 are routed to it,
     * and it is unregistered in onDestroy.
     */
    private val callbackManager = CallbackManager.Factory.create()

    /**
     * Camera intents are offered only when the device reports a camera feature and CAMERA
     * permission is not lacking. Above SDK 29, one camera intent is used. Otherwise, one explicit
     * intent is built per activity that handles IMAGE_CAPTURE. With camera intents, they become
     * initial intents of a gallery chooser. Without them, the MediaProvider chooser is used.
     */
    fun openImagePicker() {
        val cameraIntents: List<Intent> = if (packageManager.hasSystemFeature("android.hardware.camera.any") && !lacksPermission(this, "android.permission.CAMERA")) {
            if (Build.VERSION.SDK_INT > 29)
                listOf(ImageProvider.cameraIntent())
            else
                packageManager.queryIntentActivities(Intent("android.media.action.IMAGE_CAPTURE"), 0).map { info ->
                    ImageProvider.cameraIntent()
                        .setComponent(ComponentName(info.activityInfo.packageName, info.activityInfo.name))
                        .setPackage(info.activityInfo.packageName)
                }
        } else emptyList()

        val intent = if (cameraIntents.isNotEmpty())
            Intent.createChooser(ImageProvider.galleryIntent(false), string(R.string.complete_action_using))
                .putExtra("android.intent.extra.INITIAL_INTENTS", cameraIntents.toTypedArray<Parcelable>())
        else
            MediaProvider.chooserIntent(ImageProvider.galleryIntent(false), this, R.string.complete_action_using)

        // The result returns to onActivityResult under code 99.
        startActivityForResult(intent, 99)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // The picked image goes straight to a square crop, requested at 344x344 with
            // RESIZE_INSIDE and a crop window of at least 40x40. If the media cannot be resolved,
            // the user is asked to pick another source app.
            99 -> if (resultCode == Activity.RESULT_OK) {
                ImageProvider.fromIntent(data, this) { media ->
                    if (media != null)
                        CropImage.activity(media.uri)
                            .setAspectRatio(1, 1)
                            .setRequestedSize(344, 344, CropImageView.RequestSizeOptions.RESIZE_INSIDE)
                            .setMinCropWindowSize(40, 40)
                            .setCropMenuCropButtonTitle(string(R.string.action_crop))
                            .start(this, CropImageActivity::class.java)
                    else
                        showToastRes(R.string.please_use_another_app_as_the_source)
                }
            }

            // Results under 203 carry the crop result. Its uri becomes profilePicture and is
            // previewed only; nothing is uploaded until the form is saved. A missing extra or uri
            // leaves the current picture unchanged.
            203 -> if (resultCode == Activity.RESULT_OK) {
                data?.getParcelableExtra<CropImage.ActivityResult>(CropImage.CROP_IMAGE_EXTRA_RESULT)?.uri?.let {
                    profilePicture = it

                    loadUri(it).fit().centerCrop().into(ivProfilePicture)
                }
            }

            else -> {
                handleActivityResult(callbackManager, requestCode, resultCode, data)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(R.string.edit_profile)

        // Restored before showUserDetails so that a picture picked before recreation wins over the
        // stored picture URL.
        profilePicture = savedInstanceState?.getParcelable<Uri>("PROFILE_PICTURE")

        // Fills the form from the cache, which may be null, so fields show values before the fetch
        // returns.
        showUserDetails(Cache.userDetails)

        bProfilePicture.setOnClickListener {
            openImagePicker()
        }

        // The listener returns true for every touch, so the field never takes keyboard input. Only
        // ACTION_UP on an enabled field opens the picker, and fields are disabled after a failed
        // fetch.
        etLanguage.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP && etLanguage.isEnabled)
                showDialog(DialogScreen.LANGUAGE_PICKER)
            true
        }

        etCountry.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP && etCountry.isEnabled)
                showDialog(DialogScreen.COUNTRY_PICKER)
            true
        }

        // The keyboard's action key on the new password routes to handleBackPress.
        etPassword.onImeAction {
            handleBackPress()
        }

        // No stored password but a stored Google or Facebook token hides the current-password
        // field. tilCurrentPassword.isVisible later decides whether the current password is
        // checked and sent.
        if (prefs(null).readString("password").isEmpty() && (prefs(null).readString("userProfileKeyGoogleToken").isNotEmpty() || prefs(null).readString("userProfileKeyFacebookToken").isNotEmpty())) {
            tilCurrentPassword.visibility = View.GONE
            tilPassword.hint = string(R.string.password)
        }

        // updateFlow=false only refreshes the form and never starts a save.
        fetchUserDetails(false)
    }

    override fun onDestroy() {
        unregisterLoginCallback(callbackManager)
        super.onDestroy()
    }

    /**
     * Picker choices arrive as bus events. The tag keeps the code that updateUserDetails sends,
     * and the text shows the display name. A payload of another type would fail the cast.
     */
    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdLanguageSelected" -> {
                (event.payload as Language).let {
                    etLanguage.tag = it.code
                    etLanguage.setText(it.nativeName)
                }
            }
            "cmdCountrySelected" -> {
                (event.payload as Country).let {
                    etCountry.tag = it.code
                    etCountry.setText(it.name)
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Any result for 5001 reopens the picker whatever was granted. openImagePicker rechecks
        // the camera permission, so a denial leaves only the gallery.
        if (requestCode == 5001)
            openImagePicker()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("PROFILE_PICTURE", profilePicture)
    }

    override fun onRestoreState(savedInstanceState: Bundle?) {
        // Binds the form views to the editProfile test keys.
        editProfile.button.chooseProfilePicture.set(bProfilePicture)
        editProfile.textField.firstName.set(etFirstName)
        editProfile.textField.lastName.set(etLastName)
        editProfile.textField.aboutYou.set(etDesc)
        editProfile.textField.language.set(etLanguage)
        editProfile.textField.country.set(etCountry)
        editProfile.textField.email.set(etEmail)
        editProfile.textField.password.set(etPassword)
    }

    /**
     * Returns true whenever the form is handled here, so the screen is not popped by this call.
     * Closing happens through finish() in the save chain. It returns false only when super
     * declined and fragments are on the back stack.
     */
    override fun tryPopScreen(): Boolean {
        if (!super.tryPopScreen()) {
            if (supportFragmentManager.backStackEntryCount > 0)
                return false

            // Old errors are cleared first, so only failures from this check remain shown.
            arrayOf<TextView>(etFirstName, etLastName, etEmail, etCurrentPassword, etPassword).forEach { it.clearError() }

            var hasErrors = false

            if (etFirstName.trimmedText.isEmpty()) {
                etFirstName.showErrorRes(R.string.please_enter_a_first_name)
                hasErrors = true
            }

            // The last name is required only when the cached details already hold a non-empty one.
            // Users who never had a last name may leave it blank.
            if (etLastName.trimmedText.isEmpty() && !Cache.userDetails?.get(BrandKitField.LAST_NAME.key)?.firstOrNull().isNullOrEmpty()) {
                etLastName.showErrorRes(R.string.please_enter_a_last_name)
                hasErrors = true
            }

            if (!etEmail.trimmedText.isValidEmail) {
                etEmail.showErrorRes(R.string.please_enter_a_valid_email_address)
                hasErrors = true
            }

            val newPassword = etPassword.trimmedText

            // The current password is checked only when a new one is entered and the field is
            // visible. It matches if it equals hashedPassword as typed or after hashPassword.
            if (newPassword.isNotEmpty() && tilCurrentPassword.isVisible) {
                val password = etCurrentPassword.trimmedText
                val hashed = hashedPassword

                if (password.isEmpty()) {
                    etCurrentPassword.showErrorRes(R.string.please_enter_password)
                    hasErrors = true
                } else if (hashed != password && hashed != hashPassword(password)) {
                    etCurrentPassword.showErrorRes(R.string.incorrect_password)
                    hasErrors = true
                }
            }

            // Example: a 7-character new password shows "at least 8 characters" capitalized in the
            // user's locale. An empty field means no change.
            if (newPassword.isNotEmpty() && newPassword.length < 8) {
                etPassword.showErrorText(stringFormat(R.string.at_least_d_characters, 8).capitalize(locale))
                hasErrors = true
            }

            // On any error the user stays on the form, and nothing is sent.
            if (!hasErrors)
                uploadProfilePictureAndUpdateUserDetails()
        }

        return true
    }

    /**
     * With updateFlow=true, the loading dialog's finish-on-dismiss listener is removed first. Work
     * continues only if dismissDialog() returns true. On success the form is refilled,
     * userDetailsLoaded is set and the save chain is re-entered, now passing the loaded check. On
     * failure both pickers are disabled and cleared.
     */
    private fun fetchUserDetails(updateFlow: Boolean) {
        requestUserDetails { _, json ->
            // The fetch stores the details; the form shows them as fields
            val user = if (json != null) Cache.userDetails else null

            if (updateFlow)
                dialog?.setOnDismissListener(null)

            if (!updateFlow || dismissDialog()) {
                if (user != null) {
                    showUserDetails(user)

                    userDetailsLoaded = true

                    val languageCode = userLanguageCode
                    val countryCode = userCountryCode

                    // The language field is enabled only after the name lookup returns. A null
                    // code leaves it blank but enabled, and country follows the same rule.
                    if (languageCode != null)
                        fetchLanguage(languageCode, {
                            etLanguage.setText(it?.nativeName)
                            etLanguage.isEnabled = true
                        }, false)
                    else {
                        etLanguage.setText(null)
                        etLanguage.isEnabled = true
                    }

                    if (countryCode != null)
                        fetchCountry(countryCode) {
                            etCountry.setText(it.name)
                            etCountry.isEnabled = true
                        }
                    else {
                        etCountry.setText(null)
                        etCountry.isEnabled = true
                    }

                    storePendingLocale(languageCode, countryCode)

                    if (updateFlow)
                        uploadProfilePictureAndUpdateUserDetails()
                } else {
                    etLanguage.isEnabled = false
                    etCountry.isEnabled = false
                    etLanguage.setText(null)
                    etCountry.setText(null)

                    showOfflineError()
                }
            }
        }
    }

    /**
     * Picture precedence: the picked uri, then the stored picture URL, then whatever the layout
     * shows. The first name falls back to the stored username. Email always comes from prefs, and
     * the tags take the stored codes even if name lookups fail later.
     */
    private fun showUserDetails(user: Map<String, Collection<String>>?) {
        val uri = profilePicture

        if (uri != null)
            loadUri(uri).fit().centerCrop().into(ivProfilePicture)
        else if (prefs(null).readString("profile_picture").isNotEmpty())
            loadUrl(prefs(null).readString("profile_picture")).fit().centerCrop().into(ivProfilePicture)

        etFirstName.setText(user?.get(BrandKitField.FIRST_NAME.key)?.firstOrNull() ?: prefs(null).readString("username"))
        etLastName.setText(user?.get(BrandKitField.LAST_NAME.key)?.firstOrNull())
        etDesc.setText(user?.get(BrandKitField.ABOUT_ME.key)?.firstOrNull())
        etEmail.setText(prefs(null).readString("user_email"))
        etLanguage.tag = userLanguageCode
        etCountry.tag = userCountryCode
    }

    /**
     * Three paths: a picture without loaded details shows loading and refetches (which calls back
     * here), a picture with loaded details uploads it, and no picture goes straight to
     * updateUserDetails(null).
     */
    private fun uploadProfilePictureAndUpdateUserDetails() {
        val uri = profilePicture

        if (uri != null && !userDetailsLoaded) {
            showOrUpdateProgress(R.string.loading)
            dialog?.setOnDismissListener(dismissListener)
            fetchUserDetails(true)
        } else if (uri != null) {
            showOrUpdateProgress(R.string.updating)
            val onDismiss = dismissListener
            dialog?.setOnDismissListener(onDismiss)

            uploadFileToS3Defaults(
                    file = File(URL(uri.toString()).toURI()),
                    type = "original",
                    optimize = false,
                    extension = "jpg",
                    bucket = "virginia.storage.example",
                    region = "virginia",
                    progressIsShown = {
                        val isProgressShown = isDialogShowing()

                        if (isProgressShown)
                            runDelayed(0L) {
                                if (isProgressShown)
                                    try {
                                        showOrUpdateProgress(R.string.updating)
                                        // Progress arrives as a fraction. Example: 0.42 becomes 42
                                        // on the dialog. The update is posted through runDelayed,
                                        // the listener is reattached each time, and any error is
                                        // logged instead of thrown.
                                        dialog?.setProgress((it * 100f).toInt())
                                        dialog?.setOnDismissListener(onDismiss)
                                    } catch (e: Throwable) {
                                        logError(e)
                                    }
                            }

                        isProgressShown
                    },
                    uploadCompletionHandler = { state, url, key, _ ->
                        dialog?.setOnDismissListener(null)

                        if (isDialogShowing()) {
                            // Reached only while the progress dialog is still showing. The
                            // listener was removed just before, so the dismissals below do not
                            // finish the screen.
                            when (state) {
                                FileUpload.COMPLETED -> {
                                    val body = FormBody.Builder()
                                        .add("type", "profile")
                                        .add("bucket", "virginia.storage.example")
                                        .add("key", key)
                                        .build()

                                    // The stored upload is reported to upload/success. Only a
                                    // "success": true reply saves the URL to prefs and continues
                                    // with the details. Any other reply reports "picture_resize".
                                    FirestarterK<JSONObject>(this, "upload/success", body, authenticated = true) {
                                        val json = it.result

                                        if (json != null && json.getBoolean("success")) {
                                            prefs(null).writeString("profile_picture", url)
                                            updateUserDetails(url)
                                        } else if (dismissDialog())
                                            onError(it, R.string.failed_to_load_image, "picture_resize")
                                    }
                                }

                                FileUpload.FAILED -> {
                                    if (dismissDialog())
                                        onError(null, R.string.failed_to_load_image, "picture_upload")
                                }

                                // A canceled upload only closes the dialog, with no error.
                                FileUpload.CANCELED -> {
                                    dismissDialog()
                                }

                                else -> {
                                }
                            }
                        }
                    }
            )
        } else {
            updateUserDetails(null)
        }
    }

    /**
     * Compares form values with the cache (email with prefs) and returns early when nothing
     * differs. Otherwise it sends only after details are loaded.
     */
    private fun updateUserDetails(profilePictureUrl: String?) {
        // Update these details only if different from ours
        val currentDetails = Cache.userDetails
        val email = etEmail.trimmedText
        val inputCurrentPassword = if (tilCurrentPassword.isVisible) etCurrentPassword.trimmedText else null
        val password = etPassword.trimmedText.nullIfEmpty()
        val inputFirstName = etFirstName.trimmedText
        val inputLastName = etLastName.trimmedText
        val inputScreenName = fullName(inputFirstName, inputLastName)
        val inputDescription = etDesc.trimmedText
        // An unset tag becomes "", which equals a missing code in the cached details.
        val inputLanguage = etLanguage.tag?.toString() ?: ""
        val inputCountry = etCountry.tag?.toString() ?: ""

        var shouldUpdate = profilePictureUrl != null ||
                email != prefs(null).readString("user_email") ||
                password != null ||
                inputFirstName != currentDetails?.get(BrandKitField.FIRST_NAME.key)?.firstOrNull().orEmpty() ||
                inputLastName != currentDetails?.get(BrandKitField.LAST_NAME.key)?.firstOrNull().orEmpty() ||
                inputDescription != currentDetails?.get(BrandKitField.ABOUT_ME.key)?.firstOrNull().orEmpty()

        // Example: only the language changed. shouldUpdate is false, but the language check fails,
        // so the method continues.
        if (!shouldUpdate && inputLanguage == currentDetails?.get("language_code")?.firstOrNull().orEmpty()
                && inputCountry == currentDetails?.get("country_code")?.firstOrNull().orEmpty()) {
            finish()
            return
        }

        showOrUpdateProgress(R.string.updating)
        dialog?.setOnDismissListener(dismissListener)

        // The picture field is always sent, as "" when no new picture was uploaded.
        val properties = arrayListOf(
                BrandKitField.FIRST_NAME.key to inputFirstName,
                BrandKitField.LAST_NAME.key to inputLastName,
                BrandKitField.ABOUT_ME.key to inputDescription,
                "profile_picture" to (profilePictureUrl ?: "")
        )

        // Email is added only when the details have none or theirs equals the stored login email.
        if (currentDetails != null) {
            val currentEmail = currentDetails[BrandKitField.EMAIL.key]?.firstOrNull()
            if (currentEmail == null || currentEmail == prefs(null).readString("user_email"))
                properties += BrandKitField.EMAIL.key to email
        }

        // Language and country are left out for a new user whose details have no language yet, unless one of these logins applies
        if (isSocialLogin || isGoogleLogin || isEmailLogin ||
            currentDetails?.get("language_code")?.isNotEmpty() == true || !userPrefs.readBoolean("prefsKeyNew")
        ) {
            // Including language and country forces shouldUpdate, so a request goes out whenever
            // they are sent.
            properties += "language_code" to inputLanguage
            properties += "country_code" to inputCountry
            shouldUpdate = true
        }

        // Unloaded details trigger a refetch, which re-enters
        // uploadProfilePictureAndUpdateUserDetails and returns here with userDetailsLoaded set.
        if (shouldUpdate && !userDetailsLoaded) {
            showOrUpdateProgress(R.string.loading)
            fetchUserDetails(true)
        } else if (shouldUpdate) {
            // On failure the listener is removed and the dialog dismissed. A 409 with a changed
            // email skips onError, and any other status of 300 or more calls it. The dismiss
            // result is returned to the request helper.
            updateUserDetailsRequest(
                    *properties.toTypedArray(),
                    email = email,
                    password = password,
                    currentPassword = inputCurrentPassword,
                    screenName = inputScreenName,
                    profilePicture = profilePictureUrl,
                    failure = {
                        dialog?.setOnDismissListener(null)

                        val dismissed = dismissDialog()

                        if (it.status >= 300 && (it.status != HttpURLConnection.HTTP_CONFLICT
                                        || email == prefs(null).readString("user_email")
                                        && (it.status != HttpURLConnection.HTTP_UNAUTHORIZED || password != null)))
                            onError(it, null, null)

                        dismissed
                    }
            ) {
                // Runs on success only. onProfileUpdated comes before finish.
                onProfileUpdated()

                finish()
            }
        } else {
            // Reached when language and country were left out of the request but differ from the
            // details. They are stored as pending values instead of sent.
            dialog?.setOnDismissListener(null)
            dismissDialog()

            // commit() writes synchronously, so the pending codes are on disk before the recreate
            // event is posted.
            prefs(userPrefsName).editor()
                .putString("prefsKeyPendingLanguageCode", inputLanguage)
                .putString("prefsKeyPendingCountryCode", inputCountry)
                .commit()

            // Asks toolbar activities to recreate so the pending locale takes effect.
            EventBus.getDefault().post(ToolbarActivity.ForceRecreateEvent())

            storePendingLocale(inputLanguage, inputCountry)

            finish()
        }
    }
}
