/*
 * Builds a JSON payload from the intent: the "DATA" string extra when present, otherwise every
 * extra as a key. When the payload is non-empty it logs a usage event and passes the payload to
 * Dorderio.handleNotificationOpened. It finishes in every case.
 */
package com.dorderio.app.activity

import android.os.Bundle
import com.dorderio.app.Dorderio
import com.dorderio.app.model.EventSourceType
import com.dorderio.app.utilities.logUsageEvent
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import org.json.JSONObject

/**
 * Passes the data of an opened notification on for handling and closes right away.
 */
class NotificationRedirectActivity : ToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // "DATA" wins when present. With no extras at all, the payload is an empty object.
        val data = if (intent.hasExtra("DATA"))
            JSONObject(intent.getStringExtra("DATA")!!)
        else
            JSONObject(
                intent.extras
                    ?.let {
                        buildMap<String, Any?> {
                            it.keySet().forEach { key ->
                                put(key, it[key])
                            }
                        }
                    }
                ?: emptyMap<String, Any?>()
            )

        // An empty payload skips logging and handling, but the activity still finishes.
        if (data.length() > 0) {
            intent.extras?.let {
                val type = EventSourceType.fromExtras(it)
                logUsageEvent(
                    type.getName(),
                    type.extrasParser.parse(it).mapNotNull { (k, v) -> v?.let { k to it } }.toMap()
                )
            }

            Dorderio.handleNotificationOpened(this, data)
        }

        finish()
    }

    override fun getLayoutRes(): Int = R.layout.activity_container_no_toolbar
}
