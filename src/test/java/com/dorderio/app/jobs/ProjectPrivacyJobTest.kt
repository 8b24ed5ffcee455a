/*
 * Opens ProjectSettingsActivity with a Project that toProject builds from the design the backend
 * returns, switches its privacy to team in the picker dialog, and checks that the backend receives
 * the change. The final check polls the design, because the save is expected only after finish()
 * is called. The backend is stopped in finally, so a failed assertion still frees it.
 */
package com.dorderio.app.jobs

import android.view.View
import android.widget.TextView
import com.dorderio.app.activity.main.ProjectSettingsActivity
import com.dorderio.app.utilities.toProject
import com.dorderio.certificates.R
import com.dorderio.core.util.FragmentArgs
import com.dorderio.core.util.toJsonString
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** A project's settings — choosing team sharing in the privacy picker reaches the backend when the screen closes. */
@RunWith(RobolectricTestRunner::class)
class ProjectPrivacyJobTest {
    @After fun tearDown() = JobSupport.resetPicasso()

    @Test
    fun teamSharingChosenInThePrivacyPickerIsSavedOnTheBackend() {
        val server = JobSupport.startBackend()
        try {
            val base = server.url()
            val me = JobSupport.signIn(base, "ps-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_RESPONSE)
            val design = JSONObject(JobSupport.call(base, me, "POST", "brand/companies/1/designs", """{"name":"Poster","width":210,"height":297,"unit":"mm"}"""))
            // The design is addressed by its encoded_id; the path is used both to read it here and
            // to poll it at the end.
            val path = "brand/companies/1/designs/" + design.getString("encoded_id")
            // ProjectOptions opens the settings with the project as the list built it from the backend's design
            val project = toProject(JSONObject(JobSupport.call(base, me, "GET", path)))!!
            val intent = FragmentArgs.createIntent(RuntimeEnvironment.getApplication(), ProjectSettingsActivity::class.java, "argProject" to project.toJsonString())
            val activity = Robolectric.buildActivity(ProjectSettingsActivity::class.java, intent).setup().get()
            // A new design starts out private.
            assertEquals(activity.getString(R.string.private_profile), activity.findViewById<TextView>(R.id.tvPrivacy).text.toString())

            activity.findViewById<View>(R.id.llPrivacy).performClick()
            // The privacy picker is the latest dialog Robolectric recorded; bTeam inside it is
            // clicked.
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.bTeam).performClick()
            assertEquals(activity.getString(R.string.team), activity.findViewById<TextView>(R.id.tvPrivacy).text.toString())
            activity.finish()

            // optBoolean returns false while the field is missing, so the poll keeps waiting until
            // the saved value is true.
            assertTrue(JobSupport.waitFor { JSONObject(JobSupport.call(base, me, "GET", path)).optBoolean("is_team_shared") })
        } finally {
            server.stop()
        }
    }
}
