package com.dorderio.app.activity.main

import logging.Logger

/**
 * Text-change callback for the emails field; only the edited view is reported to the logger.
 */
class AddUserEmailsTextChanged(private val holder: TeamActivity.AddUserViewHolder) : Function4<CharSequence, Int, Int, Int, Unit> {
    override fun invoke(s: CharSequence, start: Int, before: Int, count: Int) {
        Logger.onInputChanged(holder.emailsInput)
    }
}
