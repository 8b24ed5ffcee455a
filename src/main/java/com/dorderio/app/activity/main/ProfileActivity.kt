/*
 * Shows another user's projects under a profile layout, taking the user id and name from the
 * intent. On a fresh start without a user id the activity closes at once; otherwise the friend
 * projects fragment is opened once, and a posted step shifts its container to match the scroll
 * container.
 */
package com.dorderio.app.activity.main

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.search.FragmentUtils
import com.dorderio.app.Screen
import com.dorderio.certificates.R
import com.dorderio.core.activity.SearchContainerActivity
import kotlinx.android.synthetic.main.activity_profile.*

class ProfileActivity : SearchContainerActivity() {

    // The user whose profile is shown, as the friend projects screen takes it
    private val userId: String? get() = intent.getStringExtra("argUserId")
    private val userName: String? get() = intent.getStringExtra("argUserName")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(R.string.users_profile)

        // Line the fragment container up with the scroll container's top, less the scroll container's height
        val scrollContainer: View? = findViewById(R.id.scrollContainer)
        // Posted so that top and height are read after layout; e.g. a top of 300 and a height of
        // 200 give a top margin of 100.
        scrollContainer?.let { sv ->
            sv.post {
                container.layoutParams.let { it as ViewGroup.MarginLayoutParams }.apply {
                    topMargin = sv.top - sv.layoutParams.height
                }
                container.requestLayout()
            }
        }

        if (savedInstanceState == null) {
            // A recreated activity skips this and keeps the fragment the container already holds.
            if (userId != null) {
                val fragment = Screen.FRIEND_PROJECTS.create()
                FragmentUtils.putUserId(fragment, userId!!)
                FragmentUtils.putUserName(fragment, userName)
                openFragment(fragment)
            } else
                finish()
        }
    }

    override fun getLayoutRes(): Int = R.layout.activity_profile
}
