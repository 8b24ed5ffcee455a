/*
 * Hosts an image-cropping screen built on CropImageView. It takes a source URI and
 * CropImageOptions from the launching intent, or starts a picker when no source is given, then
 * loads the image and returns the crop geometry and an optional cropped file to the caller.
 * Loading records the original pixel size (imageWidth/imageHeight) and the decoded bitmap size
 * (loadedWidth/loadedHeight). showImage scales the stored initial rectangle down to bitmap pixels,
 * and finishWithResult scales the chosen crop back up to original pixels. Permission and picker
 * replies re-enter through onRequestPermissionsResult and onActivityResult before loadImage runs.
 * The crop listeners are attached only between onStart and onStop, and cropImage needs them.
 */
package com.dorderio.app.utilities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.HorizontalScrollView

import androidx.annotation.ColorInt
import androidx.annotation.IdRes
import androidx.core.content.ContextCompat

import com.dorderio.app.utilities.test.crop
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.addTextReplacer
import com.dorderio.core.util.doAsyncDefault
import com.dorderio.core.util.fetchBitmap
import com.dorderio.core.util.trimmedText
import com.dorderio.core.util.loadUriHighPriority
import com.dorderio.core.util.parseInteger
import com.dorderio.core.util.resizeToDisplay
import com.dorderio.core.util.clearFocusOnImeAction
import com.dorderio.core.util.showToastRes
import com.dorderio.core.view.Button
import com.dorderio.core.view.FloatingActionButton
import com.dorderio.core.view.TextInputEditText
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageOptions
import com.theartofdev.edmodo.cropper.CropImageView

import ui.formatInt
import com.dorderio.core.util.logError
import app.search.StoragePermissions
import com.dorderio.core.util.toast

import com.pixplicity.sharp.Sharp

import org.jetbrains.anko.uiThread

import java.io.File
import java.io.IOException
import java.net.URL

import kotlin.math.roundToInt

/**
 * Acts as its own CropImageView listener for asynchronous URI loads and crop completion; crop
 * completion and failed loads both end in finishWithResult.
 */
class CropImageActivity : ToolbarActivity(), CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {
    companion object {
        /**
         * Has the same value, 0, as Activity.RESULT_CANCELED.
         */
        const val RESULT_CANCELED = 0

        /**
         * Displays a decoded bitmap, or reports failure when it is null. It is given the activity
         * explicitly because the async loaders pass the activity back to their callbacks. Original
         * size fields are filled from the bitmap only while still 0, so a size already found by
         * the bounds decode in loadImage or set from the options in onCreate is kept. The loaded
         * sizes always follow the bitmap.
         */
        fun showImage(activity: CropImageActivity, bitmap: Bitmap?) {
            if (activity.imageWidth == 0 && bitmap != null)
                activity.imageWidth = bitmap.width

            if (activity.imageHeight == 0 && bitmap != null)
                activity.imageHeight = bitmap.height

            if (bitmap != null) {
                activity.loadedWidth = bitmap.width
                activity.loadedHeight = bitmap.height
            }

            // Passing null clears the view; the whole-bitmap rect below is applied only when there
            // is a bitmap.
            activity.findViewById<CropImageView>(R.id.cropImageView).setImageBitmap(bitmap)

            if (bitmap != null)
                activity.findViewById<CropImageView>(R.id.cropImageView).cropRect = Rect(0, 0, bitmap.width, bitmap.height)

            // After a 500 ms delay the stored initial rectangle, which is in original-image
            // pixels, is scaled into bitmap pixels. For an original 4000x3000 and a loaded
            // 1000x750, xScale = 1000/4000 = 0.25, so a stored left of 400 becomes 100. A size of
            // 0 or less on either side leaves the scale at 1. With no stored rectangle the
            // expression yields null, and that is what is assigned.
            runDelayed(500L) {
                activity.findViewById<CropImageView>(R.id.cropImageView).cropRect = activity.options.initialCropWindowRectangle?.let { stored ->
                    val xScale = if (activity.imageWidth > 0 && activity.loadedWidth > 0) activity.loadedWidth / activity.imageWidth.toFloat() else 1f
                    val yScale = if (activity.imageHeight > 0 && activity.loadedHeight > 0) activity.loadedHeight / activity.imageHeight.toFloat() else 1f

                    Rect(
                        (stored.left * xScale).toInt(),
                        (stored.top * yScale).toInt(),
                        (stored.right * xScale).toInt(),
                        (stored.bottom * yScale).toInt()
                    )
                }

                // Progress is hidden and cropping unlocked only here, so cropImage does nothing
                // during the first 500 ms after a bitmap arrives.
                activity.setProgressVisibility(View.GONE)
                activity.imageShown = true
            }

            if (bitmap == null)
                activity.toast(R.string.failed_to_load_image)
        }
    }

