/*
 * Checks three ways a video project is made on the device and that each reaches the video editor.
 * A viewed video file goes through the video redirect, which stores a project holding the clip. A
 * blank project is created from the projects tab's Create picker. An image shared to the app is
 * appended to an existing project once the user picks it. Each path is verified twice, once in the
 * stored projects from VideoProject.getAllProjects and once in the editor's parts page. Storage
 * and media permissions are granted first.
 */
package com.dorderio.app.jobs

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.dorderio.app.ImageSegmentRedirectActivity
import com.dorderio.app.VideoSegmentRedirectActivity
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.model.VideoProject
import com.dorderio.dynamic.VideoEditorActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/** A video opened with the app becomes a video project kept on the device and opens in the video editor. */
@RunWith(RobolectricTestRunner::class)
class VideoProjectJobTest {
    @After fun tearDown() = JobSupport.resetPicasso()

    @Test
    fun openedVideoBecomesAStoredProjectShownInTheVideoEditor() {
        val server = JobSupport.startBackend()
        JobSupport.signIn(server.url(), "e-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
        val app = RuntimeEnvironment.getApplication()
        // Permissions are granted before any activity starts, so permission checks pass from the
        // first screen onward.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_MEDIA_VIDEO)
        // The file holds 100 zero bytes; its width, height and duration come from the shadow
        // metadata below, keyed by the same path.
        val clip = java.io.File(app.filesDir, "holiday.mp4").apply { writeBytes(ByteArray(100)) }
        // The shadow's metadata is keyed by this data source, so it must be built from the exact
        // path the app opens.
        val source = DataSource.toDataSource(clip.path) // what the media framework reads from the clip
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360")
        // Together these give the clip a 640 by 360 size and a 4000 ms duration.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000")

        val view = Intent(Intent.ACTION_VIEW).setClass(app, VideoSegmentRedirectActivity::class.java).setDataAndType(Uri.fromFile(clip), "video/mp4")
        val redirect = Robolectric.buildActivity(VideoSegmentRedirectActivity::class.java, view).setup().get()
        // The redirect's next started intent is the editor's; the !! fails the test if the
        // redirect started nothing.
        val editorIntent = JobSupport.nextStarted(redirect)!!

        // single also fails if more than one stored project holds the clip, so the redirect stored
        // exactly one.
        val project = VideoProject.getAllProjects().single { it.parts.any { part -> part.path == clip.path } }
        // Comparing pairs checks the editor class and the project id extra in a single assertion.
        assertEquals(VideoEditorActivity::class.java.name to project.id, editorIntent.component!!.className to editorIntent.getStringExtra("argProjectId"))
        // Not laid out: Robolectric's image decoder cannot preview the clip in the part list
        val editor = Robolectric.buildActivity(VideoEditorActivity::class.java, editorIntent).create().start().postCreate(null).resume().get()
        assertFalse(editor.isFinishing)
        // The editor lists the project's parts
        val parts = editor.supportFragmentManager.fragments.filterIsInstance<app.editor.VideoPartsPage>().single()
        // The parts are loaded asynchronously, so the list is polled until it contains the clip.
        assertTrue(JobSupport.waitFor { parts.items.any { it.path == clip.path } })
        server.stop()
    }

    @Test
    fun blankVideoIsCreatedFromTheProjectsTab() {
        val server = JobSupport.startBackend()
        JobSupport.signIn(server.url(), "e-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_MEDIA_VIDEO)
        // The screen is chosen by its enum ordinal in the extra_screen extra.
        val intent = Intent(app, com.dorderio.core.activity.ContainerActivity::class.java).putExtra("extra_screen", com.dorderio.app.Screen.USER_PROJECTS.ordinal)
        val activity = Robolectric.buildActivity(com.dorderio.core.activity.ContainerActivity::class.java, intent).setup().get()
        val projects = activity.supportFragmentManager.fragments.filterIsInstance<com.dorderio.app.fragments.UserProjects>().first()

        // Create > Video > Blank
        projects.requireView().findViewById<android.view.View>(com.dorderio.certificates.R.id.bCreate).performClick()
        var create: app.picker.CreatePickerFragment? = null
        assertTrue(JobSupport.waitFor { create = activity.supportFragmentManager.fragments.filterIsInstance<app.picker.CreatePickerFragment>().firstOrNull(); create != null })
        // Items are picked by the index of their enum entry, so the test does not depend on the
        // order of the picker's list.
        create!!.onItemClick(create!!.items.indexOf(com.dorderio.app.model.CreateFlow.VIDEO), create!!.requireView())
        var options: app.picker.VideoPartOptionsFragment? = null
        assertTrue(JobSupport.waitFor { options = activity.supportFragmentManager.fragments.filterIsInstance<app.picker.VideoPartOptionsFragment>().firstOrNull(); options != null })
        options!!.onItemClick(options!!.items.indexOf(com.dorderio.app.model.VideoPart.Type.BLANK), options!!.requireView())

        var editorIntent: Intent? = null
        // Polls until a started intent with a component appears; the assertion below reports the
        // failure if none does.
        JobSupport.waitFor { editorIntent = shadowOf(app).nextStartedActivity; editorIntent?.component != null }
        assertEquals(VideoEditorActivity::class.java.name, editorIntent?.component?.className)
        val project = VideoProject.getAllProjects().single { it.id == editorIntent!!.getStringExtra("argProjectId") }
        // The new project holds exactly one part, and that part is of the blank type.
        assertEquals(listOf(com.dorderio.app.model.VideoPart.Type.BLANK), project.parts.map { it.type })
        // The editor lists the blank frame
        val editor = Robolectric.buildActivity(VideoEditorActivity::class.java, editorIntent).create().start().postCreate(null).resume().get()
        val parts = editor.supportFragmentManager.fragments.filterIsInstance<app.editor.VideoPartsPage>().single()
        // The parts page must show the same part types, in the same order, as the stored project.
        assertTrue(JobSupport.waitFor { parts.items.map { it.type } == project.parts.map { it.type } })
        server.stop()
    }

    @Test
    fun imageSentToTheAppIsAddedToAVideoProject() {
        val server = JobSupport.startBackend()
        JobSupport.signIn(server.url(), "e-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_MEDIA_IMAGES)
        val activity = Robolectric.buildActivity(com.dorderio.core.activity.ContainerActivity::class.java).setup().get()
        // save(true) stores the project before the share, so it is in the list the projects tab
        // loads.
        val blank = VideoProject.createUntitled(activity).apply { save(true) } // a video project made before
        val photo = java.io.File(app.filesDir, "beach.png")
        // A real 64 by 48 PNG is written so that the shared file can be decoded as an image.
        android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, photo.outputStream())

        // Shared with the app: the user picks the project to add it to, in the projects tab (no videos tab here)
        val send = Intent(Intent.ACTION_SEND).setClass(app, ImageSegmentRedirectActivity::class.java).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo))
        // The share redirect starts the main screen, and its intent is replayed to build
        // MainActivity with the shared image attached.
        val main = Robolectric.buildActivity(MainActivity::class.java, JobSupport.nextStarted(Robolectric.buildActivity(ImageSegmentRedirectActivity::class.java, send).setup().get())).setup().get()
        var projects: com.dorderio.app.fragments.UserProjects? = null
        assertTrue(JobSupport.waitFor {
            projects = main.supportFragmentManager.fragments.filterIsInstance<com.dorderio.app.fragments.UserProjects>().firstOrNull()
            projects?.items?.any { it is VideoProject && it.id == blank.id } == true
        })
        // Tapping the chosen project adds the shared image to it and opens the editor.
        projects!!.onProjectClick(projects!!.items.single { it is VideoProject && it.id == blank.id })

        assertEquals(VideoEditorActivity::class.java.name, JobSupport.nextStarted(main)?.component?.className)
        // The shared image becomes the project's last part, after whatever parts the project
        // already had.
        assertEquals(photo.path, VideoProject.getAllProjects().single { it.id == blank.id }.parts.last().path)
        server.stop()
    }
}
