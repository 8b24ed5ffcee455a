package com.dorderio.app

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorderio.app.jobs.JobSupport
import org.junit.After
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import kotlin.system.exitProcess

/**
 * Starts the app in its host (Robolectric): the backend stand-in, then the launcher screen LandingActivity,
 * and prints the screen the user sees. Not a test (surefire skips the name); the README's "Start" runs it.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    /**
     * Started per instance; JUnit makes one instance per test, and stop() ends it after.
     */
    private val server = JobSupport.startBackend()

    @After fun stop() = server.stop()

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        // A throw here fails the run, so main exits with 1.
        check(!activity.isFinishing) { "LandingActivity closed at once" }
        println("${activity.javaClass.name} (backend stand-in at ${server.url()})")
        show(activity.window.decorView, 0)
    }

    /** Each visible view, indented by depth, with its id name and its text. */
    private fun show(v: View, depth: Int) {
        // A view that is not VISIBLE is skipped with its whole subtree.
        if (v.visibility != View.VISIBLE) return
        // getResourceEntryName throws for ids with no resource entry, such as generated ones;
        // those print without an id.
        val id = if (v.id != View.NO_ID) runCatching { " #" + v.resources.getResourceEntryName(v.id) }.getOrDefault("") else ""
        val text = if (v is TextView) " \"${v.text}\"" else ""
        println("  ".repeat(depth) + v.javaClass.simpleName + id + text)
        if (v is ViewGroup) for (i in 0 until v.childCount) show(v.getChildAt(i), depth + 1)
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(StartApp::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            // Exit code 0 only when the run passed, else 1.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