    /**
     * Image to crop, read from the launching bundle or set from the picker result; null leads
     * onCreate to show the picker.
     */
    var sourceUri: Uri? = null
    /**
     * lateinit, so every reader must run after onCreate assigns it; an earlier read throws
     * UninitializedPropertyAccessException.
     */
    lateinit var options: CropImageOptions

    /**
     * Size in original image pixels. 0 means not yet known, and -1 can be left by a failed bounds
     * decode; the > 0 checks that derive scales treat both as unknown.
     */
    var imageWidth = 0
    var imageHeight = 0

    /**
     * Size of the bitmap actually shown in the view, which can be smaller than the original after
     * resizing to the display.
     */
    var loadedWidth = 0
    var loadedHeight = 0

    /**
     * Set by the delayed step in showImage; cropImage ignores presses until it is true.
     */
    var imageShown = false

    /**
     * Called by CropImageView after an asynchronous URI load. On success it applies the initial
     * rectangle and rotation from the options, and a negative initialRotation is skipped. On
     * failure it returns the error to the caller with a sample size of 1.
     */
    override fun onSetImageUriComplete(view: CropImageView?, uri: Uri, error: java.lang.Exception?) {
        if (error == null) {
            options.initialCropWindowRectangle?.let { rect ->
                findViewById<CropImageView>(R.id.cropImageView).setCropRect(rect)
            }

            if (options.initialRotation > -1) {
                findViewById<CropImageView>(R.id.cropImageView).setRotatedDegrees(options.initialRotation)
            }
        } else {
            finishWithResult(null, error, 1)
        }
    }

    /**
     * Marks the result as cancelled and finishes before the base back handling runs.
     */
    override fun handleBackPress() {
        setResult(RESULT_CANCELED)
        finish()
        super.handleBackPress()
    }

    /** Same as [cropImage] (the done button). */
    fun crop() = cropImage()

    /**
     * Starts the crop. Without output it finishes at once with geometry only. Otherwise it hands
     * the work to the view's crop worker, whose result comes back through onCropImageComplete and
     * then finishWithResult.
     */
    fun cropImage() {
        if (imageShown) {
            if (options.noOutputImage) {
                finishWithResult(null, null, 1)
            } else {
                var saveUri = options.outputUri

                // When the options give no destination, a temp file is created in cacheDir with a
                // suffix that follows the compress format: JPEG gives .jpg, PNG gives .png and any
                // other format .webp. A failure to create it is rethrown unchecked and ends the
                // crop.
                if (saveUri == null || saveUri == Uri.EMPTY)
                    try {
                        val saveFile =
                            File.createTempFile(
                                "cropped",
                                when (options.outputCompressFormat) {
                                    Bitmap.CompressFormat.JPEG -> ".jpg"
                                    Bitmap.CompressFormat.PNG -> ".png"
                                    else -> ".webp"
                                },
                                cacheDir)
                        saveUri = Uri.fromFile(saveFile)
                    } catch (e: IOException) {
                        throw RuntimeException("Failed to create temp file for output image", e)
                    }

                findViewById<CropImageView>(R.id.cropImageView).run {
                    // The worker's result is delivered only to this listener, which onStart
                    // attaches and onStop removes, so calling cropImage while the activity is
                    // stopped throws here.
                    if (onCropImageCompleteListener == null)
                        throw IllegalArgumentException("mOnCropImageCompleteListener is not set")
                    this.startCropWorkerTask(
                        options.outputRequestWidth,
                        options.outputRequestHeight,
                        options.outputCompressQuality,
                        options.outputCompressFormat,
                        saveUri,
                        options.outputRequestSizeOptions
                    )
                }
            }
        }
    }

