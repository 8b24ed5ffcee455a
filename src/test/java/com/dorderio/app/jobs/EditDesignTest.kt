package com.dorderio.app.jobs

import android.text.Spanned
import android.text.style.LeadingMarginSpan
import android.view.View
import android.webkit.ValueCallback
import app.editor.TextBannerPicker
import app.sticker.TextSticker
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.activity.main.ExportActivity
import com.dorderio.app.fragments.editor.FontPicker
import com.dorderio.app.fragments.editor.Layers
import com.dorderio.app.fragments.editor.PullOutColorPicker
import com.dorderio.app.fragments.editor.PullOutFontPicker
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.StandardText
import com.dorderio.app.model.TextSettings
import com.dorderio.app.model.ExportFlow
import com.dorderio.app.utilities.activeCompanyId
import com.dorderio.app.utilities.addRecentColor
import com.dorderio.certificates.R
import com.dorderio.core.fragment.PagerScreenFragment
import com.dorderio.core.fragment.ScreenFragment
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.T2RecordingFront
import java.time.Duration

/** A design opens in the editor from the projects tab, its panels open, standard texts are added and a selected text is edited. */
@RunWith(RobolectricTestRunner::class)
class EditDesignTest {
    @After fun tearDown() = JobSupport.resetPicasso()

    private fun DesignEditorActivity.showsScreen(screen: Screen) =
        supportFragmentManager.fragments.any { (it as? ScreenFragment)?.screen == screen && it.isResumed }

