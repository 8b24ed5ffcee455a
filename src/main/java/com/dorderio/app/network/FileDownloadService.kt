/*
 * A file notification service that fills in download event names and the system download icons for
 * its subclasses.
 */
package com.dorderio.app.network

abstract class FileDownloadService : FileNotificationService {

    @Suppress("UNUSED_PARAMETER")
    constructor(unused: Int) : this("cmdFileDownloadProgress", "cmdFileDownloaded", "cmdFileDownloadFail")

    constructor(
        progressEvent: String,
        successEvent: String,
        failureEvent: String
    ) : super(null, progressEvent, successEvent, failureEvent)

    constructor() : this(0)

    override val uploadIcon = android.R.drawable.stat_sys_download
    override val doneIcon = android.R.drawable.stat_sys_download_done
}