    /**
     * Loads sourceUri into the view. When output is wanted, it first reads only the image bounds
     * so the original size is known for later scaling; an error there shows a toast and stops
     * without loading. It then shows progress, clears the crop window and decodes either an SVG or
     * any other image, and both paths end in showImage.
     */
    fun loadImage() {
        if (!options.noOutputImage && sourceUri != null) {
            var error: Throwable? = null

            try {
                contentResolver.openInputStream(sourceUri!!).use { stream ->
                    val options = BitmapFactory.Options()
                    // Bounds-only decoding fills outWidth and outHeight without allocating pixels;
                    // this local options shadows the activity's options field inside the block.
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeStream(stream, null /*outPadding*/, options)

                    imageWidth = options.outWidth
                    imageHeight = options.outHeight
                }
            } catch (t: Throwable) {
                error = t
                logError(t, 6)
            }

            if (error != null) {
                toast(R.string.failed_to_load_image)
                return
            }
        }

        setProgressVisibility(View.VISIBLE)

        // Clears any previous crop window so the old rectangle is not shown over the new image
        // while it loads.
        findViewById<CropImageView>(R.id.cropImageView).setCropRect(null)

        // A URI ending in .svg, ignoring case, is rendered through Sharp inside the doAsyncDefault
        // block, with results handed back via uiThread. Every other URI goes through the core
        // image loader sized to the display, which calls showImage with the activity and the
        // bitmap.
        if (sourceUri?.toString()?.endsWith(".svg", true) == true)
            doAsyncDefault {
                val svg = try {
                    // The URI is turned into a file through java.net.URL, so one that URL cannot
                    // parse or that does not name a file throws. The catch turns that into a null
                    // picture and the failure path.
                    val file = File(URL(sourceUri.toString()).toURI())
                    Sharp.loadFile(file).pictureOrNull()?.picture
                } catch (e: Throwable) {
                    logError(e, 6)
                    null
                }

                if (svg != null) {
                    var error: Throwable? = null

                    try {
                        // Below API 28 the picture is drawn onto a new ARGB_8888 bitmap of its own
                        // size; from 28 on, Bitmap.createBitmap(Picture) does the rendering. A
                        // picture with zero width or height makes createBitmap throw, which is
                        // caught below.
                        val bitmap = if (Build.VERSION.SDK_INT < 28) { // API 28: Use Bitmap.createBitmap(picture)
                            val bitmap = Bitmap.createBitmap(svg.width, svg.height, Bitmap.Config.ARGB_8888)
                            val canvas = Canvas(bitmap)
                            canvas.drawPicture(svg)
                            bitmap
                        } else {
                            Bitmap.createBitmap(svg)
                        }
                        uiThread { showImage(it, bitmap) }
                    } catch (e: Throwable) {
                        error = e
                        logError(e, 6)
                    }

                    // Any rendering failure still calls showImage with null so the failure toast
                    // appears.
                    if (error != null)
                        uiThread { showImage(it, null) }
                } else
                    uiThread { showImage(it, null) }
            }
        else
            sourceUri.loadUriHighPriority().resizeToDisplay(0, 0).fetchBitmap(this) { activity, bitmap -> showImage(activity, bitmap) }
    }

    /**
     * If both values are found to be more than 0, set the ratio and show the free selection button.
     *
     * @param x the first ratio value
     * @param y the second ratio value
     */
    fun applyAspectRatio(x: Int?, y: Int?) {
        // Only two positive values lock the ratio. For example, (16, 9) fixes 16:9, while (16, 0)
        // or a null from an unparsable field leaves the view unchanged. Each accepted ratio also
        // shows the free-selection button so the lock can be undone.
        if (x != null && y != null && x > 0 && y > 0) {
            findViewById<CropImageView>(R.id.cropImageView).run {
                setAspectRatio(x, y)
                setFixedAspectRatio(true)
            }
            findViewById<com.dorderio.core.view.Button>(R.id.bFreeSelection).visibility = View.VISIBLE
        }
    }