    /** A new design of the signed-in user (in a workspace of theirs with [inWorkspace]), opened in the editor from the projects tab; the user's login last. */
    private fun openEditor(server: T2RecordingFront, loaded: Boolean = true, inWorkspace: Boolean = false): Triple<DesignEditorActivity, JSONObject, JSONObject> {
        val me = JobSupport.signIn(JobSupport.baseUrl(server), "t4-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
        val company = if (inWorkspace) JobSupport.enterWorkspace(JobSupport.baseUrl(server), me) else 1
        val design = JSONObject(JobSupport.call(JobSupport.baseUrl(server), me, "POST", "brand/companies/$company/designs", JSONObject().put("name", "T4 poster")
            .put("custom_format", JSONObject().put("width", 1080).put("height", 1080).put("unit", "px")).toString()))
        return Triple(JobSupport.editorFromProjects(design, loaded), design, me)
    }

    /** The Text page of the editor's text panel, opened by its button. */
    private fun textPicker(editor: DesignEditorActivity): TextBannerPicker {
        editor.findViewById<View>(R.id.bTextsP).performClick()
        assertTrue(JobSupport.waitFor { editor.showsScreen(Screen.PULL_OUT_TEXT_PICKER) })
        val texts = editor.supportFragmentManager.fragments.first { (it as? ScreenFragment)?.screen == Screen.PULL_OUT_TEXT_PICKER } as PagerScreenFragment
        val standard = texts.pages.indexOf(Screen.TEXT_BANNER_PICKER)
        texts.tabLayout!!.getTabAt(standard)!!.select()
        assertTrue(JobSupport.waitFor { (texts.pageFragments[standard] as? TextBannerPicker)?.items?.isNotEmpty() == true })
        return texts.pageFragments[standard] as TextBannerPicker
    }

    @Test
    fun openEditorLoadsTheDesignAndOpensTheTextPanel() {
        val server = JobSupport.startRecordingBackend()
        val (editor, design) = openEditor(server, loaded = false)

        // The web editor page of the backend's site, asked to load this design on page 1
        val web = shadowOf(editor.webView!!)
        assertEquals(JobSupport.baseUrl(server).replace("api.", "") + "editor/?clean=true", web.lastLoadedUrl)
        assertEquals("AppBridge.editor.call(\"load_project\", \"${design.get("id")}\", \"1\")", web.lastEvaluatedJavascript)

        // The page script reports the design loaded through the `Android` bridge; the loading screen goes
        JobSupport.editorEvent("editor.loaded", JSONObject().put("book_id", design.get("id").toString()))
        assertTrue(JobSupport.waitFor { editor.findViewById<View>(R.id.rlLoadingScreen).visibility == View.GONE })
        // A pinch that shrinks an element to a zero scale leaves the canvas scale of the stored text sizes a number
        editor.onStickerScaleChanged(0)
        assertFalse(editor.fontScale.isNaN())

        // The text panel's Text page lists the standard texts (the editor's pickers add the user's own elements)
        val texts = textPicker(editor)
        assertEquals(StandardText.values().map { it.name }, texts.items.map { (it as EditorElement).id })
        // Add heading, then (the panel opened again) Add body text: each adds a text to the page, its font a part of the canvas
        for (text in listOf(StandardText.HEADING, StandardText.BODY)) {
            JobSupport.tapItem(if (text == StandardText.HEADING) texts else textPicker(editor), text.ordinal)
            val add = "AppBridge.editor.call('add', \"text\", "
            assertTrue(web.lastEvaluatedJavascript, JobSupport.waitFor { web.lastEvaluatedJavascript.startsWith(add) })
            val params = JSONObject(web.lastEvaluatedJavascript.removePrefix(add).removeSuffix(")"))
            assertEquals(editor.getString(text.textId), params.getString("content"))
            assertEquals(minOf(editor.width, editor.height) * text.editorTextSizeFactor.toDouble(), params.getJSONObject("font").getDouble("size"), 0.01)
        }
        assertTrue(editor.width > 0)
        editor.findViewById<View>(R.id.bAnimationP).performClick()
        assertTrue(JobSupport.waitFor { editor.showsScreen(Screen.PULL_OUT_ANIMATIONS) })

        // Download saves the page first (the page answers "editor.page.saved"), then the export screen opens for a download
        editor.findViewById<View>(R.id.bDownloadP).performClick()
        JobSupport.editorEvent("editor.page.saved")
        val export = JobSupport.nextStarted(editor)!!
        assertEquals(ExportActivity::class.java.name, export.component?.className)
        assertEquals(ExportFlow.DOWNLOAD.ordinal, export.getIntExtra("argExportFlow", -1))
        server.stop()
    }

    @Test
    fun aSelectedTextTakesThePickedColourAndFontAndIsListedInTheLayers() {
        val server = JobSupport.startRecordingBackend(freshConfig = true)
        val (editor, design, me) = openEditor(server, inWorkspace = true)
        val web = shadowOf(editor.webView!!)
        val text = JSONObject().put("id", "t1").put("type", "text").put("content", "Hello").put("anchor", "start").put("color", "#80F44336")
            .put("font", JSONObject().put("family", "Lato").put("size", 40))

        // The user taps the text on the page; the editor asks the page for it and offers its actions
        JobSupport.editorEvent("design.element.select", JSONObject().put("id", "t1"))
        assertTrue(JobSupport.waitFor { web.lastEvaluatedJavascript == "AppBridge.design.call('get', \"t1\")" })
        web.lastEvaluatedJavascriptCallback.onReceiveValue(text.toString())
        assertTrue(JobSupport.waitFor { editor.items.any { it.action == ElementActionType.TextColor } })

        // Seven recent colours, a colour in the user's brand kit and one in the workspace's
        (1..7).forEach { addRecentColor(0xFF000000.toInt() + it) }
        for ((area, code) in listOf("library" to 0x11AA11, "assets" to 0x22BB22))
            JobSupport.call(JobSupport.baseUrl(server), me, "POST", "brand/companies/$activeCompanyId/$area/colors", JSONObject().put("data", JSONObject().put("color_code", code)).toString())

        // Text colour: a colour picked in the colour panel goes to the page
        JobSupport.tapItem(editor, editor.items.indexOfFirst { it.action == ElementActionType.TextColor })
        assertTrue(JobSupport.waitFor { editor.showsScreen(Screen.PULL_OUT_COLOR_PICKER) })
        val colours = editor.supportFragmentManager.fragments.filterIsInstance<PullOutColorPicker>().single()
        assertEquals(0x80F44336.toInt(), colours.itemIndex) // the text's #AARRGGBB colour is the current one
        // Once the picker has the design's colours (asked a second after it opens), its collapsed row keeps room for both brand kit colours after five recent ones
        assertTrue(JobSupport.waitFor { shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            colours.isCollapsed && colours.items.map { it.color }.containsAll(listOf(0xFF11AA11.toInt(), 0xFF22BB22.toInt())) })
        JobSupport.tapItem(colours, colours.items.indexOfFirst { it.color == 0xFFF44336.toInt() })
        assertEquals("AppBridge.editor.call(\"update_element\", \"t1\", {'color': '#F44336'})", web.lastEvaluatedJavascript)

        // Font: the font panel's Stock page lists the config's fonts; the one tapped goes to the page
        JobSupport.tapItem(editor, editor.items.indexOfFirst { it.action == ElementActionType.TextFont })
        assertTrue(JobSupport.waitFor { editor.showsScreen(Screen.PULL_OUT_FONT_PICKER) })
        val panel = editor.supportFragmentManager.fragments.filterIsInstance<PullOutFontPicker>().single()
        val stock = panel.pages.lastIndexOf(Screen.FONT_PICKER)
        panel.tabLayout!!.getTabAt(stock)!!.select()
        assertTrue(JobSupport.waitFor { (panel.pageFragments[stock] as? FontPicker)?.items?.any { it.family == "Lora" } == true })
        val fonts = panel.pageFragments[stock] as FontPicker
        JobSupport.tapItem(fonts, fonts.items.indexOfFirst { it.family == "Lora" })
        assertTrue(web.lastEvaluatedJavascript, JobSupport.waitFor {
            web.lastEvaluatedJavascript == "AppBridge.editor.call(\"update_element\", \"t1\", {\"font\":{\"family\":\"Lora\",\"weight\":400,\"style\":\"normal\"}})"
        })
        assertEquals(listOf(1, 1), listOf("Lato", "Lora").map { family -> fonts.items.count { it.family == family } })

        // Layers: the layers screen asks for the page's layers; the page answers with its design and the text in it
        editor.findViewById<View>(R.id.bLayersP).performClick()
        JobSupport.waitFor(500) { false }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // the layer tabs are built once laid out
        val pageId = design.getJSONArray("pages").getJSONObject(0).get("id").toString()
        assertTrue(JobSupport.waitFor { web.lastEvaluatedJavascript == "AppBridge.design.call('get', \"$pageId\")" })
        val page = JSONObject().put("id", pageId).put("type", "group").put("elements", JSONArray().put(JSONObject().put("id", "t1").put("type", "text")))
        val layers = editor.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<Layers>()
        var answered: ValueCallback<String>? = null
        assertTrue(JobSupport.waitFor {
            // The page answers each request for its design (the layer list, then the details of its group)
            web.lastEvaluatedJavascriptCallback.takeIf { it !== answered }?.let { answered = it; it.onReceiveValue(page.toString()) }
            layers.isNotEmpty() && layers.all { list -> list.items.any { it.id == "t1" } }
        })
        server.stop()
    }

    @Test
    fun aTextElementShowsItsUppercaseAndBulletSettings() {
        // Uppercase shows the text in capitals, without bullets
        val upper = TextSticker(TextSettings(null, 40f).apply { uppercase = true }, "Hello\nworld", "#000000", 500, 100)
        upper.updateLayout()
        assertEquals("HELLO\nWORLD", upper.layout.text.toString())
        assertEquals(0, (upper.layout.text as? Spanned)?.getSpans(0, 11, LeadingMarginSpan::class.java)?.size ?: 0)
        // A bullet list gives each line a bullet and keeps the text as typed
        val list = TextSticker(TextSettings(null, 40f).apply { bulletPoints = true }, "Hello\nworld", "#000000", 500, 100)
        list.updateLayout()
        assertEquals("Hello\nworld", list.layout.text.toString())
        assertEquals(2, (list.layout.text as Spanned).getSpans(0, 11, LeadingMarginSpan::class.java).size)
    }
}
