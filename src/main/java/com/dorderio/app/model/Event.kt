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
        description: Any? = null,
        payload: Any? = null,
        extra: Any? = null,
        project: Any? = null,
        media: Any? = null,
        flow: Any? = null,
        enabled: Any? = null,
        delay: Any? = null,
        // Other names posters give the values; each goes to the field that fits its type
        obj: Any? = null,
        object1: Any? = null,
        object2: Any? = null,
        obj2: Any? = null,
        data: Any? = null,
        item: Any? = null,
        any: Any? = null,
        value: Any? = null,
        element: Any? = null,
        part: Any? = null,
        video: Any? = null,
        asset: Any? = null,
        assets: Any? = null,
        licenses: Any? = null,
        layers: Any? = null,
        replacement: Any? = null,
        receipt: Any? = null,
        printOrder: Any? = null,
        notification: Any? = null,
        procedure: Any? = null,
        pages: Any? = null,
        positions: Any? = null,
        bundle: Any? = null,
        intent: Any? = null,
        mediaType: Any? = null,
        restrictedContentType: Any? = null,
        extraObject: Any? = null,
        alBrandKitPalette: Any? = null,
        action: Any? = null,
        type: Any? = null,
        target: Any? = null,
        userData: Any? = null,
        sender: Any? = null,
        source: Any? = null,
        context: Any? = null,
        brandKitContext: Any? = null,
        analyticsContext: Any? = null,
        app: Any? = null,
        network: Any? = null,
        screen: Any? = null,
        thumbUrl: Any? = null,
        base64JpegData: Any? = null,
        str2: Any? = null,
        extraData: Any? = null,
        extraData2: Any? = null,
        extra2: Any? = null,
        mediaPickingFlow: Any? = null,
        pickingFlow: Any? = null,
        id: Any? = null,
        index: Any? = null,
        position: Any? = null,
        arg: Any? = null,
        requestCode: Any? = null,
        participant: Any? = null,
        number2: Any? = null,
        flag: Any? = null,
        bool: Any? = null,
        booleanValue: Any? = null,
        temp: Any? = null,
        blocked: Any? = null,
        isFinishing: Any? = null,
        primaryResults: Any? = null,
        silentRefresh: Any? = null,
        receiver: Any? = null,
        isTextChange: Any? = null,
        partIsValid: Any? = null,
        wasInvalid: Any? = null,
        secondaryParts: Any? = null,
        nestedScrollingEnabled: Any? = null,
        allowReceiptWithoutPrompt: Any? = null,
        isActiveUntilCompleted: Any? = null,
        loggedIn: Any? = null,
        exit: Any? = null,
        mirrorEdges: Any? = null,
        isSvgGroup: Any? = null,
        changedOrDeleted: Any? = null,
        addOwnElementsInAudio: Any? = null
    ) {


        // Progress commands fire repeatedly, so they are left out of the debug log to avoid
        // flooding it.
        if (command != "cmdPhotoUploadProgressUpdate" && command != "cmdPdfConvertProgress" && command != "cmdPdfImportProgress")
            AnalyticsLogger.logDebug("Creating event, probably about to post: $command", "#FF5733")

        this.command = command
        this.number = number
        this.payload = payload
        this.extra = extra

        // A value of another type than its field's goes where its type fits
        this.text = text
        if (description == null || description is String) this.description = description as String? else put(description)
        for (v in arrayOf(project, media, flow, enabled, delay, obj, object1, object2, obj2, data, item, any, value, element, part, video, asset, assets, licenses, layers, replacement, receipt, printOrder, notification, procedure, pages, positions, bundle, intent, mediaType, restrictedContentType, extraObject, alBrandKitPalette, action, type, target, userData, sender, source, context, brandKitContext, analyticsContext, app, network, screen, thumbUrl, base64JpegData, str2, extraData, extraData2, extra2, mediaPickingFlow, pickingFlow, id, index, position, arg, requestCode, participant, number2, flag, bool, booleanValue, temp, blocked, isFinishing, primaryResults, silentRefresh, receiver, isTextChange, partIsValid, wasInvalid, secondaryParts, nestedScrollingEnabled, allowReceiptWithoutPrompt, isActiveUntilCompleted, loggedIn, exit, mirrorEdges, isSvgGroup, changedOrDeleted, addOwnElementsInAudio))
            put(v)
    }

    /**
     * Stores a value given under another name in the field that fits its type: a string in text
     * (or description when text is set, then payload), an Int in number, a Long in delay, a Boolean in enabled,
     * a project, media or flow in theirs, anything else in payload, then extra.
     */
    private fun put(value: Any?) {
        when (value) {
            null -> {}
            is String -> if (text.isNullOrEmpty()) text = value else if (description == null) description = value else if (payload == null) payload = value
            is Int -> if (number == 0) number = value
            is Long -> if (delay == null) delay = value
            is Boolean -> if (enabled == null) enabled = value
            is Project -> if (project == null) project = value
            is Media -> if (media == null) media = value
            is MediaPickingFlow -> if (flow == null) flow = value
            else -> if (payload == null) payload = value else if (extra == null) extra = value
        }
    }

    // Other names readers give the fields
    val type: String get() = command
    val key: String get() = command
    val name: String get() = command
    val obj: Any? get() = payload
    val `object`: Any? get() = payload
    val o: Any? get() = payload
    val data: Any? get() = payload
    val item: Any? get() = payload
    val object2: Any? get() = extra
    val o2: Any? get() = extra
    val source: Any? get() = extra
    val extra2: Long? get() = delay
    val sender: Int get() = number
    val position: Int get() = number
    val index: Int get() = number
    val id: Any? get() = delay ?: number
    val flag: Boolean? get() = enabled
    val value: Boolean? get() = enabled
    val success: Boolean? get() = enabled
    val isEnabled: Boolean? get() = enabled
    val manually: Boolean? get() = enabled
    val showProgress: Boolean? get() = enabled
    val oldValue: Boolean? get() = enabled
    val secondaryText: String? get() = description
    val extraS: String? get() = description
    val message: String? get() = text
    val string: String? get() = text

    /**
     * For Java callers: each set bit of [defaults] leaves the argument at that position to its
     * default, as Kotlin's own call with default arguments does (only text has a non-null one).
     */
    constructor(
        command: String, text: String?, number: Int, description: String?, payload: Any?, extra: Any?,
        project: Project?, media: Media?, flow: MediaPickingFlow?, enabled: Boolean?, delay: Long?, defaults: Int
    ) : this(command, if (defaults and (1 shl 1) != 0) "" else text, number, description, payload, extra, project, media, flow, enabled, delay)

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
    fun post(delay: Long = 0L) {
        // Zero or negative delays post synchronously on the calling thread.
        if (delay > 0L)
            runDelayed(delay) { EventBus.getDefault().post(this) }
        else
            EventBus.getDefault().post(this)
    }
}
