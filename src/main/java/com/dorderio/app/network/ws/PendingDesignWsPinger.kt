/*
 * start and stop share the client and the callback under a lock on this object; start replaces the
 * callback on every call but connects only when no client exists and designs are pending. Incoming
 * text goes to onStatus, which calls stop itself once nothing is pending, so a later start can
 * connect again.
 */
package com.dorderio.app.network.ws

import app.model.DesignStatusMessage
import app.resources.EnvironmentConfig
import app.util.ThemeUtils
import app.websocket.MessageListener
import app.websocket.WebSocketClient
import com.dorderio.app.model.Event
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.TemplateAutomation
import com.dorderio.app.utilities.getUserHash
import com.dorderio.app.utilities.getUserToken
import com.dorderio.core.util.logThrowable
import okhttp3.Request
import okio.ByteString.Companion.encode
import org.json.JSONObject
import java.nio.charset.StandardCharsets

/**
 * Keeps a web socket open to the API host while content automation designs are pending; the
 * server reports each created design on it, and the pending request is then dropped and the
 * projects refreshed.
 */
object PendingDesignWsPinger {
    private var client: WebSocketClient? = null
    private var onDesignCreated: ((DesignStatusMessage) -> Unit)? = null

    fun start(onDesignCreated: ((DesignStatusMessage) -> Unit)?) = synchronized(this) {
        this.onDesignCreated = onDesignCreated

        if (client == null && TemplateAutomation.loadPendingDesigns().isNotEmpty()) {
            // Only the first "http" is replaced, so https becomes wss and http becomes ws; the
            // socket path is appended unchanged.
            val url = EnvironmentConfig.getApiUrl().replaceFirst("http", "ws") + "ws/content-automations"
            val request = Request.Builder()
                .url(url)
                .header("Authorization", "Basic " + "${getUserToken()}:${getUserHash()}".encode(StandardCharsets.ISO_8859_1).base64())
                .build()

            client = WebSocketClient(FirestarterK.client, request).apply {
                messageListener = object : MessageListener {
                    override fun onMessage(text: String) = onStatus(text)
                }
                connect()
            }
        }
    }

    fun stop() = synchronized(this) {
        client?.close()
        client = null
        onDesignCreated = null
    }

    private fun onStatus(text: String) {
        try {
            val json = JSONObject(text)
            // A status may arrive wrapped in a "data" object; without one, the top-level object is
            // read.
            val payload = json.optJSONObject("data") ?: json
            val message = ThemeUtils.gson.fromJson(payload.toString(), DesignStatusMessage::class.java)

            // Only messages naming a created design count; an empty or missing request_id still
            // refreshes projects but removes no pending request.
            if (message.encodedDesignId != null) {
                payload.optString("request_id").takeIf { it.isNotEmpty() }?.let {
                    TemplateAutomation.removePendingDesignRequest(it)
                }

                Event("cmdRefreshProjects").post(0L)
                onDesignCreated?.invoke(message)
            }
        } catch (t: Throwable) {
            // A malformed message is logged and skipped, and the pending check below still runs.
            logThrowable(t, 5)
        }

        // Nothing left to wait for
        if (TemplateAutomation.loadPendingDesigns().isEmpty())
            stop()
    }
}
