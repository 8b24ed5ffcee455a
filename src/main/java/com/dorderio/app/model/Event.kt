package com.dorderio.app.model

import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.core.base.runDelayed
import de.greenrobot.event.EventBus
import app.billing2.AnalyticsLogger

/**
 * Represents an event to be posted to the default [EventBus].
 */
class Event {
    /**
     * A unique identifier for the type of event representing a command.
     */
    val command: String
    /**
     * Additional natural information carried along with the command.
     */
    var text: String? = ""
    /**
     * Additional numeric information carried along with the command.
     */
    var number = 0
    /**
     * An extended description of the command.
     */
    var description: String? = null
    var payload: Any? = null
    var extra: Any? = null
    var project: Project? = null
    var media: Media? = null
    var flow: MediaPickingFlow? = null
    var enabled: Boolean? = null
    var delay: Long? = null

    constructor(
        command: String,
        text: String? = "",
        number: Int = 0,
        description: String? = null,
        payload: Any? = null,
        extra: Any? = null,
        project: Project? = null,
        media: Media? = null,
        flow: MediaPickingFlow? = null,
        enabled: Boolean? = null,
        delay: Long? = null
    ) {

        // Progress commands fire repeatedly, so they are left out of the debug log to avoid
        // flooding it.
        if (command != "cmdPhotoUploadProgressUpdate" && command != "cmdPdfConvertProgress" && command != "cmdPdfImportProgress")
            AnalyticsLogger.logDebug("Creating event, probably about to post: $command", "#FF5733")

        this.command = command
        this.text = text
        this.number = number
        this.description = description
        this.payload = payload
        this.extra = extra
        this.project = project
        this.media = media
        this.flow = flow
        this.enabled = enabled
        this.delay = delay
    }

    /**
     * Shorthand constructors; all go through the primary one and so get the same logging.
     */
    constructor(cmd: String) : this(command = cmd)
    constructor(cmd: String, string: String) : this(cmd, text = string)
    constructor(cmd: String, number: Int) : this(command = cmd, number = number)
    /**
     * A call with a String second argument resolves to the text overload, not this payload one.
     */
    constructor(cmd: String, payload: Any?) : this(command = cmd, payload = payload)

    /**
     * The delay here is separate from the delay field, which posting does not read.
     */
    fun post2(delay: Long = 0L) {
        // Zero or negative delays post synchronously on the calling thread.
        if (delay > 0L)
            runDelayed(delay) { EventBus.getDefault().post(this) }
        else
            EventBus.getDefault().post(this)
    }
}
