/*
 * Checks the forced-update path. A config whose minimum Android build is above the installed one
 * makes the log-in screen start the update screen, and that screen's button sends a VIEW intent to
 * a store listing. The config lives in a static field, so tearDown nulls it to keep it out of
 * other tests.
 */
package com.dorderio.app.jobs

import android.content.Intent
import android.view.View
import com.dorderio.app.Dorderio
import com.dorderio.app.ForceUpdateActivity
import com.dorderio.app.activity.main.LoginActivity
import com.dorderio.certificates.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A server config asking for a newer build than 526 sends the user to the update screen, whose button opens the store. */
@RunWith(RobolectricTestRunner::class)
class ForceUpdateTest {
    @After fun tearDown() { Dorderio.config = null; JobSupport.resetPicasso() }

    @Test
    fun requiredUpdateOpensUpdateScreenThatLinksToTheStore() {
        // Any minimum above the installed build triggers the redirect; here 600 > 526. Setting it
        // before the activity is built matters because the check runs as the screen starts.
        Dorderio.config = JSONObject("""{"update":{"min_build_android":600}}""")
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // nextStartedActivity pops the recorded intent, so only the update screen's class name is
        // compared.
        assertEquals(ForceUpdateActivity::class.java.name, shadowOf(screen).nextStartedActivity?.component?.className)

        // The device has a store app for https://play.google.com links
        val pm = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().packageManager)
        // Registers a store activity whose filter takes VIEW intents for https links on
        // play.google.com. This gives the update button's intent an app to resolve to in the
        // package manager.
        pm.addActivityIfNotPresent(android.content.ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity"))
        pm.addIntentFilterForActivity(android.content.ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity"),
            android.content.IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https"); addDataAuthority("play.google.com", null) })

        val update = Robolectric.buildActivity(ForceUpdateActivity::class.java).setup().get()
        update.findViewById<View>(R.id.bUpdate).performClick()
        // The store intent is recorded rather than launched, so its action and data URL can be
        // read directly.
        val store = shadowOf(update).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertTrue(store.dataString!!.startsWith("https://play.google.com/store/apps/details?id="))
    }
}
