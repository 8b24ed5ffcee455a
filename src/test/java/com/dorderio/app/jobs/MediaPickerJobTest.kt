/*
 * Drives the device-gallery pickers end to end under Robolectric. Each test starts a backend,
 * signs in, grants read permissions, writes a small file into the app's files directory and lists
 * it as one row of the DeviceGallery provider registered under the MediaStore authority. The
 * picker activity is then built and its pager moved to the gallery page. The test waits for the
 * gallery fragment to load items, then lays out its RecyclerView by hand so there is a first child
 * to click. The photo test gets its result through EventBus on onEventMainThread, which collects
 * into selected; the video test reads the fragment's playingItem.
 */
package com.dorderio.app.jobs

import android.content.Intent
import android.database.MatrixCursor
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.activity.PhotoPickerActivity
import com.dorderio.app.fragments.editor.DevicePhotoPicker
import com.dorderio.app.model.Event
import com.dorderio.certificates.R
import de.greenrobot.event.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Picking a photo of the device (PhotoPickerActivity, as the IMAGES tab starts it), and a video (VideoPickerActivity). */
@RunWith(RobolectricTestRunner::class)
class MediaPickerJobTest {
    /**
     * Filled only with cmdMediaSelected events, so the photo test can require exactly one
     * selection with single().
     */
    private val selected = mutableListOf<Event>()

    /** The caller's side: the picked media comes back as cmdMediaSelected. */
    fun onEventMainThread(event: Event) {
        if (event.command == "cmdMediaSelected") selected.add(event)
    }

    @After fun tearDown() {
        // Runs after both tests, including the video test, which never registers this class.
        EventBus.getDefault().unregister(this)
        JobSupport.resetPicasso()
    }

    @Test
    fun photoPickedFromTheGalleryGoesBackToTheCaller() {
        val server = JobSupport.startBackend()
        // The nanoTime suffix makes each sign-in address unique, so runs never reuse an account on
        // the same backend.
        JobSupport.signIn(server.url(), "e-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
        val app = RuntimeEnvironment.getApplication()
        // Both permissions are granted, so the picker's check passes whichever of the two it asks
        // for.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.READ_MEDIA_IMAGES)
        // Ten bytes are enough, because the test only checks the path that comes back and never
        // the image content.
        val photo = java.io.File(app.filesDir, "beach.jpg").apply { writeBytes(ByteArray(10)) }
        // Values follow DeviceGallery's column order: _id 7, bucket "Camera", _data the file path,
        // orientation 0, datetaken, width 640, height 480.
        DeviceGallery.rows = listOf(arrayOf(7, "Camera", photo.path, 0, 1700000000000L, 640, 480))
        // Registering under MediaStore.AUTHORITY sends the picker's image queries to
        // DeviceGallery.
        Robolectric.setupContentProvider(DeviceGallery::class.java, MediaStore.AUTHORITY)
        // Registered before the activity is built, so no cmdMediaSelected posted during the flow
        // is missed.
        EventBus.getDefault().register(this)

        val intent = Intent(app, PhotoPickerActivity::class.java).putExtra("argMediaPickingFlow", MediaPickingFlow.ADD_IMAGE.name)
        val activity = Robolectric.buildActivity(PhotoPickerActivity::class.java, intent).setup().get()
        activity.findViewById<ViewPager>(R.id.vp).currentItem = activity.pages.indexOf(com.dorderio.app.Screen.DEVICE_PHOTO_PICKER) // swipe to the gallery
        // single() fails the test if the gallery fragment is missing or exists twice.
        val gallery = activity.supportFragmentManager.fragments.filterIsInstance<DevicePhotoPicker>().single()
        // The gallery loads its items asynchronously, so the test polls until the query result has
        // arrived.
        assertTrue(JobSupport.waitFor { gallery.items.isNotEmpty() })
        val rv = gallery.recyclerView
        // An exact 480x800 measure and layout make the RecyclerView bind its first cell, so
        // getChildAt(0) returns a view.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 800)
        rv.getChildAt(0).performClick()

        // Each poll advances the main looper by 100 ms, so the work posted by the click runs and
        // the event is delivered on the main thread.
        assertTrue(JobSupport.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); selected.isNotEmpty() })
        // The url returned is the path from the row's _data column.
        assertEquals(photo.path, selected.single().media!!.url)
        assertTrue(activity.isFinishing)
        server.stop()
    }

    @Test
    fun videoOfTheGalleryPlaysInThePicker() {
        val server = JobSupport.startBackend()
        JobSupport.signIn(server.url(), "e-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.READ_MEDIA_VIDEO)
        val clip = java.io.File(app.filesDir, "surf.mp4").apply { writeBytes(ByteArray(10)) }
        // The row goes into videoRows, so only the video content URI returns it; size 640x360.
        DeviceGallery.videoRows = listOf(arrayOf(9, "Camera", clip.path, 0, 1700000000000L, 640, 360))
        Robolectric.setupContentProvider(DeviceGallery::class.java, MediaStore.AUTHORITY)

        // What a video project's Create > Video opens
        val intent = Intent(app, com.dorderio.app.activity.VideoPickerActivity::class.java).putExtra("argMediaPickingFlow", MediaPickingFlow.VIDEO.name)
        val activity = Robolectric.buildActivity(com.dorderio.app.activity.VideoPickerActivity::class.java, intent).setup().get()
        activity.findViewById<ViewPager>(R.id.vp).currentItem = activity.pages.indexOf(com.dorderio.app.Screen.DEVICE_VIDEO_PICKER)
        val gallery = activity.supportFragmentManager.fragments.filterIsInstance<com.dorderio.app.fragments.editor.DeviceVideoPicker>().single()
        assertTrue(JobSupport.waitFor { gallery.items.isNotEmpty() })
        val rv = gallery.recyclerView
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 800)
        // The play button inside the first cell is clicked rather than the cell itself, so the
        // clip is previewed and not picked.
        rv.getChildAt(0).findViewById<View>(R.id.bPlay).performClick()
        assertEquals(clip.path, gallery.playingItem?.url)
        server.stop()
    }
}

/** The device's media store, which Robolectric lacks: its images table holds [rows]. */
class DeviceGallery : android.content.ContentProvider() {
    /**
     * Held in the companion, so a test can fill the rows before Robolectric creates the provider;
     * the values persist across tests.
     */
    companion object {
        var rows: List<Array<Any>> = emptyList()
        var videoRows: List<Array<Any>> = emptyList()
    }
    override fun onCreate() = true
    /**
     * Every query returns the same seven columns whatever projection, selection or sort is asked
     * for; any URI other than the two external content URIs gets an empty cursor.
     */
    override fun query(uri: android.net.Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        MatrixCursor(arrayOf("_id", "bucket_display_name", "_data", "orientation", "datetaken", "width", "height")).apply {
            if (uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI) rows.forEach { addRow(it) }
            if (uri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI) videoRows.forEach { addRow(it) }
        }
    override fun getType(uri: android.net.Uri): String? = null
    /**
     * Writes are not supported: inserts return null, and deletes and updates report 0 rows.
     */
    override fun insert(uri: android.net.Uri, values: android.content.ContentValues?): android.net.Uri? = null
    override fun delete(uri: android.net.Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: android.net.Uri, values: android.content.ContentValues?, selection: String?, args: Array<String>?) = 0
}
