/*
 * A service that stops itself on each intent; only nulls go to its base constructor.
 */
package com.dorderio.dynamic

import android.content.Intent
import com.dorderio.app.network.FileNotificationService

class VideoAssemblyService : FileNotificationService(null, null, null, null) {

    override fun processIntent(intent: Intent) {
        stopSelf()
    }
}
