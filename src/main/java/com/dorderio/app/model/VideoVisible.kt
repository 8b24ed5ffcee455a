/*
 * Shows the video entry whenever video is enabled.
 */
package com.dorderio.app.model

import com.dorderio.app.utilities.isVideoEnabled

object VideoVisible : () -> Boolean {
    override fun invoke(): Boolean = isVideoEnabled
}
