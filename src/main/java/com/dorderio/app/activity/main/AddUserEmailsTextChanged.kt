/*
 * Text-change callback that ignores its arguments and passes the holder's email field to Logger2
 * on each change.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.Logger2
class AddUserEmailsTextChanged(private val holder: TeamActivity.AddUserViewHolder) : Function4<CharSequence, Int, Int, Int, Unit> {
    override fun invoke(s: CharSequence, start: Int, before: Int, count: Int) {
        Logger2.onInputChanged(holder.emailsInput)
    }
}