    /**
     * Builds the result for the caller: resultCode is RESULT_OK without an error and 204 with one.
     * Geometry read from the view is in bitmap pixels and is scaled back to original pixels. For
     * an original 4000 wide and a loaded 1000, xScale = 4, so a crop left of 100 becomes 400.
     */
    fun finishWithResult(uri: Uri?, error: java.lang.Exception?, sampleSize: Int) {
        val resultCode = if (error == null) Activity.RESULT_OK else 204

        // Scale from the loaded bitmap back to the original image size
        val xScale = if (imageWidth > 0 && loadedWidth > 0) imageWidth / loadedWidth.toFloat() else 1f
        val yScale = if (imageHeight > 0 && loadedHeight > 0) imageHeight / loadedHeight.toFloat() else 1f

        val orignalUri = findViewById<CropImageView>(R.id.cropImageView).imageUri
        // cropPoints alternate x and y values, so even indices take xScale and odd ones take
        // yScale. Rectangles are rounded to the nearest pixel, while the points stay as floats.
        val points = if (xScale == 1f && yScale == 1f) findViewById<CropImageView>(R.id.cropImageView).cropPoints else findViewById<CropImageView>(R.id.cropImageView).cropPoints.mapIndexed { i, f -> f * if (i % 2 == 0) xScale else yScale }.toFloatArray()
        val cropRect = if (xScale == 1f && yScale == 1f) findViewById<CropImageView>(R.id.cropImageView).cropRect else findViewById<CropImageView>(R.id.cropImageView).cropRect.run { Rect((left * xScale).roundToInt(), (top * yScale).roundToInt(), (right * xScale).roundToInt(), (bottom * yScale).roundToInt()) }
        val rotation = findViewById<CropImageView>(R.id.cropImageView).rotatedDegrees
        val wholeImageRect = if (xScale == 1f && yScale == 1f) findViewById<CropImageView>(R.id.cropImageView).wholeImageRect else findViewById<CropImageView>(R.id.cropImageView).wholeImageRect.run { Rect((left * xScale).roundToInt(), (top * yScale).roundToInt(), (right * xScale).roundToInt(), (bottom * yScale).roundToInt()) }

        val result =
            CropImage.ActivityResult(
                orignalUri,
                uri,
                error,
                points,
                cropRect,
                rotation,
                wholeImageRect,
                sampleSize
            )
        val intent = Intent()
        // The reply carries every extra of the launching intent plus the result under
        // CROP_IMAGE_EXTRA_RESULT.
        intent.putExtras(getIntent())
        intent.putExtra("CROP_IMAGE_EXTRA_RESULT", result)
        setResult(resultCode, intent)
        finish()
    }


    override fun getLayoutRes() = R.layout.activity_crop_image

    override fun getMenuRes() = R.menu.crop_image_menu

    @SuppressLint("SetTextI18n")
    fun setRatioButton(button: Button, x: Int, y: Int, check: Boolean) {
        if (!check)
            button.text = "${x.formatInt()}:${y.formatInt()}"
        button.setOnClickListener { applyAspectRatio(x, y) }
    }

    /**
     * Set the given menu option's icon color filter if it is found in the menu, do nothing otherwise.
     *
     * @param menu the options menu
     * @param itemId the ID of the item to be edited
     * @param color the color filter to set
     */
    fun tintMenuItem(menu: Menu, @IdRes itemId: Int, @ColorInt color: Int) {
        // A missing item or icon is skipped. The drawable is mutated first so the tint does not
        // spread to other users of the same drawable resource, and any failure is only logged.
        menu.findItem(itemId)?.let { item ->
            item.icon?.let { drawable ->
                try {
                    drawable.mutate()
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                    item.icon = drawable
                } catch (e: Throwable) {
                    logError(e, 6)
                }
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // CALLBACKS
    ///////////////////////////////////////////////////////////////////////////

    override fun onCropImageComplete(view: CropImageView?, result: CropImageView.CropResult) {
        // Completion of the crop worker started in cropImage; the view's result passes straight to
        // finishWithResult.
        finishWithResult(result.uri, result.error, result.sampleSize)
    }

    @SuppressLint("NewApi")
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Code 200 is handled as the image picker's reply. A cancelled pick finishes with a
        // cancelled result. An accepted one takes the picked URI, then either asks for storage
        // access under code 201 or loads at once.
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_CANCELED) {
                // User cancelled the picker. We don't have anything to crop
                setResult(RESULT_CANCELED)
                finish()
            }

            if (resultCode == Activity.RESULT_OK) {
                sourceUri = CropImage.getPickImageResultUri(this, data)
                if (CropImage.isReadExternalStoragePermissionsRequired(this, sourceUri!!)) {
                    // Request permissions only if the app hasn't been granted yet
                    requestPermissions(arrayOf(StoragePermissions.imagesPermission), 201)
                } else {
                    // No permissions required or already granted, can start crop image activity
                    loadImage()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The bundle and its entries may be absent, in which case sourceUri stays null and options
        // falls back to defaults. These assignments come before super.onCreate and before the view
        // and menu setup that read options.
        intent.getBundleExtra("CROP_IMAGE_EXTRA_BUNDLE").let { bundle ->
            sourceUri = bundle?.getParcelable("CROP_IMAGE_EXTRA_SOURCE")

            options = bundle?.getParcelable("CROP_IMAGE_EXTRA_OPTIONS") ?: CropImageOptions()
        }

        // Without an output image no bounds decode happens, so the requested output size is used
        // as the original size when scaling results.
        if (options.noOutputImage) {
            imageWidth = options.outputRequestWidth
            imageHeight = options.outputRequestHeight
        }

        super.onCreate(savedInstanceState)

        // Only a fresh start loads or picks; on recreation with a saved state none of this runs.
        // With a source, storage permission is requested under 201 when needed, otherwise the
        // image loads. Without one, camera permission is requested under 2011 when needed,
        // otherwise the picker starts.
        if (savedInstanceState == null) {
            sourceUri.let { sourceUri ->
                if (sourceUri != null && sourceUri != Uri.EMPTY) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && CropImage.isReadExternalStoragePermissionsRequired(this, sourceUri)) {
                        // request permissions and handle the result in onRequestPermissionsResult()
                        requestPermissions(arrayOf(StoragePermissions.imagesPermission), 201)
                    } else {
                        // no permissions required or already granted, can start crop image activity
                        loadImage()
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && CropImage.isExplicitCameraPermissionRequired(this)) {
                        // request permissions and handle the result in onRequestPermissionsResult()
                        requestPermissions(arrayOf(Manifest.permission.CAMERA), 2011)
                    } else {
                        // no permissions required or already granted, can start crop image activity
                        CropImage.startPickImageActivity(this)
                    }
                }
            }
        }

        // A non-empty title from the options wins; null or empty falls back to the default title
        // resource.
        if (options.activityTitle?.isNotEmpty() == true) {
            setTitle(options.activityTitle!!)
        } else {
            setTitle(R.string.crop_image_activity_title)
        }
    }

    /**
     * Trims the inflated menu to what the options allow and hands the remaining items to the crop
     * holders. Rotate-left is made visible only when counter-rotation is allowed, while
     * rotate-right stays whenever rotation is allowed.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val result = super.onCreateOptionsMenu(menu)

        // crop and rotate menu items
        if (options.fixAspectRatio) {
            menu.removeItem(R.id.crop_image_menu_select_all)
        } else {
            crop.button.selectAll.set(menu.findItem(R.id.crop_image_menu_select_all))
        }

        if (!options.allowRotation) {
            menu.removeItem(R.id.crop_image_menu_rotate_left)
            menu.removeItem(R.id.crop_image_menu_rotate_right)
        } else {
            if (options.allowCounterRotation) {
                val rotateLeftItem = menu.findItem(R.id.crop_image_menu_rotate_left)
                crop.button.rotateLeft.set(rotateLeftItem)
                crop.button.rotateRight.set(menu.findItem(R.id.crop_image_menu_rotate_right))
                rotateLeftItem?.isVisible = true
            } else {
                crop.button.rotateRight.set(menu.findItem(R.id.crop_image_menu_rotate_right))
            }
        }

        if (!options.allowFlipping)
            menu.removeItem(R.id.crop_image_menu_flip)
        else {
            crop.button.flip.set(menu.findItem(R.id.crop_image_menu_flip))
            crop.button.flipHorizontally.set(menu.findItem(R.id.crop_image_menu_flip_horizontally))
            crop.button.flipVertically.set(menu.findItem(R.id.crop_image_menu_flip_vertically))
        }

        val cropItem = menu.findItem(R.id.crop_image_menu_crop)
        crop.button.crop.set(cropItem)

        options.cropMenuCropButtonTitle?.let { text ->
            cropItem?.title = text
        }

        // A custom crop icon is loaded only for a non-zero resource id. A failed lookup is logged
        // and leaves the default icon, which then stays untinted.
        var cropIcon: Drawable? = null
        try {
            if (options.cropMenuCropButtonIcon != 0) {
                cropIcon = ContextCompat.getDrawable(this, options.cropMenuCropButtonIcon)
                cropItem?.icon = cropIcon
            }
        } catch (e: Throwable) {
            logError(e, 6)
        }

        // A color of 0 disables tinting, and the crop item is tinted only when a custom icon was
        // set.
        if (options.activityMenuIconColor != 0) {
            tintMenuItem(menu, R.id.crop_image_menu_rotate_left, options.activityMenuIconColor)
            tintMenuItem(menu, R.id.crop_image_menu_rotate_right, options.activityMenuIconColor)
            tintMenuItem(menu, R.id.crop_image_menu_flip, options.activityMenuIconColor)
            if (cropIcon != null)
                tintMenuItem(menu, R.id.crop_image_menu_crop, options.activityMenuIconColor)
        }

        return result
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
            when (item.itemId) {
                android.R.id.home -> {
                    setResult(RESULT_CANCELED)
                    finish()
                    true
                }
                R.id.crop_image_menu_crop -> {
                    cropImage()
                    true
                }
                R.id.crop_image_menu_rotate_left -> {
                    // Rotate-left negates the configured step, so a step of 90 turns the image by
                    // -90 degrees and rotate-right by +90.
                    val degrees = -options.rotationDegrees
                    findViewById<CropImageView>(R.id.cropImageView).rotateImage(degrees)
                    true
                }
                R.id.crop_image_menu_rotate_right -> {
                    val degrees = options.rotationDegrees
                    findViewById<CropImageView>(R.id.cropImageView).rotateImage(degrees)
                    true
                }
                R.id.crop_image_menu_flip_horizontally -> {
                    // Toggling the flag alone does not redraw, so the image matrix is re-applied
                    // at the view's current size to make the flip visible.
                    findViewById<CropImageView>(R.id.cropImageView).apply {
                        isFlippedHorizontally = !isFlippedHorizontally
                        applyImageMatrix(width, height, true, false)
                    }
                    true
                }
                R.id.crop_image_menu_flip_vertically -> {
                    findViewById<CropImageView>(R.id.cropImageView).apply {
                        isFlippedVertically = !isFlippedVertically
                        applyImageMatrix(width, height, true, false)
                    }
                    true
                }
                R.id.crop_image_menu_select_all -> {
                    findViewById<CropImageView>(R.id.cropImageView).apply {
                        // The fixed ratio is released first so the crop window can take the whole
                        // image's proportions.
                        setFixedAspectRatio(false)
                        cropRect = this.wholeImageRect
                    }
                    true
                }
                else -> super.onOptionsItemSelected(item)
            }

    // Permission request result for the activity's needed permission
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Code 201 follows a storage request: a grant with a known source loads the image, and
        // anything else shows a toast and finishes cancelled. Code 2011 follows the camera request
        // and starts the picker whatever the grant result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 201) {
            if (sourceUri != null && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // required permissions granted, start crop image activity
                loadImage()
            } else {
                showToastRes(R.string.crop_image_activity_no_permissions)
                setResult(RESULT_CANCELED)
                finish()
            }
        }
        if (requestCode == 2011) {
            CropImage.startPickImageActivity(this)
        }
    }

    override fun onStart() {
        super.onStart()
        // Listeners are attached here and removed in onStop, so load and crop callbacks reach the
        // activity only while it is started.
        findViewById<CropImageView>(R.id.cropImageView).run {
            setOnSetImageUriCompleteListener(this@CropImageActivity)
            setOnCropImageCompleteListener(this@CropImageActivity)
        }
    }

    override fun onStop() {
        super.onStop()
        findViewById<CropImageView>(R.id.cropImageView).run {
            setOnSetImageUriCompleteListener(null)
            setOnCropImageCompleteListener(null)
        }
    }


    /**
     * Registers the screen's views with the crop holders, wires the done button and sets up the
     * aspect-ratio controls, which are hidden entirely when the options fix the ratio.
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        crop.button.done.set(findViewById<FloatingActionButton>(R.id.bDone))
        crop.button.freeSelection.set(findViewById<com.dorderio.core.view.Button>(R.id.bFreeSelection))
        crop.button.ratio16to9.set(findViewById<com.dorderio.core.view.Button>(R.id.b16to9))
        crop.button.ratio9to16.set(findViewById<com.dorderio.core.view.Button>(R.id.b9to16))
        crop.button.ratio4to3.set(findViewById<com.dorderio.core.view.Button>(R.id.b4to3))
        crop.button.ratio3to4.set(findViewById<com.dorderio.core.view.Button>(R.id.b3to4))
        crop.button.ratioSquare.set(findViewById<com.dorderio.core.view.Button>(R.id.bSquare))
        crop.textField.x.set(findViewById<TextInputEditText>(R.id.etAspectX))
        crop.textField.y.set(findViewById<TextInputEditText>(R.id.etAspectY))

        // initialize the done button
        findViewById<FloatingActionButton>(R.id.bDone).setOnClickListener { cropImage() }

        if (options.fixAspectRatio)
            findViewById<HorizontalScrollView>(R.id.rlAspectRatioControls).visibility = View.GONE
        else {
            // If the view already starts with a fixed ratio, the free-selection button is shown so
            // the lock can be released.
            if (findViewById<CropImageView>(R.id.cropImageView).isFixAspectRatio) {
                findViewById<com.dorderio.core.view.Button>(R.id.bFreeSelection).visibility = View.VISIBLE
            }

            // Pressing the IME action on the Y field reads both fields and applies their ratio.
            findViewById<TextInputEditText>(R.id.etAspectY).clearFocusOnImeAction {
                val x = findViewById<TextInputEditText>(R.id.etAspectX).trimmedText().parseInteger()
                val y = findViewById<TextInputEditText>(R.id.etAspectY).trimmedText().parseInteger()
                applyAspectRatio(x, y)
            }

            // When the typed X text parses to an integer, it is applied with the current Y and
            // returned formatted; unparsable text gives null. The Y field below mirrors this.
            findViewById<TextInputEditText>(R.id.etAspectX).addTextReplacer {
                it.parseInteger()?.let { x ->
                    applyAspectRatio(x, findViewById<TextInputEditText>(R.id.etAspectY).trimmedText().parseInteger())
                    x.formatInt()
                }
            }

            findViewById<TextInputEditText>(R.id.etAspectY).addTextReplacer {
                it.parseInteger()?.let { y ->
                    applyAspectRatio(findViewById<TextInputEditText>(R.id.etAspectX).trimmedText().parseInteger(), y)
                    y.formatInt()
                }
            }

            // initialize the crop free button
            findViewById<com.dorderio.core.view.Button>(R.id.bFreeSelection).setOnClickListener {
                // Releasing the fixed ratio also hides this button until applyAspectRatio shows it
                // again.
                findViewById<CropImageView>(R.id.cropImageView).setFixedAspectRatio(false)
                findViewById<com.dorderio.core.view.Button>(R.id.bFreeSelection).visibility = View.GONE
            }

            // initialize aspect ratio buttons
            setRatioButton(findViewById<com.dorderio.core.view.Button>(R.id.b16to9), 16, 9, false)
            setRatioButton(findViewById<com.dorderio.core.view.Button>(R.id.b9to16), 9, 16, false)
            setRatioButton(findViewById<com.dorderio.core.view.Button>(R.id.b4to3), 4, 3, false)
            setRatioButton(findViewById<com.dorderio.core.view.Button>(R.id.b3to4), 3, 4, false)
            // The square button keeps its layout label because check is true.
            setRatioButton(findViewById<com.dorderio.core.view.Button>(R.id.bSquare), 1, 1, true)
        }
    }
}
